package mellerel.doc.reader.eu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * CaptureActivityHandler
 * <p>
 * Handles the decode and preview messages of CaptureActivity.
 */

public final class CaptureActivityHandler extends Handler {

	/**
	 * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
	 */
	private static final int MAX_RECORDING_DURATION_MS = 10 * 60 * 1000;

	private final CaptureActivity mActivity;
	private final DecodeThread mDecodeThread;
	private State mState;
	protected Rect mRect;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public static final String VIBRATOR_SERVICE = "vibrator";

	/**
	 * The state starts at SUCCESS because restartPreviewAndDecode() only acts from SUCCESS. The
	 * decode thread starts before the preview so its handler can receive decode requests.
	 */
	CaptureActivityHandler(CaptureActivity activity, boolean restartPreviewAndDecode) {
		mActivity = activity;

		mDecodeThread = new DecodeThread(activity);
		mDecodeThread.start();
		mState = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		CameraManager.get().startPreview();
		CameraManager.get().requestautoFocus();
		if (restartPreviewAndDecode) {
			restartPreviewAndDecode();
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {

			// Scan success
			case R.id.decode_succeeded:
				Bitmap bitmap = message.getData().getParcelable("barcode_bitmap");

				long pYData = message.getData().getLong(DecodeThread.Y_DATA);
				mRect = (Rect)message.obj;
				mActivity.handleDecode((Rect)message.obj, bitmap, pYData);
				frameHandled();
				break;

			// Scan fail
			case R.id.decode_failed:
				// No new decode is requested here. Scanning resumes only after a restart_preview
				// message.
				mState = State.SUCCESS;
				break;

			// result should be restarted to scan
			case R.id.restart_preview:
				// A frame still requested, decoded or handled is not replaced: frameHandled() sets
				// SUCCESS once the frame is done.
				mActivity.mGetResult = false;
				restartPreviewAndDecode();
				break;

			// return scan result
			case R.id.return_scan_result:
				Bundle bundle = message.getData();
				// The key is "scan_bitmap", matching CaptureActivity.SCAN_BITMAP.
				bitmap = bundle.getParcelable("scan_bitmap");

				pYData = bundle.getLong(DecodeThread.Y_DATA);
				mActivity.handleDecode((Rect)message.obj, bitmap, pYData);
				frameHandled();
				break;
		}
	}

	/**
	 * The frame's pixels are free for the next frame once no second pass of its result is queued.
	 */
	private void frameHandled() {
		if (!hasMessages(R.id.return_scan_result)) {
			mState = State.SUCCESS;
		}
	}

	// Quit thread
	public void quitSynchronously() {

		// Setting DONE blocks restartPreviewAndDecode() from requesting more frames.
		mState = State.DONE;
		CameraManager.get().stopPreview();

		Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();

		try {
			// The join waits until the decode thread has handled the quit, so it posts nothing
			// more after this.
			mDecodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.return_scan_result);
		removeMessages(R.id.restart_preview);
	}

	public void restartPreviewAndDecode() {
		// Moving to PREVIEW makes repeated calls request only one decode until SUCCESS is set
		// again.
		if (mState == State.SUCCESS) {
			mState = State.PREVIEW;

			CameraManager.get().requestDecode(
					mDecodeThread.getHandler(), R.id.decode);

		}
	}
}
