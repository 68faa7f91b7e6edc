/*
 * Runs a worker thread with its own Looper that turns camera results into messages for the
 * activity. run() makes the handler and then opens the latch, so getHandler() can wait for it. A
 * camera_result message carries a bitmap plus an "imgbuffer" byte array, and decode() sends both
 * on to the activity's mHandler as cameradict_succeeded, together with a file path. A quit message
 * ends the loop and so the thread.
 */
package mellerel.doc.reader.eu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程完成后台图像的解码过程!
 * 
 */
final class CaptureThread extends Thread {

	protected static final String CAMERA_BITMAP = "barcode_bitmap";	
	
	private final ACapture mActivity;
    private SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMddHHmmss");

    /**
     * The name gets a yyMMddHHmmss stamp taken once, when this thread object is built, so every
     * result it sends names the same file; file is that name completed by
     * Global.completeManagePath.
     */
    private String nativefile =  "scanpicture" + timeStampFormat.format(new Date()) + ".jpg";
    private String file =  Global.completeManagePath(nativefile);
    
	public Handler mHandler;

	/**
	 * Opened once mHandler is made, so senders can wait for it through getHandler().
	 */
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);

	CaptureThread(ACapture activity) {

		mActivity = activity;
	}

	@Override
	public void run() {
		// mHandler is null until it is assigned here; getHandler() waits for it.
		Looper.prepare();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message message) {
				switch (message.what) {
				case R.id.quit:
					Looper.myLooper().quit();
					break;
				case R.id.camera_result:
					byte[] imgbuffer = message.getData().getByteArray(
							"imgbuffer");
					decode((Bitmap) message.obj, imgbuffer);
					break;
				}
			};
		};

		// The latch opens only after mHandler is assigned, so a caller blocked in getHandler()
		// sees the handler once it exists; the looper then runs until a quit message arrives.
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
	 * @param bmd
	 *            相机图片
	 * @param imgbuffer
	 *            相机数据
	 */
	private void decode(Bitmap bmd, byte[] imgbuffer) {
		
		// A null buffer sends nothing, so the activity gets no cameradict_succeeded for that
		// frame; the "nativefile" key carries the full path in file, not the bare name.
		if (imgbuffer != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("imgbuffer", imgbuffer);			
			bundle.putString("nativefile", file);
			
			Message message = Message.obtain(mActivity.mHandler,
					R.id.cameradict_succeeded, bmd);
			message.setData(bundle);
			message.sendToTarget();
		}
	}
	
	private void deleteFile(String filepath)
	{
		File file = new File(filepath);
		
		if (file != null && file.exists())
		{
			file.delete();
		}		
	}
}
