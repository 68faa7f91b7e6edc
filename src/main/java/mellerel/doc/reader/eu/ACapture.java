/*
 * Runs a camera screen that captures a still, checks it for blur, and then either recognizes its
 * text or saves it for a dictionary screen. The shutter button or the DPAD-center/camera key asks
 * CameraManager to autofocus and deliver the shot to the decode thread's handler, and handleCamera
 * receives the bitmap, path and JPEG bytes. After loadImage accepts the image, handleCamera shows
 * a progress dialog and starts rThread, whose run() branches on the static Run_which. The
 * iscaptrue flag keeps a second capture from starting while one is in progress, and the isdirectly
 * extra picks the mode and is copied into every relaunch intent. Most exits release the image
 * engine and camera, finish, and start a fresh ACapture.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.config.LimitCfg;
import com.fenvatia.android.reader.ADownloadList;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own worker body (Runnable), receives shutter clicks, and tracks the preview
 * surface's lifecycle through SurfaceHolder.Callback.
 */
public class ACapture extends ActivityDocReader implements Runnable,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {

	/**
	 * Values for Run_which; handleCamera picks one before starting rThread and run() switches on
	 * it.
	 */
	private static final int Run_directly = 1;
	private static final int Run_saving = 2;
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	private static final int Dialog_directly = 1;
	private static final int Dialog_saving = 2;
	private static final int Dialog_handle = 3;
	/**
	 * Static, so it is shared by every instance; it is written on the UI thread before
	 * rThread.start(), which makes the value visible to run().
	 */
	private static int Run_which = 0;
	/**
	 * Static cancel flag: set true by the progress dialog's cancel button and reset to false by
	 * goCamera and run's paths.
	 */
	private static boolean iscancel = false;

	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to open the camera
	 * at once or wait for the callback.
	 */
	private boolean mHasSurface;
	/**
	 * initBeepSound builds the player only while this is true.
	 */
	private boolean mPlayBeep;
	/**
	 * Created in initCamera when null, then quit and nulled in onPause; its decode thread's
	 * handler receives the autofocus result.
	 */
	protected CaptureHandler mHandler;
	/**
	 * Bundle key under which the image path is passed to NoteEditor and the dictionary screens.
	 */
	protected final String filePath = "file_path";
	private String ocrresult;
	/**
	 * mbitmap, filename and imgbuffer are set by handleCamera on the UI thread and read by run()
	 * on rThread.
	 */
	private Bitmap mbitmap;
	private String filename;
	/**
	 * Copied from NoteEditor.mHandler in onResume; run() posts the captured bitmap to it with what
	 * = 1.
	 */
	private Handler mNHandler;
	private byte[] imgbuffer;
	private MediaPlayer mMediaPlayer;
	private ImageView mCapRect;
	/**
	 * Left and right volume as a fraction of full scale.
	 */
	private static final float BEEP_VOLUME = 0.15f;
	private final MediaPlayer.OnCompletionListener mBeepListener = new BeepListener();
	protected ImageAdapter mImg = null;
	/**
	 * Capture gate: true lets a shutter click or capture key start autofocus. It is cleared when a
	 * capture starts and set back by init, the blur path, goCamera and run().
	 */
	private boolean iscaptrue = true;
	private ShutterButton mShutterButton;
	private DisplayMetrics mDisplayMetrics;
	private ImageButton mFlashButton;
	/**
	 * Compared against the mode saved by Global.saveFlashMode; init and the popup choose the icon
	 * from it.
	 */
	private final String FLASH_AUTO = "auto";
	private final String FLASH_ON = "on";
	private final String FLASH_OFF = "off";
	private String mFlashMode;
	private TextView mCapTv;
	/**
	 * String ids for the three popup rows, assigned in init and read by Adapter.getView.
	 */
	private int flash_auto_resId, flash_on_resId, flash_off_resId;

	private RelativeLayout mCapturedict_novice_guide_relativeLayout;
	private ImageView mCapturedict_novice_guide_imageView;

