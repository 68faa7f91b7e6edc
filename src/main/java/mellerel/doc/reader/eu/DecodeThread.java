package mellerel.doc.reader.eu;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程完成后台图像的解码过程!
 * 
 */
final class DecodeThread extends Thread {

	protected static final String BARCODE_BITMAP = "barcode_bitmap";	
	/** Bundle key of the image engine's data handle, a long so that no address is cut. */
	protected static final String Y_DATA = "y_data";
	private final CaptureActivity mActivity;
	private static final String file = "/sdcard/mellerel/images/scanpicture.jpg";
	private static final String nativefile = "scanpicture.jpg";
	
	public Handler mHandler;

	/**
	 * Opened once mHandler is made, so senders can wait for it through getHandler().
	 */
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);

	DecodeThread(CaptureActivity activity) {

		mActivity = activity;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message message) {
				switch (message.what) {
				case R.id.decode:
					decode((Bitmap) message.obj);
					break;
				case R.id.quit:
					Looper.myLooper().quit();
					break;
				}
			};
		};
		mHandlerReady.countDown();

		Looper.loop();
	}

	Handler getHandler() {
		try {
			mHandlerReady.await();
		} catch (InterruptedException e) {
			// continue
		}
		return mHandler;
	}

	/**
	 * 解析相机数据
	 * 
	 * @param bitmap　相机图片
	 */
	private void decode(Bitmap bitmap) {
		
		if (bitmap != null) {
			try {
				// The frame is written as JPEG at quality 95 to a fixed path; write errors are
				// only printed and decoding carries on.
				BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
				bos.flush();
				bos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// If loadImageMem fails, this empty rect is still sent back.
		Rect rect = new Rect();
		
		// The pixel data comes from the activity's image, loaded with the frame written above, while
		// the size comes from the bitmap, so both describe the same frame.
		mActivity.mImg.load(file);
		long pYData = mActivity.mImg.getData();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		//边框识别，拍照模式不需要边框识别的处理!
		if (mActivity.mCamDict.loadImageMem(pYData, width, height)) {
			// The temporary JPEG is deleted only when the image loaded.
			rect = mActivity.mCamDict.getVideoSelectRectangle(selectPoint(bitmap));
	        deleteFile(file);
		}
		
		Message message = Message.obtain(mActivity.mHandler,
				R.id.decode_succeeded, rect);
		
		Bundle bundle = new Bundle();
		bundle.putLong(Y_DATA, pYData);
		// The bitmap is also handed back in the Bundle under BARCODE_BITMAP.
		bundle.putParcelable(BARCODE_BITMAP, bitmap);
		message.setData(bundle);
		message.sendToTarget();
	}
	
	private void deleteFile(String filepath)
	{
		File file = new File(filepath);
		
		if (file != null && file.exists())
		{
			file.delete();
		}		
	}

	private Point selectPoint(Bitmap bitmap) {
		Point output = new Point();

		if (bitmap != null) {
			// Point at the horizontal centre and a quarter of the height, e.g. 640x480 gives (320,
			// 120); a null bitmap gives (0, 0).
			output.x = bitmap.getWidth() / 2;
			output.y = bitmap.getHeight() / 4;
		}

		return output;
	}

}
