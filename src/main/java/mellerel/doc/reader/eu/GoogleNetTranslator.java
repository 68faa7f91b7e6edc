/*
 * Translates text by sending one HTTP GET to a remote translation service and cutting the
 * translated string out of the first line of the reply. The source language comes from the Setting
 * index into mSourceLanguagesId and the target from the caller's lang index into mLanguagesId, and
 * both indexes must be in range. One shared DefaultHttpClient serves every call. Failures caught
 * in the try come back as marker strings instead of exceptions.
 */
package mellerel.doc.reader.eu;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * Google network translator
 */
public class GoogleNetTranslator {
    protected static String[] mSourceLanguagesId = {"en",    "fr",    "de",    "it",    "es",    "pt-PT", "sv",    "da",    "fi",    "no",    "nl"};
    /**
     * Indexed by the lang argument of translation, so positions here define the target-language
     * numbering; for example 1 selects "zh-CN".
     */
    protected static String[] mLanguagesId       = {"en",    "zh-CN", "zh-TW", "fr",    "de",    "it",    "es",    "pt",    "ru",    "ja",    "ko"};
    protected static DefaultHttpClient mClient = new DefaultHttpClient();

    public static String translation(int lang, String text){
        String source = "http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q=";
        // Encoded, but for the whitespace that the replacements below turn into %20.
        source += Uri.encode(text, " \n\t");
        source += "&langpair=";
        source += mSourceLanguagesId[Setting.getSourceLanguage()];
        // %7C is the encoded "|" that separates the source and target codes in the language pair.
        source += "%7C";
        source += mLanguagesId[lang];

        String result = null;
        try{
            // Collapse runs of spaces
            source = source.replaceAll(Global.FSPACE + "+", Global.SPACE);
            // Encode remaining whitespace
            source = source.replaceAll(Global.SPACE, "%20");
            source = source.replaceAll("\n", "%20");
            source = source.replaceAll("\t", "%20");

            HttpUriRequest request = new HttpGet(source);
            HttpResponse httpReponse = mClient.execute(request);
            HttpEntity httpEnt = httpReponse.getEntity();

            InputStreamReader in = new InputStreamReader(httpEnt.getContent());
            if(in != null){
                BufferedReader buff = new BufferedReader(in);
                if(buff != null){
                    // Only the first line of the reply is read and sliced.
                    source = buff.readLine();

                    // the translated text starts at a fixed offset in the response
                    int start = 36;
                    int end = source.indexOf("}");

                    // The slice starts at the fixed offset and stops before the character just
                    // ahead of the first "}", so both that character and the brace are dropped.
                    result = source.substring(start, end-1);

                    buff.close();
                }
                in.close();
            }
        } catch (IllegalStateException ex){
            Log.e("TransLator", "IllegalStateException");
            // Marker strings tell the failures apart: "*net*" for transport and state errors,
            // "*null*" for bad arguments or indexes, and "" when the reply is too short to slice.
            result = "*net*";
        } catch (IllegalArgumentException ex){
            result = "*null*";
        } catch (StringIndexOutOfBoundsException ex){
            result = "";
        } catch (IndexOutOfBoundsException ex){
            result = "*null*";
        } catch (ClientProtocolException cpe) {
            result = "*net*";
            Log.e("ClientProtocolException", String.valueOf(cpe.getMessage()));
        } catch (IOException ioe) {
            result = "*net*";
            Log.e("IOException", String.valueOf(ioe.getMessage()));
        }
        return result;
    }
}
