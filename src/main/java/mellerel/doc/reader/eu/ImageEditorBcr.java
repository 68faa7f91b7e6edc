/*
 * An ImageView that shows one bitmap fitted to the screen and rebuilds a scaled, rotated copy
 * after each load, zoom or quarter turn. The view size is the screen size read once in the
 * constructor. InitScaleSize sets the fit size and the minimum size; zoom and rotate change
 * mScaleWidth and mScaleHeight, clip them between that minimum and the image size, then draw
 * mImage through a Matrix of scale and rotation into mResizedBitmap. Zoom and rotate do nothing
 * until a load has set mImage.
 */
package mellerel.doc.reader.eu;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

/*
 * Image Editor
 */
public class ImageEditorBcr extends ImageView {

    private Context mContext = null;
    private Bitmap mImage = null;
    
    private int mScreenWidth = 0; // screen size
    private int mScreenHeight = 0;

    /**
     * Set to the fit size by InitScaleSize; clipScaleSize checks it last, so after clipping the
     * scaled size is at least this.
     */
    private int mMinWidth = 0; // minimum scaled size
    private int mMinHeight = 0; // minimum scaled size
    
    // Image Frame
    private int mScaleWidth = 0;
    private int mScaleHeight = 0;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * The image size in the current orientation: equal to mImageWidth and mImageHeight at load and
     * swapped by swapScaleSize.
     */
    private int mProcImageWidth = 0;
    private int mProcImageHeight = 0;
    /**
     * Starts at 0 and only multiples of 90 are added, with modulo 360, so it is one of 0, 90, 180
     * or 270.
     */
    private int mRotateDegree = 0;
    
    // View
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    
    /**
     * Holds the last rendered copy; mImage stays the unrotated, unscaled source for every rebuild.
     */
    private Bitmap mResizedBitmap = null;
    
    public ImageEditorBcr(Context c) {
        super(c);
        mContext = c;
        getScreenSize();
        getViewSize();
    }

    /**
     * Recycles both bitmaps, then asks for a collection if memory is low.
     */
    public void finalize() {
        safeClearBitmap(mImage);
        safeClearBitmap(mResizedBitmap);
        checkMemory();
    }

    public int getCurWidth() {
        return this.mScaleWidth;
    }

    public int getCurHeight() {
        return this.mScaleHeight;
    }

    public void freeBackupImage() {
        safeClearBitmap(mResizedBitmap);
    }
    
    private void getScreenSize() {
        Display d = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mScreenHeight = d.getHeight();
        mScreenWidth = d.getWidth();
    }

    private void getViewSize() {
        // The view is taken to fill the screen; no layout size is read.
        mViewWidth = mScreenWidth;
        mViewHeight = mScreenHeight;
    }

    private void updateOffsetSize() {
    }
    
    private void InitScaleSize() {
        int wView = mViewWidth;
        int hView = mViewHeight;
        // Cross-multiplied aspect test without division: a relatively wider image fits the width,
        // otherwise the height. On a 480x800 view a 1000x500 image gives 1000*800 > 500*480, so
        // 480x240; a 600x1200 image gives 600*800 < 1200*480, so 400x800.
        if (mImageWidth*hView > mImageHeight*wView) {
            mScaleWidth = wView;
            mScaleHeight = mImageHeight*wView/mImageWidth;
        } else {
            mScaleHeight = hView;
            mScaleWidth = mImageWidth*hView/mImageHeight;
        }
        mProcImageWidth = mImageWidth;
        mProcImageHeight = mImageHeight;
        mMinWidth = mScaleWidth;
        mMinHeight = mScaleHeight;
    }
    
    private void swapScaleSize() {
        // Swaps all three width and height pairs together so scale, processed size and minimum
        // stay in the same orientation.
        int w = mScaleWidth;
        mScaleWidth = mScaleHeight;
        mScaleHeight = w;
        w = mProcImageWidth;
        mProcImageWidth = mProcImageHeight;
        mProcImageHeight = w;
        w = mMinWidth;
        mMinWidth = mMinHeight;
        mMinHeight = w;
    }

    private void clipScaleSize() {
        // Caps at the processed image size first, then raises to the minimum, so the minimum wins
        // in a conflict: a 300x200 image on a 480x800 view has minimum 480x320 and ends at
        // 480x320.
        if (mScaleWidth > mProcImageWidth) {
            mScaleWidth = mProcImageWidth;
        }
        if (mScaleHeight > mProcImageHeight) {
            mScaleHeight = mProcImageHeight;
        }
        if (mScaleWidth < mMinWidth) {
            mScaleWidth = mMinWidth;
        }
        if (mScaleHeight < mMinHeight) {
            mScaleHeight = mMinHeight;
        }
    }
    
