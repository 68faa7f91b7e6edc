/*
 * Builds the storage paths the app uses from fixed roots: an app-private folder for the database,
 * its backup and lib, and an external-card tree for images, thumbnails, icons and a managed
 * ocr-reader subfolder. Folder getters chain, with the image dir built on the img dir and the
 * thumb and icon dirs on the image dir, and the complete*Path helpers append a file name to those.
 * Prefix helpers add or strip "thumb_", "load_" and "icon_" on bare file names. makeDir creates
 * the folders, parent first. The flash mode is kept in private shared preferences, and the size
 * helpers read the external volume through StatFs.
 */
package mellerel.doc.reader.eu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;

import com.ixletra.Helper.ImageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * define the paths and public variables
 */
public class Global {
    private static final String ROOT_PATH = "/";
    private static final String APP_PATH = "/data/data/mellerel.doc.reader";
    private static final String IMG_PATH = "/sdcard/mellerel";
    private static final String MANAGE_FOLDER = "/sdcard/mellerel/images/ocr-reader";
    private static final String SDCARD_PATH = "/sdcard/mellerel/trandata";
    
    private static final String IMAGE_FOLDER = "images";
    private static final String THUMB_FOLDER = "thumbs";
    private static final String ICON_FOLDER = "icons";
    private static final String BIZCARD_DATABASE = "hcocr.ncd";
    private static final String BIZCARD_DB_BACKUP = "hcocr.bak";
    private static final String LIB_FOLDER = "lib";
    private static final String THUMB_PREFIX = "thumb_";
    private static final String LOAD_PREFIX = "load_";
    private static final String ICON_PREFIX = "icon_";
    
    public static final String CAPTURE_FLASH_MODE = "MelleRel_Capture_flashMode";
    
    public static final String NO_OCR_RESULT = "NoOcrResult_first";
    
    public static final String SPACE = " ";
    public static final String FSPACE = "  ";
    public static final String TAB = "    ";
    
    // init function, which should be called in the front
    public static void makeDir() {
        // mkdir creates only one level, so the order matters: the img root comes before images,
        // images before ocr-reader, which lies inside it, and ocr-reader before its thumbs folder.
        // A failed mkdir is ignored, and the thumbs and icons folders under images are not created
        // here.
        File f = new File(getImgDir());
        if (!f.exists()) {
            f.mkdir();
        }
        
        File f1 = new File(getImageDir());
        if (!f1.exists()) {
            f1.mkdir();
        }
        
        File f2 = new File(getManageDir());
        if (!f2.exists()) {
            f2.mkdir();
        }
        
        File f3 = new File(getManageThumbDir());
        if (!f3.exists()) {
            f3.mkdir();
        }
    }
    
    // get the default flash mode
    public static String getFlashMode(Context ctxt)
    {
        // The preference file name and the key are both CAPTURE_FLASH_MODE; "auto" is returned
        // until saveFlashMode has stored a value.
        SharedPreferences prefs = ctxt.getSharedPreferences(CAPTURE_FLASH_MODE, Context.MODE_PRIVATE);
        return prefs.getString(CAPTURE_FLASH_MODE, "auto");
    }
    
    // save the flash mode
    public static void saveFlashMode(Context context, String flashMode)
    {
        SharedPreferences prefs = context.getSharedPreferences(CAPTURE_FLASH_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CAPTURE_FLASH_MODE, flashMode);
        // commit writes synchronously, so a getFlashMode call right after it sees the new mode;
        // its boolean result is ignored.
        editor.commit();
    }
    
    public void finalize() {
    }
    
    public static String getRootDir() {
        return ROOT_PATH;
    }
    
    public static String getAppDir() {
        return APP_PATH;
    }
    
    public static String getSdcDir()
    {
        return SDCARD_PATH;
    }
    
    public static String getImgDir() {
        return IMG_PATH;
    }
    
    public static String getManageDir() {
        return MANAGE_FOLDER;
    }
    
    // for the folder
    public static String getImageDir() {
        // Example: "/sdcard/mellerel/images". Thumbs and icons sit below it, and the manage folder
        // "/sdcard/mellerel/images/ocr-reader" also lies inside it.
        return getImgDir() + "/" + IMAGE_FOLDER;
    }
    
    public static String getThumbDir() {
        return getImageDir() + "/" + THUMB_FOLDER;
    }
    
    public static String getManageThumbDir() {
        return getManageDir() + "/" + THUMB_FOLDER;
    }
    
    public static String getIconDir() {
        return getImageDir() + "/" + ICON_FOLDER;
    }
    
    /**
     * Returns the database file path "/data/data/mellerel.doc.reader/hcocr.ncd", not a directory.
     */
    public static String getDatabaseDir() {
        return getAppDir() + "/" + BIZCARD_DATABASE;
    }

