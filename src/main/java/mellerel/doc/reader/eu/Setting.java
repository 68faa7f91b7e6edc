/*
 * Keeps each setting in a static field that is filled with defaults when the class loads and
 * replaced from a Properties file by load(). save() writes every field back under the same keys
 * that reset reads, so a key added to one must be added to the other. Because load() overwrites
 * all fields, values set without a following save() are lost on the next load().
 */
package mellerel.doc.reader.eu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, held in static fields and kept in a file below Global.getAppDir(). Callers
 * follow the pattern load(); setX(v); save(); getters read the values in memory.
 */
public class Setting {
    private static final String FILE_NAME = "setting.cfg";

    private static String mLicense;
    private static int mTrialTimes;
    private static int mUiLanguage;
    private static int mSysLanguage;
    private static int mSourceLanguage;
    private static int mTranLanguage;
    private static int mKeyLanguage;
    private static int mOcrLanguage;
    private static boolean mBlurDetection;
    private static boolean mNoviceGuide;
    private static boolean mCamDictTipOn;
    private static boolean mTransType;
    private static String mInitTTID;
    private static boolean mUnlock;

    static {
        // Defaults are in place before any load(), so the getters are usable at once. An empty
        // Properties makes reset take each default.
        reset(new Properties());
    }

    private static File getFile() {
        return new File(Global.getAppDir(), FILE_NAME);
    }

    /**
     * Reads the stored values; with no stored file (a fresh install) the defaults are used.
     * Returns false only when the file exists and cannot be read.
     */
    public static boolean load() {
        Properties p = new Properties();
        File file = getFile();
        // A missing file skips reading and falls through to reset, so every field goes back to its
        // default.
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // On a read error the fields keep their current values.
                return false;
            }
        }
        reset(p);
        return true;
    }

    private static void reset(Properties p) {
        mLicense = p.getProperty("license", "");
        // Numbers are parsed with Integer.parseInt, so a stored value that is not a whole number
        // throws NumberFormatException out of load(). A missing key takes its default, e.g.
        // uiLanguage becomes 1.
        mTrialTimes = Integer.parseInt(p.getProperty("trialTimes", "0"));
        mUiLanguage = Integer.parseInt(p.getProperty("uiLanguage", "1"));
        mSysLanguage = Integer.parseInt(p.getProperty("sysLanguage", "0"));
        mSourceLanguage = Integer.parseInt(p.getProperty("sourceLanguage", "0"));
        mTranLanguage = Integer.parseInt(p.getProperty("tranLanguage", "0"));
        mKeyLanguage = Integer.parseInt(p.getProperty("keyLanguage", "1"));
        mOcrLanguage = Integer.parseInt(p.getProperty("ocrLanguage", "1"));
        // Boolean.parseBoolean gives true only for "true", in any letter case; any other stored
        // text reads as false.
        mBlurDetection = Boolean.parseBoolean(p.getProperty("blurDetection", "false"));
        mNoviceGuide = Boolean.parseBoolean(p.getProperty("noviceGuide", "true"));
        mCamDictTipOn = Boolean.parseBoolean(p.getProperty("camDictTipOn", "true"));
        mTransType = Boolean.parseBoolean(p.getProperty("transType", "true"));
        mInitTTID = p.getProperty("initTTID", "");
        mUnlock = Boolean.parseBoolean(p.getProperty("unlock", "false"));
    }

    /**
     * Writes every value; the folder is created when missing.
     */
    public static boolean save() {
        Properties p = new Properties();
        // mLicense and mInitTTID must not be null here. Properties, being a Hashtable, throws a
        // NullPointerException for a null value, so setLicense(null) or setInitTTID(null) makes
        // save() throw.
        p.setProperty("license", mLicense);
        p.setProperty("trialTimes", String.valueOf(mTrialTimes));
        p.setProperty("uiLanguage", String.valueOf(mUiLanguage));
        p.setProperty("sysLanguage", String.valueOf(mSysLanguage));
        p.setProperty("sourceLanguage", String.valueOf(mSourceLanguage));
        p.setProperty("tranLanguage", String.valueOf(mTranLanguage));
        p.setProperty("keyLanguage", String.valueOf(mKeyLanguage));
        p.setProperty("ocrLanguage", String.valueOf(mOcrLanguage));
        p.setProperty("blurDetection", String.valueOf(mBlurDetection));
        p.setProperty("noviceGuide", String.valueOf(mNoviceGuide));
        p.setProperty("camDictTipOn", String.valueOf(mCamDictTipOn));
        p.setProperty("transType", String.valueOf(mTransType));
        p.setProperty("initTTID", mInitTTID);
        p.setProperty("unlock", String.valueOf(mUnlock));

        File file = getFile();
        // getFile() always has Global.getAppDir() as its parent, so this creates the app folder.
        // Its result is ignored; a failure shows up as the IOException below.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Properties.store writes a timestamp comment and then one key=value line per
                // setting; the null argument adds no further header.
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write returns false and leaves the in-memory values as they are.
            return false;
        }
        return true;
    }

    public static String getLicense() {
        return mLicense;
    }

    public static void setLicense(String license) {
        mLicense = license;
    }

    public static int getTrialTimes() {
        return mTrialTimes;
    }

    /**
     * Counts one more trial use.
     */
    public static void setTrialTimes() {
        // Takes no value: each call adds one, e.g. 2 becomes 3, and the new count persists only
        // after save().
        mTrialTimes++;
    }

    public static int getUiLanguage() {
        return mUiLanguage;
    }

    public static void setUiLanguage(int language) {
        mUiLanguage = language;
    }

    public static int getSysLanguage() {
        return mSysLanguage;
    }

    public static void setSysLanguage(int language) {
        mSysLanguage = language;
    }

    /**
     * Index into {English, French, German, Italian, Spanish, Portuguese, Swedish, Danish, Finnish,
     * Norwegian, Dutch}.
     */
    public static int getSourceLanguage() {
        return mSourceLanguage;
    }

    public static void setSourceLanguage(int language) {
        mSourceLanguage = language;
    }

    public static int getTranLanguage() {
        return mTranLanguage;
    }

    public static void setTranLanguage(int language) {
        mTranLanguage = language;
    }

    public static int getKeyLanguage() {
        return mKeyLanguage;
    }

    public static void setKeyLanguage(int language) {
        mKeyLanguage = language;
    }

    /**
     * This class has no setter for it, so the OCR language changes only when load() reads the
     * file. isUnlock below works the same way.
     */
    public static int getOcrLanguage() {
        return mOcrLanguage;
    }

    public static boolean isBlurDetectionOn() {
        return mBlurDetection;
    }

    public static void setBlurDetection(boolean on) {
        mBlurDetection = on;
    }

    public static boolean getNoviceGuide() {
        return mNoviceGuide;
    }

    public static void setNoviceGuide(boolean on) {
        mNoviceGuide = on;
    }

    public static boolean ismCamDictTipOn() {
        return mCamDictTipOn;
    }

    public static void setmCamDictTipOn(boolean on) {
        mCamDictTipOn = on;
    }

    /**
     * true translates word by word, false the whole sentence.
     */
    public static boolean ismTransType() {
        return mTransType;
    }

    public static void setmTransType(boolean byWords) {
        mTransType = byWords;
    }

    public static String getInitTTID() {
        return mInitTTID;
    }

    public static void setInitTTID(String ttid) {
        mInitTTID = ttid;
    }

    public static boolean isUnlock() {
        return mUnlock;
    }
}
