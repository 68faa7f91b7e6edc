package mellerel.doc.reader.eu;

import java.nio.charset.Charset;

/**
 * Text conversions between Java strings and the byte strings of the native engines. Bytes going
 * to native code end with a zero terminator; bytes coming back are read up to the first zero.
 */
public class StringManager {
    private static final Charset ASCII = Charset.forName("ISO-8859-1");
    private static final Charset GBK = Charset.forName("GBK");
    private static final Charset BIG5 = Charset.forName("Big5");
    private static final Charset UNICODE = Charset.forName("UTF-16LE");

    private static byte[] encode(String text, Charset charset, int terminator) {
        if (text == null) {
            return null;
        }
        byte[] bytes = text.getBytes(charset);
        byte[] out = new byte[bytes.length + terminator];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return out;
    }

    private static String decode(byte[] bytes, Charset charset) {
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len, charset);
    }

    public static byte[] convertUnicodeToAscii(String text) {
        return encode(text, ASCII, 1);
    }

    public static byte[] convertUnicodeToGbk(String text) {
        return encode(text, GBK, 1);
    }

    /**
     * UTF-16LE bytes with a two-byte zero terminator.
     */
    public static byte[] convertToUnicode(String text) {
        return encode(text, UNICODE, 2);
    }

    public static String convertGbkToUnicode(byte[] bytes) {
        return decode(bytes, GBK);
    }

    public static String convertAscIIToUnicode(byte[] bytes) {
        return decode(bytes, ASCII);
    }

    public static String convertBig5ToUnicode(byte[] bytes) {
        return decode(bytes, BIG5);
    }
}
