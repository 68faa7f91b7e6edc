package mellerel.doc.reader.eu;

import java.io.File;

/**
 * File system helpers.
 */
public class FsAdapter
{
    public static boolean isDirectory(String path)
    {
        return new File(path).isDirectory();
    }

    /**
     * Creates the folder and its parents when missing; true when it exists afterwards.
     */
    public static boolean makeSureDirExist(String dir)
    {
        File f = new File(dir);
        return f.isDirectory() || f.mkdirs();
    }
}
