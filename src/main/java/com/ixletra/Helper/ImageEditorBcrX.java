/*
 * Shows one decoded picture fitted to the screen and lets the viewer zoom and rotate it. load
 * decodes the file into mImage and takes its rotation from the matching Thumbnail holder; each
 * later step builds a new mResizedBitmap from mImage through a scale-then-rotate Matrix and sets
 * it as the drawable. Zoom stays between the screen size and the picture's pixel size. The angle
 * is written back to the holder list and through Util.saveAngle when another picture is loaded and
 * in finalize, and zoom or rotate calls do nothing until load has decoded a picture.
 */
package com.ixletra.Helper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import mellerel.doc.reader.eu.NormalView;
import mellerel.doc.reader.eu.Thumbnail;

import java.io.File;

public class ImageEditorBcrX extends ImageView {

	/**
	 * Owning view; only its mFling flag is set here.
	 */
	private NormalView mNorView;
	private final String tag = "ImageEditorBcrX.java";
	private Context mContext = null;
	/**
	 * Full-size decoded source from which every displayed bitmap is derived.
	 */
	public Bitmap mImage = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mMinWidth = 0;
	private int mMinHeight = 0;
	/**
	 * Target size of the displayed bitmap in pixels, kept by clipScaleSize between the mMin values
	 * (screen size) and the mProcImage values (picture size).
	 */
	private int mScaleWidth = 0;
	private int mScaleHeight = 0;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private int mProcImageWidth = 0;
	private int mProcImageHeight = 0;
	
	/**
	 * Rotation in degrees; the rotate methods keep it in 0 to 359 by adding 90 or 270 modulo 360,
	 * and any value with degree % 180 != 0 is treated as sideways.
	 */
	private int mRotateDegree = 0;
	private String mFilePath;
	public int mZoomRatio;

	private int mViewWidth = 0;
	private int mViewHeight = 0;
	/**
	 * Scaled and rotated copy currently given to the view as its drawable; replaced by each load,
	 * zoom or rotate.
	 */
	private Bitmap mResizedBitmap = null;
	/**
	 * Index into Thumbnail.mHolderList of the loaded picture; finalize writes the angle back
	 * there.
	 */
	private int lastPosition;

	public ImageEditorBcrX(Context c, NormalView nv) {
		super(c);
		mContext = c;
		mNorView = nv;
		// Screen size must be read before getViewSize copies it.
		getScreenSize();
		getViewSize();
	}

	/**
	 * Frees bitmaps and writes the current rotation back for the image at lastPosition. It also
	 * runs when collected, after the viewer has called it already: with the image released, that
	 * later call does nothing, so a stale angle cannot overwrite a newer one.
	 */
	public void finalize() {
		if (mImage == null)
			return;
		safeClearBitmap();
		Thumbnail.mHolderList.get(lastPosition).angle = mRotateDegree;
		Util.instance().saveAngle(mRotateDegree, mFilePath, mContext);
	}

	private void getScreenSize() {
		WindowManager wmanager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wmanager.getDefaultDisplay();
		mScreenHeight = dis.getHeight();
		mScreenWidth = dis.getWidth();

	}

	/**
	 * The view is taken to fill the whole screen, so its size equals the screen size.
	 */
	private void getViewSize() {
		mViewWidth = mScreenWidth;
		mViewHeight = mScreenHeight;
	}

	private void updateOffsetSize() {
	}

	/**
	 * Resets zoom to the smallest step: the scale size and the minimum both become the view size,
	 * and the upper bound becomes the picture's pixel size.
	 */
	private void InitScaleSize() {
		int width = mViewWidth;
		int height = mViewHeight;

		mScaleWidth = width;
		mScaleHeight = height;

		mProcImageWidth = mImageWidth;
		mProcImageHeight = mImageHeight;

		mMinWidth = mScaleWidth;
		mMinHeight = mScaleHeight;
	}

