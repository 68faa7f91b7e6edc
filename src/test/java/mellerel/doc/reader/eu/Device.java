package mellerel.doc.reader.eu;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

import java.io.File;

/**
 * Sets this machine up as the phone that the app expects: /sdcard present and mounted with free
 * space, the app's folders empty, the stand-in server running.
 */
public class Device
{
    public static void setUp()
    {
        new File("/sdcard").mkdirs();
        delete(new File(Global.getImgDir()));
        delete(new File(Global.getAppDir()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        System.setProperty("download.server", "http://127.0.0.1");
        StandInServer.start();
        Setting.load();
    }

    public static void delete(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
        {
            for (File c : children)
            {
                delete(c);
            }
        }
        f.delete();
    }
}
