package mellerel.doc.reader.eu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Sets this machine up as the phone that the app expects: /sdcard present and mounted with free
 * space, the app's folders empty, the stand-in server running.
 */
public class Device {
    public static void setUp() {
        new File("/sdcard").mkdirs();
        delete(new File(Global.getImgDir()));
        delete(new File(Global.getAppDir()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        System.setProperty("download.server", "http://127.0.0.1");
        StandInServer.start();
        Setting.load();
    }

    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * Runs the main looper until done holds, up to 30 s (the app's worker threads are real).
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