	/**
	 * Mode from the "isdirectly" extra: 0 recognizes and opens NoteEditor, 1 saves and opens
	 * ARectDict, 2 saves and opens ACamDict.
	 */
	private int isdirectly = 0;
	/**
	 * Worker started by handleCamera; onResume only tries to dismiss the recognize dialog while
	 * this is null.
	 */
	private Thread rThread;
	/**
	 * Id of the save-limit dialog shown when LimitCfg.haveSave returns false.
	 */
	private static final int DIALOG_ID_LIMIT = 7;

	/**
	 * Keeps the screen on and loads the layout; display metrics are kept for sizing the flash
	 * popup. Camera and view setup wait until onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capturedict);

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	/**
	 * Runs on every onResume. It reopens the capture gate, prepares directories and CameraManager,
	 * creates a new image engine, and binds the views and listeners.
	 */
	private void init() {
		iscaptrue = true;
		Global.makeDir();
		CameraManager.init(getApplication());
		mImg = new ImageAdapter();
		// A failed init only shows a message box, and mImg stays assigned.
		if (!mImg.init(1, 90)) {
			Afx.MessageBox("Fail to init Image Engine", this, "Error", "OK");
		}

		mCapturedict_novice_guide_relativeLayout = (RelativeLayout) findViewById(R.id.capturedict_novice_guide_relativeLayout);
		mCapturedict_novice_guide_imageView = (ImageView) findViewById(R.id.capturedict_novice_guide_imageView);
		mCapturedict_novice_guide_imageView.setOnClickListener(mOnClickListener);

		// The guide overlay stays until the user taps its image or presses back, and either one
		// saves the setting as false.
		if (Setting.getNoviceGuide()) {
			mCapturedict_novice_guide_relativeLayout.setVisibility(View.VISIBLE);
		} else {
			mCapturedict_novice_guide_relativeLayout.setVisibility(View.GONE);
		}

		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button_ocr);
		mShutterButton.setOnShutterButtonListener(this);

		mFlashButton = (ImageButton) findViewById(R.id.flash_button_ocr);
		mFlashMode = Global.getFlashMode(this);
		mCapRect = (ImageView) findViewById(R.id.cap_rect_id);

		// Any saved value other than the three modes leaves the layout's default icon.
		if (FLASH_AUTO.equals(mFlashMode)) {
			mFlashButton.setImageResource(R.drawable.flash_auto);
		} else if (FLASH_ON.equals(mFlashMode)) {
			mFlashButton.setImageResource(R.drawable.flash_on);
		} else if (FLASH_OFF.equals(mFlashMode)) {
			mFlashButton.setImageResource(R.drawable.flash_off);
		}
		mFlashButton.setOnClickListener(mFlashClick);

		mCapTv = (TextView) findViewById(R.id.cap_tip_textview);

		flash_auto_resId = R.string.cap_flash_auto;
		flash_on_resId = R.string.cap_flash_on;
		flash_off_resId = R.string.cap_flash_off;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Activity.dismissDialog throws IllegalArgumentException when that dialog was never shown;
		// the empty catch swallows it.
		try {
			if (rThread == null) {
				dismissDialog(Dialog_directly);
			}
		} catch (Exception e) {
		}

		// init() must run first, because the lines below use mCapRect, mFlashButton,
		// mShutterButton and mCapTv, which it binds.
		init();

