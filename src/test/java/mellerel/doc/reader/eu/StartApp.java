/*
 * Under Robolectric, sets up the device, starts the navigation activity, lets the main looper run
 * its queued tasks, then draws the window's decor view into a bitmap and saves it as a PNG under
 * target/screens.
 */
package mellerel.doc.reader.eu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: sets up the device, launches the main screen and writes a picture of it to
 * target/screens/navigation.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.setUp();
        ANavigation activity = Robolectric.setupActivity(ANavigation.class);
        // Runs the tasks posted during setup, so that the drawing shows their effects.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates any missing parent folders; its result is ignored, so an existing folder is
        // fine.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "navigation.png"));
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