	/**
	 * Clamps to the picture size first and to the minimum last, so the minimum wins when the
	 * picture is smaller than the screen: a 300-pixel-wide picture on a 480-wide screen ends at
	 * 480.
	 */
	private void clipScaleSize() {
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

	private void safeClearBitmap() {
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
		if (mResizedBitmap != null) {
			mResizedBitmap.recycle();
			mImage = null;
		}
	}

	private void safeClearBitmap(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	public void freeBackupImage() {
		safeClearBitmap(mResizedBitmap);
	}

	/**
	 * Returns false for a null path, for a missing new file while a picture is shown, or for an
	 * undecodable file; returns true once decoding succeeds, even if building the scaled bitmap
	 * then throws and is only logged.
	 */
	public boolean load(String filePath, int current) {
		if (filePath == null)
			return false;
		// Before switching, the old picture's angle goes to every holder with the same path and to
		// saveAngle; a missing new file returns before anything is recycled, so the old picture
		// stays shown.
		if (mImage != null && !mImage.isRecycled()) {
			Util util = Util.instance();
			if (new File(mFilePath).exists()) {
				for (Holder holder : Thumbnail.mHolderList) {
					if (mFilePath.equals(holder.imagePath)) {
						holder.angle = mRotateDegree;
					}
				}
				util.saveAngle(mRotateDegree, mFilePath, mContext);
			}
			if (!(new File(filePath).exists()))
				return false;
			freeBackupImage();
			mImage.recycle();
		}
		lastPosition = current;
		mFilePath = filePath;

		mImage = Util.instance().decode(filePath);

		if (mImage == null) {
			// The picture shown before was recycled above and is not drawn again.
			setImageDrawable(null);
			return false;
		}

		mImageWidth = mImage.getWidth();
		mImageHeight = mImage.getHeight();
		InitScaleSize();

		try {

			// The holder at current supplies the stored angle; an index outside the list throws,
			// is caught below, and no new drawable is set.
			mRotateDegree = (Thumbnail.mHolderList.get(current).angle);
			Matrix matrix;

			// Upright or upside down, each axis scales separately to the scale size. Sideways, one
			// factor, scale height over picture width, is used on both axes so the picture's
			// width, which becomes its height after turning, fits the target height: 800 / 2000
			// gives 0.4 on both axes.
			if (mRotateDegree % 180 == 0)
			{
				float scaleWidth = ((float) mScaleWidth)
						/ mProcImageWidth;
				float scaleHeight = ((float) mScaleHeight) / mProcImageHeight;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			} else {
				float scaleWidth = ((float) mScaleHeight)
						/ mProcImageWidth;
				float scaleHeight = scaleWidth;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			}
			// Decodes the file again only if mImage has been recycled.
			redecode(mFilePath);
			mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth,
					mImageHeight, matrix, true);

			BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
			bmd.setTargetDensity(mResizedBitmap.getDensity());

			setImageDrawable(bmd);

			mNorView.mFling = true;
			
		} catch (Exception e) {
			Log.e("Exception ImageEditorBcr.281", e.getMessage());
		}
		return true;
	}

	/**
	 * Multiplies the scale size by ten and lets clipScaleSize cap it at the picture size: a 480 by
	 * 800 screen with a 2000 by 3000 picture goes to 4800 by 8000, capped to 2000 by 3000, a
	 * factor of 1.0. Each axis is always scaled separately here, even for a sideways angle.
	 */
	public void zoomIn() {
		if (mImage == null || mImage.isRecycled())
			return;
		// Nothing happens unless both scale dimensions are still below the picture size.
		if (!zoomInAble())
			return;
		freeBackupImage();
		mScaleWidth = (int) (10f * mScaleWidth + 0.5f);
		mScaleHeight = (int) (10f * mScaleHeight + 0.5f);

		clipScaleSize();

		try {
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			float scaleWidth = ((float) mScaleWidth) / mProcImageWidth;
			float scaleHeight = ((float) mScaleHeight) / mProcImageHeight;

			matrix.postScale(scaleWidth, scaleHeight);
			matrix.postRotate(mRotateDegree);
			redecode(mFilePath);
			mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth,
					mImageHeight, matrix, true);

			BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
			bmd.setTargetDensity(mResizedBitmap.getDensity());

			setImageDrawable(bmd);

			// Only zooming in sets the flag false; load and zoomOut set it true.
			mNorView.mFling = false;
			// CENTER shows the bitmap at its own pixel size, centred, without the view rescaling
			// it.
			this.setScaleType(ScaleType.CENTER);
		} catch (Exception e) {
			Log.e("Exception ImageEditorBcr.346", e.getMessage());
		}
	}