    // Recycle the bitmap
    private void safeClearBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }
    
    // public interface
    public void load(int id) {
        // A resource that cannot be decoded sets mImage to null, so later zoom and rotate calls do
        // nothing, and nothing is reported to the caller.
        mImage = BitmapFactory.decodeResource(mContext.getResources(), id);
        if (mImage != null) {
            mImageWidth = mImage.getWidth();
            mImageHeight = mImage.getHeight();
            InitScaleSize();
            try {
                Matrix matrix = new Matrix();
                // At load the factor is the fit size over the image size, e.g. 480/1000 = 0.48 on
                // both axes; mRotateDegree carries over from earlier rotations.
                float scaleX = (float) mScaleWidth / mProcImageWidth;
                float scaleY = (float) mScaleHeight / mProcImageHeight;
                matrix.postScale(scaleX, scaleY);
                matrix.postRotate(mRotateDegree);
                setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                setImageDrawable(bmd);
                // FIT_CENTER lets the view fit the first image; zoom and rotate switch to CENTER,
                // which shows the bitmap at its rendered size.
                setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (Exception e) {
                Log.e("Exception ImageEditorBcr.229", e.getMessage());
            }
        }
    }

    public boolean load(String filePath) {
        boolean loaded = false;
        // Returns false only when decoding fails; an exception while building the scaled copy is
        // logged and the result is still true.
        mImage = BitmapFactory.decodeFile(filePath);
        if (mImage != null) {
            // The raw bitmap is set first, then the drawable is cleared and replaced by the scaled
            // copy.
            setImageBitmap(mImage);
            mImageWidth = mImage.getWidth();
            mImageHeight = mImage.getHeight();
            InitScaleSize();
            try {
                Matrix matrix = new Matrix();
                float scaleX = (float) mScaleWidth / mProcImageWidth;
                float scaleY = (float) mScaleHeight / mProcImageHeight;
                matrix.postScale(scaleX, scaleY);
                matrix.postRotate(mRotateDegree);
                setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                setImageDrawable(bmd);
            } catch (Exception e) {
                Log.e("Exception ImageEditorBcr.281", e.getMessage());
            }
            loaded = true;
        }
        return loaded;
    }
    
    public void zoomIn() {
        if (mImage != null) {
            // clipScaleSize then caps the result: from 480x240 with a 1000x500 image, 4800x2400
            // becomes 1000x500.
            mScaleWidth = (int) (mScaleWidth * 10.0F + 0.5F);
            mScaleHeight = (int) (mScaleHeight * 10.0F + 0.5F);
            clipScaleSize();
            updateOffsetSize();
            try {
                Matrix matrix = new Matrix();
                float scaleX = (float) mScaleWidth / mProcImageWidth;
                float scaleY = (float) mScaleHeight / mProcImageHeight;
                matrix.postScale(scaleX, scaleY);
                matrix.postRotate(mRotateDegree);
                setImageDrawable(null);
                safeClearBitmap(mResizedBitmap);
                mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                setImageDrawable(bmd);
                setScaleType(ImageView.ScaleType.CENTER);
            } catch (Exception e) {
                Log.e("Exception ImageEditorBcr.346", e.getMessage());
            }
        }
    }
    
    public void zoomOut() {
        if (mImage != null) {
            swapScaleSize();
            mScaleWidth = (int) (mScaleWidth * 0.0F + 0.5F);
            mScaleHeight = (int) (mScaleHeight * 0.0F + 0.5F);
            clipScaleSize();
            updateOffsetSize();
            try {
                Matrix matrix = new Matrix();
                float scaleX = (float) mScaleWidth / mProcImageWidth;
                float scaleY = (float) mScaleHeight / mProcImageHeight;
                matrix.postScale(scaleX, scaleY);
                matrix.postRotate(mRotateDegree);
                setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                setImageDrawable(bmd);
                setScaleType(ImageView.ScaleType.CENTER);
            } catch (Exception e) {
                Log.e("Exception ImageEditorBcr.406", e.getMessage());
            }
        }
    }
    
    public void rotateLeftWithScale() {
        if (mImage != null) {
            try {
                // Adding 270 modulo 360 is a quarter turn left, e.g. 0 becomes 270 and 90 becomes
                // 0.
                mRotateDegree += 270;
                mRotateDegree %= 360;
                // Swapping before clipping makes the caps compare against the turned image size.
                swapScaleSize();
                clipScaleSize();
                float scaleX = (float) mScaleWidth / mProcImageWidth;
                float scaleY = (float) mScaleHeight / mProcImageHeight;
                updateOffsetSize();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                matrix.postRotate(mRotateDegree);
                setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                setImageDrawable(bmd);
                setScaleType(ImageView.ScaleType.CENTER);
            } catch (Exception e) {
                Log.e("Exception ImageEditorBcr.454", e.getMessage());
            }
        }
    }

    /**
     * Requests a collection only when the system reports available memory below its low-memory
     * threshold; System.gc is a hint, not a guarantee.
     */
    public void checkMemory() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        if (mi.availMem < mi.threshold) {
            System.gc();
        }
    }
    
    public void rotateRightWithScale() {
        if (mImage != null) {
            try {
                // Adding 90 modulo 360 is a quarter turn right, e.g. 270 becomes 0.
                mRotateDegree += 90;
                mRotateDegree %= 360;
                swapScaleSize();
                clipScaleSize();
                float scaleX = (float) mScaleWidth / mProcImageWidth;
                float scaleY = (float) mScaleHeight / mProcImageHeight;
                updateOffsetSize();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                matrix.postRotate(mRotateDegree);
                setImageDrawable(null);
                mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth, mImageHeight, matrix, true);
                BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
                setImageDrawable(bmd);
                setScaleType(ImageView.ScaleType.CENTER);
            } catch (Exception e) {
                Log.e("Exception ImageEditorBcr.514", e.getMessage());
            }
        }
    }
}
