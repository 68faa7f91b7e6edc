/*
 * Wraps a NativeOcr instance and keeps the native handles it produces. Each one-element long array
 * serves as an out-parameter for a native call, and the matching long field caches the value read
 * back from it. A run goes startBCR, loadImageMem, doImageBCR, then walks the result fields with
 * getFieldId, getFieldText and getNextField until isFieldEnd. After that come freeBFields,
 * freeImage and closeBCR. Every image and field call passes m_pEngine, so it relies on a
 * successful startBCR.
 */
package mellerel.doc.reader.eu;

public class OcrEngine {

    protected long[] m_ppEngine = null;
    protected long[] m_ppImage = null;
    protected long[] m_ppField = null;
    protected long m_pEngine = 0;
    protected long m_pImage = 0;
    protected long m_pField = 0;
    /**
     * Cursor over the field list: doImageBCR sets it to the first field, getNextField advances it,
     * and 0 marks the end.
     */
    protected long m_pCurField = 0;

    protected NativeOcr mOcr = null;
    /**
     * Reset at the start of each doImageBCR and set only when that call returns 3.
     */
    protected boolean mBeCancel = false;
    /**
     * Field identifiers, numbered 0 to 30.
     */
    public static final int BFID_NON = 0;
    public static final int BFID_NAME = 1;
    public static final int BFID_NAME_FIRST = 2;
    public static final int BFID_NAME_LAST = 3;
    public static final int BFID_DESIGNATION = 4;
    public static final int BFID_TITLE = 5;
    public static final int BFID_DEPARTMENT = 6;
    public static final int BFID_COMPANY = 7;
    public static final int BFID_ADDRESS = 8;
    public static final int BFID_POSTCODE = 9;
    public static final int BFID_CITY = 10;
    public static final int BFID_STATE = 11;
    public static final int BFID_COUNTRY = 12;
    public static final int BFID_POBOX = 13;
    public static final int BFID_TEL = 14;
    public static final int BFID_TELH = 15;
    public static final int BFID_HP = 16;
    public static final int BFID_DID = 17;
    public static final int BFID_FAX = 18;
    public static final int BFID_PAGER = 19;
    public static final int BFID_EMAIL = 20;
    public static final int BFID_WEB = 21;
    public static final int BFID_TAXCODE = 22;
    public static final int BFID_ACCOUNT = 23;
    public static final int BFID_BANK = 24;
    public static final int BFID_CHEQUE = 25;
    public static final int BFID_CABLE = 26;
    public static final int BFID_TELEX = 27;
    public static final int BFID_ICQ = 28;
    public static final int BFID_EXTRA = 29;
    public static final int BFID_MEMO = 30;

    public OcrEngine() {
        m_ppEngine = new long[1];
        m_ppImage = new long[1];
        m_ppField = new long[1];

        mOcr = new NativeOcr();
    }

    /**
     * Only drops references and zeroes handles. Native resources are released only through
     * closeBCR, freeImage and freeBFields.
     */
    public void finalize() {
        m_ppEngine = null;
        m_ppImage = null;
        m_ppField = null;

        mOcr = null;

        m_pEngine = 0;
        m_pImage = 0;
        m_pField = 0;
    }

    public boolean startBCR(String iniFile, String dataPath, int iLanguage) {
        boolean bret = false;
        // dataPath is passed before iniFile, the reverse of this method's parameter order. Only
        // a return of 1 stores the engine handle. Any other value leaves m_pEngine unchanged.
        int iret = mOcr.startBCR(m_ppEngine, StringManager
                .convertUnicodeToAscii(dataPath),
                StringManager.convertUnicodeToAscii(iniFile), iLanguage);
        if (iret == 1) {
            m_pEngine = m_ppEngine[0];
            bret = true;
        }
        return bret;
    }
    
    public long getYData(byte pBuffer[], int width, int height) {
        return mOcr.getYData(pBuffer, width, height);
    }

    /**
     * The engine handle is cleared on both the Java and array side, so later setProgressFunc calls
     * do nothing until startBCR succeeds again.
     */
    public void closeBCR() {
        if (m_ppEngine != null && mOcr != null) {
            mOcr.closeBCR(m_ppEngine);
            m_ppEngine[0] = 0;
            m_pEngine = 0;
        }
    }