	public void zoomOut() {
		if (mImage == null || mImage.isRecycled())
			return;
		if (!zoomOutAble())
			return;
		freeBackupImage();

		// Multiplying by zero gives (int) 0.5 = 0, and clipScaleSize then raises both values to
		// the minimum, the screen size, so one step returns fully to the fitted view.
		mScaleWidth = (int) (0f * mScaleWidth + 0.5f);
		mScaleHeight = (int) (0f * mScaleHeight + 0.5f);// 0.5f是为了防止非整数型的数据无法四舍五入

		clipScaleSize();

		try {
			Matrix matrix;
			if (mRotateDegree % 180 == 0)
			{
				float scaleWidth = ((float) mScaleWidth)
						/ mProcImageWidth;
				float scaleHeight = ((float) mScaleHeight) / mProcImageHeight;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			} else {
				float scaleWidth = ((float) mScaleHeight)
						/ mProcImageWidth;
				float scaleHeight = scaleWidth;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			}
			redecode(mFilePath);
			mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth,
					mImageHeight, matrix, true);

			BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
			bmd.setTargetDensity(mResizedBitmap.getDensity());

			setImageDrawable(bmd);

			mNorView.mFling = true;
			this.setScaleType(ScaleType.CENTER);
		} catch (Exception e) {
			Log.e("Exception ImageEditorBcr.406", e.getMessage());
		}
	}

	/**
	 * Turns a quarter turn opposite to rotateRightWithScale and rebuilds the drawable at the
	 * current scale size; the angle is stored only on the next load or in finalize.
	 */
	public void rotateLeftWithScale() {
		if (mImage == null || mImage.isRecycled())
			return;
		// Requests a collection before the new bitmap is allocated.
		System.gc();

		try {
			freeBackupImage();

			// Adding 270 rather than subtracting 90 keeps the result non-negative: 0 becomes 270,
			// 90 becomes 0.
			mRotateDegree = (mRotateDegree + 270) % 360;
			Matrix matrix;

			if (mRotateDegree % 180 == 0)
			{
				float scaleWidth = ((float) mScaleWidth)
						/ mProcImageWidth;
				float scaleHeight = ((float) mScaleHeight) / mProcImageHeight;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			} else {
				float scaleWidth = ((float) mScaleHeight)
						/ mProcImageWidth;
				float scaleHeight = scaleWidth;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			}
			redecode(mFilePath);
			mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth,
					mImageHeight, matrix, true);

			BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
			bmd.setTargetDensity(mResizedBitmap.getDensity());

			setImageDrawable(bmd);

			this.setScaleType(ScaleType.CENTER);
		} catch (Exception e) {
			Log.e("Exception ImageEditorBcr.454", e.getMessage());
		}
	}

	/**
	 * Requests a collection only when the system reports available memory below its low-memory
	 * threshold.
	 */
	public void checkMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE));
		am.getMemoryInfo(mi);

		if (mi.availMem < mi.threshold) {
			System.gc();
		}
	}

	public void rotateRightWithScale() {
		if (mImage == null || mImage.isRecycled())
			return;

		try {
			freeBackupImage();

			// Steps through 0, 90, 180, 270 and back to 0.
			mRotateDegree = (mRotateDegree + 90) % 360;
			Matrix matrix;

			if (mRotateDegree % 180 == 0)
			{
				float scaleWidth = ((float) mScaleWidth)
						/ mProcImageWidth;
				float scaleHeight = ((float) mScaleHeight) / mProcImageHeight;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			} else {
				float scaleWidth = ((float) mScaleHeight)
						/ mProcImageWidth;
				float scaleHeight = scaleWidth;

				// create a matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				matrix.postRotate(mRotateDegree);
			}
			redecode(mFilePath);
			mResizedBitmap = Bitmap.createBitmap(mImage, 0, 0, mImageWidth,
					mImageHeight, matrix, true);

			BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
			bmd.setTargetDensity(mResizedBitmap.getDensity());

			setImageDrawable(bmd);

			this.setScaleType(ScaleType.CENTER);
		} catch (Exception e) {
			Log.e("Exception ImageEditorBcr.514", e.getMessage());
		}
	}

	/**
	 * Callers reach this only with a non-null mImage, since each checks or has just decoded it.
	 */
	private void redecode(String filePath) {
		if (mImage.isRecycled()) {
			mImage = Util.instance().decode(filePath);
		}
	}

	/**
	 * True while both scale dimensions are below the picture size, so a picture no larger than the
	 * screen can never zoom in.
	 */
	public boolean zoomInAble() {
		return (mScaleWidth < (mProcImageWidth) && mScaleHeight < (mProcImageHeight));
	}

	/**
	 * True while both scale dimensions are above the minimum, which after load means some zoom-in
	 * has happened.
	 */
	public boolean zoomOutAble() {
		return (mScaleWidth > mMinWidth && mScaleHeight > mMinHeight);
	}

}