    /**
     * Sits beside the database file in the app folder and differs from it only by file name.
     */
    public static String getDatabaseBackupPath() {
        return getAppDir() + "/" + BIZCARD_DB_BACKUP;
    }
    
    public static String getLibDir() {
        return getAppDir() + "/" + LIB_FOLDER;
    }
    
    /**
     * Example: "a.jpg" gives "/sdcard/mellerel/images/a.jpg". The name is not checked, so a name
     * with slashes points into subfolders.
     */
    public static String completeImagePath(String fileName) {
        return getImageDir() + "/" + fileName;
    }
    
    public static String completeThumbPath(String fileName) {
        return getThumbDir() + "/" + fileName;
    }
    
    public static String completeManagePath(String fileName) {
        return getManageDir() + "/" + fileName;
    }
    
    public static String completeManageThumb(String fileName) {
        return getManageThumbDir() + "/" + fileName;
    }
    
    public static String completeIconPath(String fileName) {
        return getIconDir() + "/" + fileName;
    }
    
    // for the file
    public static String getThumbName(String fileName) {
        // Only prepends, giving the same result as getThumbPrefix; getImageNameFromThumb strips
        // the prefix again from a bare name.
        return THUMB_PREFIX + fileName;
    }
    
    public static String getLoadName(String fileName) {
        return LOAD_PREFIX + fileName;
    }
    
    public static String getIconName(String fileName) {
        return ICON_PREFIX + fileName;
    }
    
    public static String getImageNameFromThumb(String thumbName) {
        String imgName = "";
        // Returns an empty string rather than null when the prefix is missing, e.g. "thumb_a.jpg"
        // gives "a.jpg" but "a.jpg" gives "". A full path fails the startsWith test, so pass the
        // bare name.
        if (thumbName.startsWith(THUMB_PREFIX)) {
            String tmp = thumbName;
            int len = tmp.length();
            tmp = tmp.substring(THUMB_PREFIX.length(), len);
            imgName = tmp;
        }
        return imgName;
    }

    public static String getThumbPrefix(String filename) {
        return THUMB_PREFIX + filename;
    }

    public static String getImageNameFromIcon(String iconPath) {
        String imgName = "";
        // Only a bare name starting with "icon_" matches, whatever the parameter is called; a path
        // such as "/x/icon_a.jpg" gives "".
        if (iconPath.startsWith(ICON_PREFIX)) {
            String tmp = iconPath;
            int len = tmp.length();
            tmp = tmp.substring(ICON_PREFIX.length(), len);
            imgName = tmp;
        }
        return imgName;
    }

    public static String parseImageName(String imagePath) {
        String name = "";
        int len = imagePath.length();
        if (len > 0) {
            // A slash at index 0 is not taken: "/a.jpg" gives "" while "/sdcard/a.jpg" gives
            // "a.jpg". A name with no slash, or one ending in a slash, also gives "".
            int i = imagePath.lastIndexOf("/");
            if (i > 0) {
                name = imagePath.substring(i + 1);
            }
        }
        return name;
    }
    
    // list all images under the specified directory, newest name first, appending to the given list
    public static ArrayList<String> listImages(String path, ArrayList<String> buff) {
        try {
            File dir = new File(path);
            ImageFilter filter = new ImageFilter();
            // dir.list returns null when the path is not a readable directory; the null check then
            // leaves buff unchanged.
            String[] files = dir.list(filter);
            if (files != null && files.length > 0) {
                if (files.length > 1) {
                    // An ascending sort followed by the backward loop adds names in descending
                    // order, e.g. "b.jpg" before "a.jpg". Entries already in buff stay in front of
                    // them.
                    Arrays.sort(files);
                }
                int len = files.length;
                for (int i = (len - 1); i >= 0; i--) {
                    buff.add(path + "/" + files[i]);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null buff, is only printed, and buff is returned with
            // whatever was added before it.
            e.printStackTrace();
        }
        return buff;
    }
    
    // get the current available size of external storage in bytes
    public static long getExternalMemoryAvailableSize() {
        // -1 marks storage that is not mounted, so callers must test for it before comparing
        // sizes.
        long availSize = -1;;
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The product is computed in long, e.g. 1,000,000 blocks of 4096 bytes gives
            // 4,096,000,000 without int overflow.
            availSize = availableBlocks * blockSize;
        }
        return availSize;
    }
    
    // get the total size of external storage in bytes
    public static long getExternalMemoryTotalSize() {
        long totalSize = -1;;
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Counts every block on the volume, not just the free ones used by the available-size
            // figure above.
            totalSize = totalBlocks * blockSize;
        }
        return totalSize;
    }
}
