/*
 * Loads, scales and stores page images and their thumbnails, and records each image's path,
 * thumbnail path, recognized text and angle through ImagedbUtil. decode reads only the image
 * bounds first, skips images whose longest side is under 1024 pixels and halves large ones.
 * updateThumbImage and save then shrink the result to a quarter of the screen width and write it
 * as JPEG through saveBitmap. Several methods store their Context in the static mContext, and
 * checkDb opens the database with whatever Context was stored last, so one of those calls must
 * come before it.
 */
package com.ixletra.Helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import mellerel.doc.reader.eu.Global;
import mellerel.doc.reader.eu.Thumbnail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	/**
	 * Byte limit for a full decode at 4 bytes per pixel; at or above it decode loads the image at
	 * half size.
	 */
	private final int MAX_SIZE = 7500000;
	/**
	 * Set by decode to 1 or 2 to match the sample size it used; left unchanged when decode returns
	 * null.
	 */
	public int mZoomRatio;
	/**
	 * Together with mHeight, sets the minimum size: an image qualifies only if its longest side is
	 * at least max(1024, 768) = 1024.
	 */
	private final int mWidth = 1024;
	private final int mHeight = 768;
	public Thread thread;
	private static Context mContext;

	public static Util util;

	/**
	 * Lazily creates one shared instance on first call and returns that same instance afterwards.
	 */
	public static Util instance() {
		if (util == null)
			util = new Util();

		return util;
	}

	/**
	 * Opaque drawables get RGB_565, which uses 2 bytes per pixel and has no alpha channel; all
	 * others keep alpha with ARGB_8888. The drawable needs a positive intrinsic width and height,
	 * because createBitmap rejects sizes of zero or less.
	 */
	public static Bitmap drawable2Bitmap(Drawable icon) {
		Bitmap bit = Bitmap
				.createBitmap(
						icon.getIntrinsicWidth(),
						icon.getIntrinsicHeight(),
						icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bit);

		// Bounds match the bitmap size so the drawing fills the whole canvas.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(),
				icon.getIntrinsicHeight());
		icon.draw(canvas);

		return bit;

	}

	/**
	 * Applies the same factor to both axes, so the aspect ratio is kept. For example, 1024x768
	 * with a target of 270 gives a factor of about 0.264 and a result of about 270x202.
	 */
	public static Bitmap resizeBitmap(Bitmap bit, int targetWidth) {
		int width = bit.getWidth();
		int height = bit.getHeight();

		float scaleWidth = ((float) targetWidth) / width;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleWidth);

		return Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
	}

	/**
	 * Each scaled size is truncated to an int, so 333 * 0.5 gives 166.
	 */
	public static Bitmap zoom(Bitmap bit, double scaleX, double scaleY) {
		int width = bit.getWidth();
		int height = bit.getHeight();

		int dstWidth = (int) (width * scaleX);
		int dstHeight = (int) (height * scaleY);

		return Bitmap.createScaledBitmap(bit, dstWidth, dstHeight, true);
	}

	public static int getScreenWidth(Context context) {
		// Also replaces the shared static mContext, which checkDb later relies on.
		mContext = context;

		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		return display.getWidth();
	}

	public static int getScreenHeight(Context context) {
		mContext = context;

		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		return display.getHeight();
	}

	/**
	 * Marks every holder in Thumbnail.mHolderList as checked; cancelAll clears the same flag.
	 */
	public void checkAll() {
		for (int i = 0; i < Thumbnail.mHolderList.size(); i++)
			Thumbnail.mHolderList.get(i).checked = true;
	}

	public void cancelAll() {
		for (int i = 0; i < Thumbnail.mHolderList.size(); i++)
			Thumbnail.mHolderList.get(i).checked = false;
	}

	public void safeReleaseCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	public void safeReleaseDatabase(ImagedbUtil util) {
		if (util != null)
			util.close();
	}

	/**
	 * Returns null if the file is missing or its longest side is below 1024. For example,
	 * 2048x1536 needs 2048*4*1536 = 12,582,912 bytes, which is at least MAX_SIZE, so it decodes at
	 * sample size 2 as 1024x768. A 1280x960 image needs 4,915,200 bytes and decodes at full size.
	 */
	public Bitmap decode(String filepath) {
		int memory, out_width, out_height;
		Bitmap bitmap = null;

		File file = new File(filepath);

		if (file.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();

			// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
			opt.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(filepath, opt);

			out_width = opt.outWidth;
			out_height = opt.outHeight;

			if (Math.max(out_width, out_height) < Math.max(mWidth, mHeight)) {
				bitmap = null;
			} else {
				memory = out_width * 4 * out_height;

				opt.inJustDecodeBounds = false;

				if (memory >= MAX_SIZE) {
					opt.inSampleSize = 2;
					mZoomRatio = 2;
					bitmap = BitmapFactory.decodeFile(filepath, opt);
				} else {
					mZoomRatio = 1;
					bitmap = BitmapFactory.decodeFile(filepath);
				}

			}
		}

		return bitmap;
	}

	public boolean rightSize(String filepath) {
		int out_width, out_height;

		BitmapFactory.Options opt = new BitmapFactory.Options();

		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filepath, opt);

		out_width = opt.outWidth;
		out_height = opt.outHeight;

		if (Math.max(out_width, out_height) < Math.max(mWidth, mHeight))
			return false;
		else
			return true;
	}

	public void updateThumbImage(String srcPath, String thumbPath,
			Context context) {
		mContext = context;

		Bitmap srcBit = decode(srcPath);

		if (srcBit != null) {
			int width = srcBit.getWidth();
			int height = srcBit.getHeight();

			// On a 1080x1920 screen the thresholds are 270 and 384. An image narrower or shorter
			// than these is saved as it is, and any other image is scaled to 270 pixels wide.
			if (width < (getScreenWidth(mContext) / 4)
					|| height < (getScreenHeight(context)) / 5) {
				saveBitmap(srcBit, thumbPath);
			} else {
				Bitmap bit = resizeBitmap(srcBit, (getScreenWidth(context) / 4));

				saveBitmap(bit, thumbPath);

				if (bit != null) {
					bit.recycle();
				}
			}

			if (srcBit != null) {
				srcBit.recycle();
			}

		}
	}

	public void save(String ocr, String path, Context context) {
		mContext = context;

		String fileName = path.substring(path.lastIndexOf("/") + 1);
		// The thumbnail path comes from the file name after the last "/".
		String thumbFilePath = Global.completeManageThumb(Global
				.getThumbPrefix(fileName));

		Bitmap srcBit = decode(path);

		// A thumbnail is written only when recognized text exists and the image decoded. The
		// database row is still created, with this thumbnail path, in every case.
		if (ocr != null && srcBit != null) {
			int width = srcBit.getWidth();
			int height = srcBit.getHeight();

			if (width < (getScreenWidth(context) / 4)
					|| height < (getScreenHeight(context)) / 5) {
				saveBitmap(srcBit, thumbFilePath);
			} else {
				Bitmap bit = resizeBitmap(srcBit, (getScreenWidth(context) / 4));

				saveBitmap(bit, thumbFilePath);

				if (bit != null) {
					bit.recycle();
				}
			}

		}

		if (srcBit != null) {
			srcBit.recycle();
		}

		ImagedbUtil mImagedb = new ImagedbUtil(mContext);

		try {
			// A failed open is only printed, and create is still called afterwards.
			mImagedb.open();
		} catch (SQLiteException s) {
			s.printStackTrace();
		}

		mImagedb.create(path, thumbFilePath, ocr, 0);

		safeReleaseDatabase(mImagedb);

	}

	/**
	 * Always scales srcBit to a quarter of the screen width with no small-image check. srcBit is
	 * not recycled here, so the caller keeps ownership of it.
	 */
	public void save(String ocr, String path, Context context, Bitmap srcBit) {
		mContext = context;

		ImagedbUtil mImagedb = new ImagedbUtil(mContext);

		try {
			mImagedb.open();
		} catch (SQLiteException s) {
			s.printStackTrace();
		}

		String fileName = path.substring(path.lastIndexOf("/") + 1);
		String thumbFilePath = Global.completeManageThumb(Global
				.getThumbPrefix(fileName));

		if (ocr != null) {

			Bitmap bit = resizeBitmap(srcBit, (getScreenWidth(context) / 4));

			saveBitmap(bit, thumbFilePath);

			if (bit != null) {
				bit.recycle();
			}
		}

		mImagedb.create(path, thumbFilePath, ocr, 0);

		safeReleaseDatabase(mImagedb);

	}

	/**
	 * Opens the database with the stored mContext and returns true when at least one row matches
	 * filePath.
	 */
	public boolean checkDb(String filePath) {

		ImagedbUtil mImagedb = new ImagedbUtil(mContext);

		try {
			mImagedb.open();
		} catch (SQLiteException s) {
			s.printStackTrace();
		}

		Cursor cursor = mImagedb.getCursorArgs(
				new String[] { mImagedb.getIMG_PATH() },
				new String[] { filePath });

		int count = cursor.getCount();

		cursor.close();
		mImagedb.close();

		if (count > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 80 through an 8 KB buffer. A missing directory is only
	 * printed, and the stream is closed in finally.
	 */
	public void saveBitmap(Bitmap map, String fileName) {

		File file = new File(fileName);
		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream(new FileOutputStream(file), 8192);
			map.compress(CompressFormat.JPEG, 80, bos);
		} catch (FileNotFoundException f) {
			f.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}

	}

	public void saveOcr(String ocr, String filePath, Context context) {

		ImagedbUtil db = new ImagedbUtil(context);

		try {
			db.open();
		} catch (SQLiteException s) {
			s.printStackTrace();
		}

		Cursor cursor = db.getCursorArgs(new String[] { db.getKEY() },
				new String[] { filePath });

		int count = cursor.getCount();
		int key;
		int keyindex;

		// Updates the recognized text only when a matching row exists; otherwise it does nothing.
		if (count > 0) {
			keyindex = cursor.getColumnIndexOrThrow(db.getKEY());

			key = cursor.getInt(keyindex);

			db.update(key, ocr);
		}

		cursor.close();

		db.close();
	}

	public void saveAngle(int angle, String filePath, Context context) {

		ImagedbUtil db = new ImagedbUtil(context);

		// Unlike the other helpers, open is not wrapped here, so any SQLiteException it throws
		// reaches the caller.
		db.open();

		Cursor cursor = db.getCursor(db.getIMG_PATH(), db.getKEY());

		int imageindex = cursor.getColumnIndexOrThrow(db.getIMG_PATH());
		int count = cursor.getCount();
		int key;
		int keyindex;
		String imagePath;

		keyindex = cursor.getColumnIndexOrThrow(db.getKEY());

		// Scans the rows in order, comparing each stored path with filePath, and updates the angle
		// of the first match only.
		if (count > 0) {
			do {

				imagePath = cursor.getString(imageindex);

				if (imagePath.equals(filePath)) {
					key = cursor.getInt(keyindex);

					db.updateAngle(key, angle);

					break;
				}

			} while (cursor.moveToNext());
		}

		cursor.close();
		safeReleaseDatabase(db);

	}

	/**
	 * Copies the file byte for byte in 1 KB chunks, flushing after each chunk. Errors are printed
	 * rather than thrown.
	 */
	public void saveImage(String filepath, String dstPath) {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;

		try {

			input = new BufferedInputStream(new FileInputStream(filepath));
			output = new BufferedOutputStream(new FileOutputStream(dstPath));

			byte[] buffer = new byte[1024];

			int len = 0;

			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				output.flush();
			}

		} catch (FileNotFoundException f) {
			f.printStackTrace();
		} catch (IOException i) {
			i.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException i) {
				i.printStackTrace();
			}
		}
	}

	/**
	 * Returns the recognized-text column of the row matching filePath, or null when there is none.
	 * The cursor and database are closed on both branches.
	 */
	public String checkOcr(Context context, String filePath) {
		String ocrText = null;

		mContext = context;

		ImagedbUtil db = new ImagedbUtil(mContext);

		db.open();
		Cursor cursor = db.getCursorArgs(new String[] { db.getRECOG() },
				new String[] { filePath });

		if (cursor.getCount() > 0) {

			int index = cursor.getColumnIndexOrThrow(db.getRECOG());
			ocrText = cursor.getString(index);

			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
			ocrText = null;
		}

		return ocrText;

	}
}
