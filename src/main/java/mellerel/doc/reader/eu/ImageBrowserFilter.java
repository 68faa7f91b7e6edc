/*
 * Filters a directory listing for an image browser: entries FsAdapter reports as directories pass
 * so they can be opened, and files pass when their lowercased name ends with jpg, bmp or jpeg.
 */
package mellerel.doc.reader.eu;

import java.io.File;
import java.io.FilenameFilter;

/*
 * Image Browser Filter
 */
public class ImageBrowserFilter implements FilenameFilter {
    // accept formats
    private static final String[] mAcceptFormats = { "jpg", "bmp", "jpeg" };

    public ImageBrowserFilter() {
    }

    public void finalize() {
    }

    public boolean accept(File dir, String name) {
        boolean accept = false;
        try {
            // folder or file
            String file = dir.getAbsolutePath();
            // Avoids a double slash at the root, e.g. "/" plus "a.jpg" gives "/a.jpg" while
            // "/sdcard" gives "/sdcard/a.jpg".
            if (!file.equals("/")) {
                file += "/";
            }
            file += name;
            if (FsAdapter.isDirectory(file)) {
                accept = true;
            } else {
                // file, check format
                String fileName = name.toLowerCase();
                for (int i = 0, len = mAcceptFormats.length; i < len; i++) {
                    // Plain suffix test after lowercasing, so "photo.JPG" passes.
                    accept = fileName.endsWith(mAcceptFormats[i]);
                    if (accept) {
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        // A NullPointerException leaves accept false, so the entry is rejected.
        return accept;
    }
}
