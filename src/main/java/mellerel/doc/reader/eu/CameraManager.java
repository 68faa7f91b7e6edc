package mellerel.doc.reader.eu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Singleton around the back camera (android.hardware.Camera). The capture screens open it on their
 * preview surface, take pictures (ACapture) and request preview frames (CaptureActivity).
 */
public final class CameraManager {
    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;

    private CameraManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the singleton once; later calls, made on every resume, keep it and its open camera.
     */
    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(context);
        }
    }

    /**
     * Returns the singleton, or null before init().
     */
    public static CameraManager get() {
        return sCameraManager;
    }

    /**
     * True when a camera is open and it can switch its flash on.
     */
    public static boolean isSupportedFlash() {
        if (sCameraManager == null || sCameraManager.mCamera == null) {
            return false;
        }
        List<String> modes = sCameraManager.mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    /**
     * Opens the camera unless it is open already, shows its preview on the holder and applies the
     * preview size, focus and flash settings. Throws a RuntimeException when there is no camera.
     */
    public void openDriver(SurfaceHolder holder) {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("No back-facing camera");
            }
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        Camera.Parameters parameters = mCamera.getParameters();
        // Preview frames should have the screen's size, because CaptureActivity and ViewfinderView
        // use frame coordinates as screen coordinates.
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parameters.setPreviewSize(width, height);
                break;
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        setFlashMode(parameters);
        mCamera.setParameters(parameters);
    }

    /**
     * Releases the camera; nothing happens when it is closed.
     */
    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * Focuses, then takes a picture. The decoded JPEG goes to the handler as message what with the
     * Bitmap in obj and the JPEG bytes under "imgbuffer" in its data. The preview stops with the
     * shot.
     */
    public void requestAutoFocused(final Handler handler, final int what) {
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {
                mPreviewing = false;
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // A handler that does not exist yet gets nothing.
                        if (handler == null) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Message message = Message.obtain(handler, what, bitmap);
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("imgbuffer", data);
                        message.setData(bundle);
                        message.sendToTarget();
                    }
                });
            }
        });
    }

    /**
     * Focuses without waiting for the result.
     */
    public void requestautoFocus() {
        mCamera.autoFocus(null);
    }

    /**
     * Asks for the next preview frame and sends it to the handler as message what with a gray
     * Bitmap of the frame in obj. With a null handler the frame is dropped.
     */
    public void requestDecode(final Handler handler, final int what) {
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (handler == null) {
                    return;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                Message.obtain(handler, what, grayBitmap(data, size.width, size.height))
                        .sendToTarget();
            }
        });
    }

    /**
     * Applies the flash mode saved by Global.saveFlashMode to the open camera.
     */
    public void setCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        setFlashMode(parameters);
        mCamera.setParameters(parameters);
    }

    /**
     * Sets the saved flash mode ("auto", "on" or "off") when the camera supports it.
     */
    private void setFlashMode(Camera.Parameters parameters) {
        String mode = Global.getFlashMode(mContext);
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * Builds a gray Bitmap from the Y plane of an NV21 frame (its first width * height bytes).
     */
    private static Bitmap grayBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = nv21[i] & 0xff;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