		mNHandler = NoteEditor.mHandler;
		// With no extras, isdirectly keeps its current value; Bundle.getInt returns 0 when the key
		// is missing.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isdirectly = bundle.getInt("isdirectly");
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera_view);
		mSurfaceHolder = mSurfaceView.getHolder();
		// The frame rectangle is hidden when a capture starts, so a resumed screen shows it again.
		if (mCapRect.getVisibility() == View.INVISIBLE) {
			mCapRect.setVisibility(View.VISIBLE);
		}
		// If the surface already exists, the camera opens now; otherwise surfaceCreated opens it
		// once the callback fires.
		if (mHasSurface) {
			initCamera(mSurfaceHolder);
		} else {
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The shutter click disables the flash button, and this re-enables it.
		mFlashButton.setClickable(true);
		initBeepSound();

		// 检查SD卡是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mShutterButton.setEnabled(false);
			mCapTv.setVisibility(View.VISIBLE);
			mCapTv.setText(R.string.no_storage);
		} else if (Global.getExternalMemoryAvailableSize() / 1024 / 1024 < 1) {
			mShutterButton.setEnabled(false);
			mCapTv.setVisibility(View.VISIBLE);
			mCapTv.setText(R.string.cap_sdcard_full);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
	}

	/**
	 * Builds the beep player once from the raw resource. Any IOException while loading or
	 * preparing leaves mMediaPlayer null, so no beep plays.
	 */
	private void initBeepSound() {
		if (mPlayBeep && mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mMediaPlayer.setOnCompletionListener(mBeepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mMediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mMediaPlayer.prepare();
			} catch (IOException e) {
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Closes the driver before opening it, so the camera can be reopened on resume. Any failure
	 * shows a toast, closes the driver and ends the activity.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().closeDriver();
			CameraManager.get().openDriver(surfaceHolder);
			// An existing handler is kept; only a missing one is created.
			if (mHandler == null) {
				mHandler = new CaptureHandler(this);
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.cap_hasnot_camera, Toast.LENGTH_SHORT).show();
			CameraManager.get().closeDriver();
			finish();
		}
	}

	/**
	 * The flag stops a second initCamera when the callback repeats after onResume has already
	 * opened the camera.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Clearing the flag makes the next onResume wait for surfaceCreated.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Releases the image engine and the camera. It is called before finish on the back-key path
	 * and on each relaunch path.
	 */
	private void PrepareDestroy() {
		if (null != mImg) {
			// Once mImg is null, loadImage returns false until init creates a new engine.
			mImg.finalize();
			this.mImg = null;
		}
		if (CameraManager.get() != null) {
			CameraManager.get().stopPreview();
			CameraManager.get().closeDriver();
		}
	}

	/**
	 * The DPAD-center and camera keys start a capture like the shutter, but without the LimitCfg
	 * check or disabling the flash button. When the gate is closed, the key falls through to
	 * super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			if (iscaptrue) {
				iscaptrue = false;
				mCapRect.setVisibility(View.INVISIBLE);
				try {
					CameraManager.get().requestAutoFocused(
							mHandler.mDecodeThread.getHandler(), R.id.camera_result);
				} catch (Exception e) {
					Toast.makeText(this, R.string.cap_catch_exception, Toast.LENGTH_LONG)
							.show();
					finish();
					return ret;
				}
				return ret;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the guide overlay and saves that choice. A second back releases
			// resources, finishes, and still passes the key to super.
			if (mCapturedict_novice_guide_relativeLayout.getVisibility() == View.VISIBLE) {
				mCapturedict_novice_guide_relativeLayout
						.setVisibility(View.GONE);

				// Loads the stored settings before changing the one flag and saving.
				Setting.load();
				Setting.setNoviceGuide(false);
				Setting.save();
				return ret;
			} else {
				PrepareDestroy();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the wait message as a toast anchored at the bottom center with zero offsets.
	 */
	private void showTip() {
		Toast toast = Toast.makeText(this, getResources().getText(
				(R.string.waitting_snop_eng)), 400);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * Consumes key-up for the two capture keys so super never handles them; key-down has already
	 * started the capture.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Request code 1 is used for NoteEditor and both dictionary screens. Whatever the result,
	 * returning from them replaces this screen with a fresh ACapture in the same mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			PrepareDestroy();
			finish();
			Intent tmpIntent = new Intent(this, ACapture.class);
			Bundle tmpBundle = new Bundle();
			// Only 0, 1 and 2 are copied. For example, isdirectly 5 puts no key in the bundle, and
			// the new instance reads 0.
			if (isdirectly == 0) {
				tmpBundle.putInt("isdirectly", 0);
			} else if (isdirectly == 1) {
				tmpBundle.putInt("isdirectly", 1);
			} else if (isdirectly == 2) {
				tmpBundle.putInt("isdirectly", 2);
			}
			tmpIntent.putExtras(tmpBundle);
			startActivity(tmpIntent);
			break;
		}
	}

	/**
	 * An instance setter that writes the static flag read by iscancel().
	 */
	public void setcancel(boolean bl) {
		iscancel = bl;
	}

	public static boolean iscancel() {
		return iscancel;
	}

	/**
	 * Sets the captured frame as the preview surface's background and stores the data that run()
	 * needs. Modes 1 and 2 start the same saving run; run() chooses the target screen.
	 */
	public void handleCamera(Bitmap bitmap, String path, byte[] jpg) {
		mSurfaceView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		filename = path;
		imgbuffer = jpg;
		mbitmap = bitmap;
		// If loadImage returns false, no dialog or thread starts. The blur path reopens the gate
		// itself, but a released engine leaves iscaptrue false.
		if (loadImage(jpg)) {
			if (isdirectly == 0) {
				showDialog(Dialog_directly);
				// Run_which is set before start() in every branch, so run() never reads a stale
				// mode. With any isdirectly other than 0, 1 or 2, no thread starts.
				Run_which = Run_directly;
				rThread = new Thread(this);
				rThread.start();
			} else if (isdirectly == 1) {
				Run_which = Run_saving;
				showDialog(Dialog_saving);
				rThread = new Thread(this);
				rThread.start();
			} else if (isdirectly == 2) {
				Run_which = Run_saving;
				showDialog(Dialog_saving);
				rThread = new Thread(this);
				rThread.start();
			}
		}
	}

	/**
	 * Relaunch path for the cancel button. It closes the recognize dialog, reopens the gate,
	 * clears the cancel flag, releases resources and starts a fresh ACapture in the same mode.
	 */
	private void goCamera() {
		try {
			dismissDialog(Dialog_directly);
			removeDialog(Dialog_directly);
		} catch (Exception e) {
		}
		iscaptrue = true;
		mShutterButton.setPressed(false);
		setcancel(false);
		PrepareDestroy();
		finish();
		Intent tmpIntent = new Intent(this, ACapture.class);
		Bundle tmpBundle = new Bundle();
		if (isdirectly == 0) {
			tmpBundle.putInt("isdirectly", 0);
		} else if (isdirectly == 1) {
			tmpBundle.putInt("isdirectly", 1);
		} else if (isdirectly == 2) {
			tmpBundle.putInt("isdirectly", 2);
		}
		tmpIntent.putExtras(tmpBundle);
		startActivity(tmpIntent);
	}

	/**
	 * Body of rThread, started by handleCamera(). Run_which picks the branch: recognize and open
	 * the editor, or save the JPEG and open a dictionary screen.
	 */
	public void run() {
		switch (Run_which) {
		case Run_directly:
			OcrReader ocrr = new OcrReader();
			// Blocks rThread until recognition returns or the cancel button cancels the engine.
			ocrresult = ocrr.getocr(imgbuffer);
			// Thread.interrupted clears the flag as it reads it. After a cancel-button interrupt,
			// this branch does nothing, because goCamera has already relaunched the screen.
			if (!Thread.interrupted()) {
				// The result "*cancel*" takes the same relaunch steps as goCamera.
				if (ocrresult.equals("*cancel*")) {

					try {
						dismissDialog(Dialog_directly);
						removeDialog(Dialog_directly);
					} catch (Exception e) {
					}
					iscaptrue = true;
					mShutterButton.setPressed(false);
					setcancel(false);
					PrepareDestroy();
					finish();
					Intent tmpIntent = new Intent(this, ACapture.class);
					Bundle tmpBundle = new Bundle();
					if (isdirectly == 0) {
						tmpBundle.putInt("isdirectly", 0);
					} else if (isdirectly == 1) {
						tmpBundle.putInt("isdirectly", 1);
					} else if (isdirectly == 2) {
						tmpBundle.putInt("isdirectly", 2);
					}
					tmpIntent.putExtras(tmpBundle);
					startActivity(tmpIntent);
				} else {

					try {
						dismissDialog(Dialog_directly);
						removeDialog(Dialog_directly);
					} catch (Exception e) {
					}
					setcancel(false);
					iscaptrue = true;
					// The bitmap is posted to NoteEditor's handler before NoteEditor starts; the
					// path and recognized text travel in the extras.
					Message m = new Message();
					m.what = 1;
					m.obj = mbitmap;
					mNHandler.sendMessage(m);
					Intent tmpIntent = new Intent(this, NoteEditor.class);
					Bundle tmpBundle = new Bundle();
					tmpBundle.putString(filePath, filename);
					tmpBundle.putString("ocr_result", ocrresult);
					tmpBundle.putBoolean("cameraboolean", true);
					tmpIntent.putExtras(tmpBundle);
					startActivityForResult(tmpIntent, 1);
				}
			}
			break;
		case Run_saving:
			try {
				// Re-encodes mbitmap over the file at JPEG quality 95. Write errors are only
				// printed, and the code still goes on to scale and open the next screen.
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(filename));
				mbitmap.compress(Bitmap.CompressFormat.JPEG, 95,
						bufferedOutputStream);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reads the saved size back from the file and downscales it in place to fit 1600 wide
			// (landscape) or 1200 high (otherwise), keeping the aspect ratio. For example,
			// 2048x1536 becomes 1600x1200, and 1536x2048 becomes 900x1200.
			ImageAdapter imgAdp = new ImageAdapter();
			ImageAdapter.ImageProperty imgProperty = imgAdp.getProperty(filename);
			int width = imgProperty.mWidth;
			int height = imgProperty.mHeight;
			if (width > 1600 || height > 1200) {
				if (width > height) {
					float tmp_scale;
					tmp_scale = (float) 1600 / width;
					// A 1920x1080 image is left at its size.
					if (width == 1920 && height == 1080) {

					} else {
						imgAdp.scale(filename, filename, 1600,
								(int) (height * tmp_scale));
					}
				} else {
					float tmp_scale;
					// A square image also takes this branch: 2000x2000 becomes 1200x1200.
					tmp_scale = (float) 1200 / height;
					imgAdp.scale(filename, filename, (int) (width * tmp_scale),
							1200);
				}
			}

			try {
				dismissDialog(Dialog_saving);
				removeDialog(Dialog_saving);
			} catch (Exception e) {
			}
			iscaptrue = true;
			// ARectDict is the default, so any mode other than 2 opens it; mode 2 opens ACamDict.
			// The camera_save flag goes along with the path.
			Intent tmpIntent = new Intent(this, ARectDict.class);
			if (isdirectly == 1) {
				tmpIntent = new Intent(this, ARectDict.class);
			} else if (isdirectly == 2) {
				tmpIntent = new Intent(this, ACamDict.class);
			}
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString(filePath, filename);
			tmpBundle.putBoolean("camera_save", true);
			tmpIntent.putExtras(tmpBundle);
			startActivityForResult(tmpIntent, 1);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Starts with a ProgressDialog that the handle and limit cases replace. An unknown id
		// returns null.
		Dialog mRecogDialog = new ProgressDialog(this);
		switch (id) {
		// The recognize dialog has a cancel button wired to mLstProgressBarCancel and cannot be
		// dismissed by back, so cancel is the user's only way out.
		case Dialog_directly:
			int ntitle = R.string.gal_progressbar_recog_single_title;
			int nContent = R.string.gal_progressbar_recog_single_content;
			((ProgressDialog) mRecogDialog).setButton(getString(R.string.cancel),
					mLstProgressBarCancel);
			((ProgressDialog) mRecogDialog).setMax(100);
			((ProgressDialog) mRecogDialog).incrementProgressBy(1);
			((ProgressDialog) mRecogDialog).setTitle(ntitle); // 设置标题
			((ProgressDialog) mRecogDialog).setMessage(getResources().getString(
					nContent)); // 设置Message，显示个提示之类的东西
			((ProgressDialog) mRecogDialog).setCancelable(false);
			break;
		case Dialog_saving:
			// The saving dialog has no button and cannot be cancelled; run() dismisses it when
			// saving ends.
			int ntitle2 = R.string.file_progressbar_load_title;
			int nContent2 = R.string.file_progressbar_load_content;
			((ProgressDialog) mRecogDialog).setMax(100);
			((ProgressDialog) mRecogDialog).incrementProgressBy(1);
			((ProgressDialog) mRecogDialog).setTitle(ntitle2);
			((ProgressDialog) mRecogDialog).setMessage(getResources().getString(
					nContent2));
			((ProgressDialog) mRecogDialog).setCancelable(false);
			break;
		case Dialog_handle:
			// A plain centered dialog whose content view is capture_dialog with its message text.
			mRecogDialog = new Dialog(this);
			android.view.WindowManager.LayoutParams params = mRecogDialog
					.getWindow().getAttributes();
			params.gravity = Gravity.CENTER;
			mRecogDialog.getWindow().setAttributes(params);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mRecogDialog.setContentView(R.layout.capture_dialog);
			TextView textView = (TextView) mRecogDialog
					.findViewById(R.id.cap_dialog_textView);
			textView.setText(R.string.cap_dialog_textView);
			break;
		case DIALOG_ID_LIMIT:
			// The positive button opens ADownloadList. The negative button calls RegTip.setreg and
			// then processSingleTip with the device id from Register.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.bizcard_edit_save_limit_msg);
			builder.setPositiveButton(R.string.bizcard_edit_save_limit_btn_download,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent aDownloadList = new Intent(ACapture.this,
							ADownloadList.class);
					startActivity(aDownloadList);
				}
			});
			builder.setNegativeButton(R.string.reg_ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RegTip.setreg();
					final String mDeviceId = Register.getDeviceId();
					RegTip.processSingleTip(ACapture.this, mDeviceId);
				}
			});
			mRecogDialog = builder.create();
			break;
		default:
			mRecogDialog = null;
			break;
		}
		return mRecogDialog;
	}

	/**
	 * Opens a popup half the screen's width and height listing the three flash modes; the click is
	 * refused with a toast when CameraManager reports no flash.
	 */
	private OnClickListener mFlashClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!CameraManager.isSupportedFlash()) {
				Toast.makeText(getBaseContext(), R.string.cap_camera_flash_error, Toast.LENGTH_SHORT).show();
				return;
			}

			PopupWindow mPopupWindow = new PopupWindow(ACapture.this);
			View popup_view = getLayoutInflater().inflate(R.layout.flash_pop_up_content, null);
			mPopupWindow.setContentView(popup_view);
			mPopupWindow.setHeight(mDisplayMetrics.heightPixels / 2);
			mPopupWindow.setWidth(mDisplayMetrics.widthPixels / 2);

			int halfHeight = mDisplayMetrics.heightPixels / 2;
			int halfWidth = mDisplayMetrics.widthPixels / 2;

			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);

			ListView flash_pop_up_listview = (ListView) popup_view.findViewById(R.id.capture_flash_list);
			flash_pop_up_listview.setVerticalScrollBarEnabled(false);

			Adapter adapter = new Adapter(ACapture.this);
			flash_pop_up_listview.setAdapter(adapter);
			// Row positions 0 to 2 match Adapter's fixed order. The choice is saved, applied
			// through setCameraParameters, and then shown on the button icon.
			flash_pop_up_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						mFlashMode = FLASH_AUTO;
						break;
					case 1:
						mFlashMode = FLASH_ON;
						break;
					case 2:
						mFlashMode = FLASH_OFF;
						break;
					}

					Global.saveFlashMode(ACapture.this, mFlashMode);
					CameraManager.get().setCameraParameters();
					mPopupWindow.dismiss();

					if (FLASH_AUTO.equals(mFlashMode)) {
						mFlashButton.setImageResource(R.drawable.flash_auto);
					} else if (FLASH_ON.equals(mFlashMode)) {
						mFlashButton.setImageResource(R.drawable.flash_on);
					} else if (FLASH_OFF.equals(mFlashMode)) {
						mFlashButton.setImageResource(R.drawable.flash_off);
					}
				}
			});

			int flash_bt_top = mFlashButton.getTop();
			int flash_bt_left = mFlashButton.getLeft();
			int flash_bt_height = mFlashButton.getHeight();
			int flash_bt_width = mFlashButton.getWidth();

			// The popup's own size is subtracted from the button's center, so its right and bottom
			// edges sit at that center in getLeft/getTop coordinates. For example, left 900 and
			// width 120 on a 1080-wide display give x = 900 - 540 + 60 = 420, so the popup spans
			// 420 to 960.
			mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, flash_bt_left - halfWidth + flash_bt_width / 2, flash_bt_top - halfHeight + flash_bt_height / 2);
		}
	};

	/**
	 * Tapping the guide image closes the overlay and saves that it should not show again.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			mCapturedict_novice_guide_relativeLayout.setVisibility(View.GONE);

			Setting.load();
			Setting.setNoviceGuide(false);
			Setting.save();
		}
	};

	/**
	 * Three fixed rows (auto, on, off), each with an icon, a label and a check mark that reflects
	 * mFlashMode when the row is built. getItem and getItemId carry no data; the click listener
	 * uses the position.
	 */
	class Adapter extends BaseAdapter {
		private LayoutInflater adapterIn;
		private Context adapterCon;

		Adapter(Context context) {
			adapterCon = context;
			adapterIn = LayoutInflater.from(adapterCon);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row stores its holder as the view's tag; a recycled row reuses that holder
			// instead of looking the views up again.
			if (convertView == null) {
				convertView = adapterIn.inflate(R.layout.flash_pop_up_item, null);
				holder = new ViewHolder();
				holder.flash_icon = (ImageView) convertView.findViewById(R.id.capture_flash_list_image_mode);
				holder.flash_text = (TextView) convertView.findViewById(R.id.capture_flash_list_text_mode);
				holder.flash_check = (ImageView) convertView.findViewById(R.id.capture_flash_list_check_mode);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				// The row and its three child views take the row position as their view id.
				convertView.setId(position);
				holder.setId(position);

				switch (position) {
				case 0:
					holder.flash_icon.setImageResource(R.drawable.flash_auto);
					holder.flash_text.setText(flash_auto_resId);
					if (FLASH_AUTO.equals(mFlashMode)) {
						holder.flash_check.setImageResource(R.drawable.flash_selected);
					} else {
						holder.flash_check.setImageResource(R.drawable.flash_unselected);
					}
					break;
				case 1:
					holder.flash_icon.setImageResource(R.drawable.flash_on);
					holder.flash_text.setText(flash_on_resId);
					if (FLASH_ON.equals(mFlashMode)) {
						holder.flash_check.setImageResource(R.drawable.flash_selected);
					} else {
						holder.flash_check.setImageResource(R.drawable.flash_unselected);
					}
					break;
				case 2:
					holder.flash_icon.setImageResource(R.drawable.flash_off);
					holder.flash_text.setText(flash_off_resId);
					if (FLASH_OFF.equals(mFlashMode)) {
						holder.flash_check.setImageResource(R.drawable.flash_selected);
					} else {
						holder.flash_check.setImageResource(R.drawable.flash_unselected);
					}
					break;
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's three child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView flash_icon;
		TextView flash_text;
		ImageView flash_check;

		private void setId(int position) {
			flash_icon.setId(position);
			flash_text.setId(position);
			flash_check.setId(position);
		}
	}

	/**
	 * Rewinds the player after each beep so the prepared player can play again.
	 */
	private static class BeepListener implements OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * A tap when LimitCfg.haveSave returns false shows the limit dialog instead of capturing.
	 * Otherwise the save count is added before the gate check, so a tap during a capture still
	 * adds one.
	 */
	@Override
	public void onShutterButtonClick(ShutterButton button) {
		switch (button.getId()) {
		case R.id.shutter_button_ocr:
			if (!LimitCfg.haveSave(ACapture.this)) {
				showDialog(DIALOG_ID_LIMIT);
			} else {
				LimitCfg.addSaveCount(ACapture.this);
				if (iscaptrue) {
					mCapRect.setVisibility(View.INVISIBLE);
					iscaptrue = false;
					try {
						// Autofocus reports to the decode thread's handler with the message id
						// camera_result. The flash button stays disabled until onResume, and any
						// failure ends the activity.
						CameraManager.get().requestAutoFocused(
								mHandler.mDecodeThread.getHandler(),
								R.id.camera_result);
						mFlashButton.setClickable(false);
					} catch (Exception e) {
						finish();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onShutterButtonFocus(ShutterButton button, boolean pressed) {
	}

	/**
	 * Cancels the engine, sets the cancel flag and interrupts rThread, so run() skips its work
	 * when getocr returns. goCamera then relaunches the screen.
	 */
	private DialogInterface.OnClickListener mLstProgressBarCancel = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			OcrAdapter.cancel();
			setcancel(true);
			if (rThread != null) {
				rThread.interrupt();
			}
			goCamera();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Returns false when the image engine has been released or the image is judged blurred. In the
	 * blurred case the blur message shows, the preview is restarted and iscaptrue is reset so the
	 * user can shoot again.
	 * With blur detection off, the image is loaded only once.
	 */
	private boolean loadImage(byte[] jpgbytearray) {
		// Returns false after PrepareDestroy has released the engine.
		if (mImg == null)
			return false;

		if (Setting.isBlurDetectionOn()) {
			mImg.load(jpgbytearray);
			long nAddr = mImg.getData();
			int nWidth = mImg.getWidth();
			int nHeight = mImg.getHeight();
			int nLevel = mImg.getComponent();

			OcrEngine Engine = new OcrEngine();
			int language = Setting.getOcrLanguage();
			// The blur check reads its configuration file from the directory that Global.getSdcDir
			// returns.
			String strCfgFileName = Global.getSdcDir() + "/ScanBcr_mob.cfg";
			// If the engine fails to start or the image fails to load into it, the blur check is
			// skipped and the image is accepted.
			if (Engine.startBCR(strCfgFileName, Global.getSdcDir(), language)) {
				if (Engine.loadImageMem(nAddr, nWidth, nHeight, nLevel)) {
					if (Engine.isBlurImage()) {
						iscaptrue = true;
						mShutterButton.setPressed(false);
						// The driver is reopened and preview restarted so the user can shoot again
						// at once.
						CameraManager.get().openDriver(mSurfaceHolder);
						CameraManager.get().startPreview();
						processSingleRecognizeError();
						return false;
					}
				}
				Engine.finalize();
			}
		}
		// The result of this load decides in handleCamera whether a dialog and worker start.
		return mImg.load(jpgbytearray);
	}

	/**
	 * Tells the user the shot was too blurred, using a short toast.
	 */
	private void processSingleRecognizeError() {
		Toast.makeText(this, getResources().getString(R.string.gal_dialog_blur_pic), Toast.LENGTH_SHORT).show();
	}

}
