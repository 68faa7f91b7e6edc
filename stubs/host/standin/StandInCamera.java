/*
 * STAND-IN: this class stands in for the phone's camera (android.hardware.Camera) under
 * Robolectric. It is a shadow of Camera, registered in robolectric.properties
 * (shadows=standin.StandInCamera), on top of Robolectric's ShadowCamera:
 * - the "picture" it takes is the file named by the system property camera.picture (a JPEG);
 * - a preview callback gets one NV21 frame of that picture, scaled to the preview size;
 * - auto focus always succeeds;
 * - with no picture named, there is no camera: open() gives null, as on a phone without a back
 *   camera;
 * - besides ShadowCamera's sizes, it offers the screen size as a preview size;
 * - flash modes auto, on and off come from ShadowCamera's default parameters.
 * Like a real camera, it answers later on the main looper, not inside the call, and not after
 * release(); preview frames only while the preview runs.
 */
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    private static Camera sOpened;

    @RealObject
    private Camera mCamera;
    private Camera.AutoFocusCallback mFocusCallback;
    private Camera.PreviewCallback mPreviewCallback;

    @Implementation
    protected static Camera open() {
        if (System.getProperty("camera.picture") == null) {
            return null;
        }
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        sOpened = ShadowCamera.open(cameraId);
        return sOpened;
    }

    /**
     * The camera opened last (in this or an earlier test), for tests that look at its state;
     * Shadow.extract gives its StandInCamera.
     */
    public static Camera getOpenedCamera() {
        return sOpened;
    }

    /**
     * ShadowCamera's parameters, with the screen's size among the preview sizes.
     */
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        Display display = ((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        String screen = display.getWidth() + "x" + display.getHeight();
        String sizes = parameters.get("preview-size-values");
        if (!Arrays.asList(sizes.split(",")).contains(screen)) {
            parameters.set("preview-size-values", sizes + "," + screen);
        }
        return parameters;
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        mFocusCallback = callback;
        post(new Runnable() {
            public void run() {
                // Skipped when cancelled or already answered.
                if (mFocusCallback != null && hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, mCamera);
                }
            }
        });
    }

    /**
     * Calls the shutter callback, then hands the raw callback no data and the JPEG callback the
     * picture file's bytes. The preview stops, as on a phone.
     */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter,
            final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        stopPreview();
        post(new Runnable() {
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, mCamera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(picture(), mCamera);
                }
            }
        });
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        postFrame(callback, true);
    }

    /**
     * A repeating callback gets one frame per call; ShadowCamera.invokePreviewCallback gives more.
     */
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        postFrame(callback, false);
    }

    /**
     * Hands one frame to the callback unless it has been replaced meanwhile or the preview is
     * stopped; a one-shot callback is then cleared.
     */
    private void postFrame(final Camera.PreviewCallback callback, final boolean oneShot) {
        mPreviewCallback = callback;
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            public void run() {
                if (mPreviewCallback != callback || !isPreviewing()) {
                    return;
                }
                if (oneShot) {
                    mPreviewCallback = null;
                    StandInCamera.super.setOneShotPreviewCallback(null);
                }
                callback.onPreviewFrame(frame(), mCamera);
            }
        });
    }

    /**
     * Runs the task on the main looper, unless the camera is released by then.
     */
    private void post(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!isReleased()) {
                    task.run();
                }
            }
        });
    }

    /**
     * The bytes of the file named by the system property camera.picture.
     */
    private static byte[] picture() {
        String path = System.getProperty("camera.picture");
        if (path == null) {
            throw new IllegalStateException("The system property camera.picture names no picture");
        }
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The picture scaled to the preview size, as NV21: the Y plane, then V and U interleaved for
     * each 2x2 block (full-range BT.601, as JPEG uses).
     */
    private byte[] frame() {
        Camera.Size size = getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        byte[] jpeg = picture();
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);

        int chromaWidth = (width + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * width + x] = (byte) clamp((77 * r + 150 * g + 29 * b + 128) >> 8);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = width * height + (y / 2) * 2 * chromaWidth + x;
                    nv21[i] = (byte) clamp(((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
                    nv21[i + 1] = (byte) clamp(((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