    /**
     * A zero buffer returns false without calling the engine. Only a non-zero image handle is
     * stored in the out-array that freeImage later receives.
     */
    public boolean loadImageMem(long pBuffer, int width, int height,
            int component) {
        boolean bRet = false;
        if (pBuffer != 0) {
            m_pImage = mOcr.loadImageMem(m_pEngine, pBuffer, width, height,
                    component);
            if (m_pImage != 0) {
                m_ppImage[0] = m_pImage;
                bRet = true;
            }
        }
        return bRet;
    }

    public boolean doImageBCR() {
        boolean bRet = false;
        mBeCancel = false;
        int iRet = mOcr.doImageBCR(m_pEngine, m_pImage, m_ppField);
        // Any result other than 1 or 3 returns false with the cancel flag left clear, so callers
        // can tell a cancelled run from a plain failure.
        if (iRet == 1/* Success */) {
            m_pField = m_ppField[0];
            m_pCurField = m_pField;
            bRet = true;
        } else if (iRet == 3) {
            mBeCancel = true;
        }
        return bRet;
    }

    public boolean isCancel() {
        return mBeCancel;
    }

    public void freeImage() {
        if (mOcr != null) {
            mOcr.freeImage(m_pEngine, m_ppImage);
            m_ppImage[0] = 0;
            m_pImage = 0;
        }
    }

    public void freeBFields() {
        if (mOcr != null) {
            mOcr.freeBField(m_pEngine, m_pField, 0);
            m_ppField[0] = 0;
            m_pField = 0;
            m_pCurField = 0;
        }
    }

    public boolean isBlurImage() {
        boolean bRet = false;
        if (mOcr != null) {
            // Only a check result of 2 counts as blurred; any other value, or a missing NativeOcr,
            // gives false.
            int iRet = mOcr.imageChecking(m_pEngine, m_pImage, 0);
            if (iRet == 2) {
                bRet = true;
            }
        }
        return bRet;
    }

    public int getFieldId() {
        return mOcr.getFieldId(m_pCurField);
    }

    /**
     * Reads at most 256 bytes of the current field. The decoding depends on two values: iLanguage
     * 3 together with OCR language setting 2 converts the bytes in the engine and then decodes
     * them as Big5. Otherwise setting 3 decodes as ASCII, and anything else decodes as GBK.
     */
    public String getFieldText(int iLanguage) {
        long field = m_pCurField;
        byte[] text = new byte[256];
        mOcr.getFieldText(field, text, 256);
        String str = null;
        if (iLanguage == 3 && Setting.getOcrLanguage() == 2) {
            mOcr.codeConvert(m_pEngine, text, iLanguage);
            str = StringManager.convertBig5ToUnicode(text);
        } else if (Setting.getOcrLanguage() == 3) {
            str = StringManager.convertAscIIToUnicode(text);
        } else {
            str = StringManager.convertGbkToUnicode(text);
        }
        return str;
    }

    public void getNextField() {
        // At the end the cursor stays 0 instead of being passed to the native call.
        if (!isFieldEnd()) {
            m_pCurField = mOcr.getNextField(m_pCurField);
        }
    }

    public boolean hasPinYin() {
        return (mOcr.hasPinYin(m_pCurField) == 1) ? true : false;
    }

    /**
     * Pinyin bytes are always decoded as GBK, whatever the language settings.
     */
    public String getPinYin() {
        long field = m_pCurField;
        byte[] pinyin = new byte[256];
        mOcr.getPinYin(field, pinyin, 256);
        return StringManager.convertGbkToUnicode(pinyin);
    }

    public boolean isFieldEnd() {
        return (m_pCurField == 0) ? true : false;
    }

    public void setProgressFunc(boolean bInstall) {
        if (m_pEngine != 0 && mOcr != null) {
            mOcr.setProgressFunc(m_pEngine, bInstall);
        }
    }

    /**
     * Static and forwarded to NativeOcr, so cancellation and progress are not tied to any one
     * OcrEngine instance.
     */
    public static void cancel() {
        NativeOcr.setCancel(true);
    }

    public static int getProgress() {
        return NativeOcr.getProgress();
    }
}
