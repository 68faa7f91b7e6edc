package mellerel.doc.reader.eu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * This class handles all the messaging which comprises the state machine
 * for capture.
 */
public final class CaptureHandler extends Handler {

	public static final String VIBRATOR_SERVICE = "vibrator";
	private final ACapture mActivity;
	protected final CaptureThread mDecodeThread;
	
	protected Rect mRect;
		
	CaptureHandler(ACapture activity) {
		
		mActivity = activity;
		// The decode thread's handler is created inside its run(); senders get it through
		// getHandler(), which waits until that thread reaches its looper.
		mDecodeThread = new CaptureThread(activity);
		mDecodeThread.start();

		CameraManager.get().startPreview();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The bitmap travels in obj and the buffer and file name in the Bundle, under the keys
		// CaptureThread.decode sets.
		case R.id.cameradict_succeeded:
			Bitmap bmd = (Bitmap) msg.obj;
			Bundle bundle = msg.getData();
			byte[] imgbuffer = bundle.getByteArray("imgbuffer");
			String file = bundle.getString("nativefile");
			
			mActivity.handleCamera(bmd, file, imgbuffer);
			break;
		}
	}

	public void quitSynchronously() {

		// Quit goes through the decode thread's own handler; join then waits until its looper has
		// stopped and run() has returned.
		CameraManager.get().stopPreview();
		
		Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			mDecodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.cameradict_succeeded);
	}

}
