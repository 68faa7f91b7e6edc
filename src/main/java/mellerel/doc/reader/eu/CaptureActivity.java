/*
 * Runs a camera capture screen that performs line OCR on preview frames, which
 * CaptureActivityHandler passes to handleDecode, and then shows the recognized text and its
 * translation. onCreate checks the license, sets up the camera manager and image engine, reads the
 * saved translation direction and loads the OCR and dictionary engines for it. The camera opens
 * once the preview surface exists, and the handler is built only after the engines have loaded. A
 * frame with text goes through handleDecode twice. The first pass draws the frame and posts it
 * back as return_scan_result. The second pass beeps, shows the text, translates it and fills
 * mSegment, which the ContentList adapter and the item click listener both read by position. The
 * language toggle reloads the engines, saves the setting and clears the result views.
 */
package mellerel.doc.reader.eu;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This CaptureActivity performed OCR based on the phone camera.
 * <p>
 * When OCR is done, display the caption on the screen.
 */

public final class CaptureActivity extends ActivityDocReader implements
		SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Milliseconds, as passed to Vibrator.vibrate(long).
	 */
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Used as both the left and right channel volume on MediaPlayer's 0 to 1 scale.
	 */
	private static final float BEEP_VOLUME = 0.15f;

	/**
	 * Null until initCamera builds it, which needs mLoadFinish, and null again after onPause has
	 * quit it. handleDecode and the BACK key post to it.
	 */
	public CaptureActivityHandler mHandler;
	protected ViewfinderView mViewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide between
	 * opening the camera at once and waiting for the callback.
	 */
	private boolean mHasSurface;
	
	// The engine used to recognize docs
	private DocAdapter mDoc = null;
	
	// The engine used to translate the recognition result
	protected CamDictEngine mCamDict;
	
	private ToggleButton mTbLangDetection = null;
			// language detection button
	private MediaPlayer mMediaPlayer;

	private boolean mPlayBeep;
	private boolean mVibrate;

	// true: engines are loaded successfully
	private boolean mLoadFinish;
	
	/**
	 * Padded from the top by half the screen height, so its content sits in the lower half.
	 */
	private View mResultView;

	/**
	 * Set once a translation is on screen. The BACK key then restarts scanning instead of
	 * finishing.
	 */
	private boolean mDecodeFinish;

	/**
	 * Null means no result is pending, so initCamera lets the new handler start decoding.
	 * handleDecode sets it to "" on entry.
	 */
	private String mRecogResult;
	
	/**
	 * Raw OCR text of the last result, used as the query for the search button.
	 */
	private String mRes;
	
	/**
	 * False before a frame's first pass and true until its second pass ends, which resets it to
	 * false.
	 */
	private boolean mScanFinnish;


	private final MediaPlayer.OnCompletionListener mBeepListener = new BeepListener();

	protected boolean mOverwrite;
	
	// flag of whether recognition finishes
	protected boolean mGetResult;

	private LinearLayout mLlContent;
	private ContentList mContentList;

	/**
	 * onActivityResult restarts this activity when the web search returns.
	 */
	protected static final int REQUEST_CODE_WEBSEARCH = 0;

	/**
	 * 0 is Chinese to English and 1 is English to Chinese, as the switch cases state. It stays 0
	 * when the settings fail to load.
	 */
	private int mLanguage;
	protected ImageAdapter mImg;

	/**
	 * Translation split on blank lines. It is null when there is no result.
	 */
	private String[] mSegment;

	protected boolean mRecognizeStart;
	
	protected long mRecordingStartTime;
	
	/**
	 * Cached in onCreate before setViews and handleDecode use them.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "Creating CaptureActivity");
		super.onCreate(icicle);

		// check license
		if (!Setting.getLicense().equals(Register.calcLicense())) {
			// Runs only when the stored license differs from the computed one: it reloads the
			// settings, calls setTrialTimes and saves.
			Setting.load();
			Setting.setTrialTimes();
			Setting.save();
		}

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.capture);
		
		// Must come before setViews, which pads the result view by mScreenHeight/2.
		getScreenSize();
		
		// Order matters: setViews reads mLanguage from the settings, so initEngine must follow it
		// to load the engines for that direction.
		init();
		findViews();
		setViews();
		initEngine();
	}
	
	public void getScreenSize() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}
	
	private void init() {
		// initialize camera manager
		CameraManager.init(getApplication());

		// set up the activity handler
		mHandler = null;

		mRecogResult = null;

		mHasSurface = false;
		
		//initialize image engine
		mImg = new ImageAdapter();
		// On failure only a message box is shown and creation continues.
		if (!mImg.init(1, 90)) {
			Afx.MessageBox("Fail to init Image Engine", this, "Error", "OK");
		}
	}

	private void findViews() {
		mViewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);

		mResultView = (View)findViewById(R.id.result_view);
		
		mTbLangDetection = (ToggleButton)findViewById(R.id.set_tb_language);

		searchButton = (Button)findViewById(R.id.mng_btn_search);
	}

	private void setViews() {
		mViewfinderView.setVisibility(View.VISIBLE);

		mResultView.setVisibility(View.VISIBLE);
		// For example, an 800-pixel-tall screen gives a top padding of 400.
		mResultView.setPadding(0, mScreenHeight/2, 0, 0);

		searchButton.setVisibility(View.GONE);
		
		// read
		if (Setting.load()) {
			// Checked shows the language-0 label and unchecked the language-1 label, matching
			// mTbDetection.
			mTbLangDetection.setTextOn(getResources().getText(R.string.chs_eng));
			mTbLangDetection.setTextOff(getResources().getText(R.string.eng_chs));
			
		}
		
		if (Setting.load()) {
			// A value other than 0 or 1 leaves the toggle's checked state unchanged.
			mLanguage = Setting.getTranLanguage();
			updateTranLanguage(mLanguage);
		}

		// Sets the text explicitly, because the labels may have changed after the checked state
		// was restored.
		if (mTbLangDetection.isChecked()) {
			mTbLangDetection.setText(mTbLangDetection.getTextOn());
		} else {
			mTbLangDetection.setText(mTbLangDetection.getTextOff());
		}
		mTbLangDetection.setOnClickListener(mTbDetection);
	}

	private void initEngine() {
		initEngines(mLanguage);
	}
	
	private void updateTranLanguage(int language) {
		switch (language) {
			case 0: // Chinese to English
				mTbLangDetection.setChecked(true);
				break;
			case 1: // English to Chinese
				mTbLangDetection.setChecked(false);
				break;
		}
	}
	
	/**
	 * Called after the language toggles. It hides the result view and clears the result and list
	 * state, so the next frame starts fresh.
	 */
	public void resetTranView() {
		
		mViewfinderView.setVisibility(View.VISIBLE);

		mResultView.setVisibility(View.GONE);
		mResultView.setPadding(0, mScreenHeight/2, 0, 0);

		searchButton.setVisibility(View.GONE);
		
		mRecogResult = null;

		// The catch is needed because ContentList.finalize declares Throwable.
		try {
			if (mSegment != null) {
				if (mContentList != null) {
					mContentList.finalize();
					mContentList = null;
				}
				
				if(mLlContent.getChildCount() > 0)
				{
					mLlContent.removeAllViewsInLayout();
				}
				// handleDecode looks the layout up again before each new result.
				mLlContent = null;
				mSegment = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void updateSetting() {
		
		Setting.load();
		Setting.setTranLanguage(mLanguage);
		Setting.save();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The activity was paused but not stopped, so the surface still exists.
		// Therefore
		// surfaceCreated() won't be called, so init the camera here.
		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (mHasSurface) {
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push buffers were required for camera previews on older Android releases. Newer
			// releases ignore the type.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Builds the player only when mPlayBeep is set and no player exists yet.
		initBeepSound();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// quitSynchronously stops the preview, joins the decode thread and drops queued messages.
		// Clearing the field lets initCamera build a fresh handler on resume.
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		// Closed after the handler quits, so the decode thread is no longer running when the
		// driver goes.
		CameraManager.get().closeDriver();
	}

	/**
	 * Releases the engines, the image engine and the beep player, which onCreate() makes anew.
	 */
	@Override
	protected void onDestroy() {
		freeEngines();
		if (mCamDict != null) {
			mCamDict.finalize();
			mCamDict = null;
		}
		// mImg is always set by init in onCreate, so it is finalized without a null check.
		mImg.finalize();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns 0 on success, 1 when line OCR fails to init and 2 when translation data fails. An
	 * early return leaves mLoadFinish at its earlier value. A language other than 0 or 1 loads no
	 * engine but still sets mLoadFinish.
	 */
	private int initEngines(int language) {
		int errorCode = 1;
		
		freeEngines();
		// Runs after the old OCR engine is freed, before the new engines allocate.
		causeGc();
		
		switch (language) {
			case 0: // Chinese to English
				mDoc = new DocAdapter();
				// Takes 2 for Chinese to English and 1 for English to Chinese, the same values as
				// initTranData.
				if (!mDoc.initLineOcr(2))
					return errorCode;
				mCamDict = new CamDictEngine();
				if (!mCamDict.initTranData(2))
					return 2;
				break;
			case 1: // English to Chinese
				mDoc = new DocAdapter();
				if (!mDoc.initLineOcr(1))
					return errorCode;
				mCamDict = new CamDictEngine();
				if (!mCamDict.initTranData(1))
					return 2;
				break;
		}
		
		mLoadFinish = true;

		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			// Finishes and starts a fresh instance, so onCreate rebuilds the engines and the views
			// after a search.
			case REQUEST_CODE_WEBSEARCH:
				Intent newActivity = new Intent(this, CaptureActivity.class);
				finish();
				startActivity(newActivity);
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN: // down
			case KeyEvent.KEYCODE_DPAD_UP: // up
			case KeyEvent.KEYCODE_DPAD_LEFT: // left
			case KeyEvent.KEYCODE_DPAD_RIGHT: // right
				// The arrow keys only clear focusability and report the event handled, so focus
				// does not move among the toggle, the search button and the viewfinder.
				mTbLangDetection.setFocusable(false);
				searchButton.setFocusable(false);
				mViewfinderView.setFocusable(false);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER: // center
			case KeyEvent.KEYCODE_CAMERA: // camera key
				// auto focus
				CameraManager.get().requestautoFocus();
				break;
			case KeyEvent.KEYCODE_BACK:
				// back
				if (mDecodeFinish) {
					mHandler.sendEmptyMessage(R.id.restart_preview);
					mDecodeFinish = false;
				} else {
					finish();
				}
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}

		return handled;
	}

	private void causeGc() {
		// Suggests a collection, then waits 100 ms. An interruption is only logged.
		System.gc();

		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			Log.e("InterruptedException", e.getMessage());
		}
	}

	private void freeEngines() {
		if (!(mDoc == null)) {
			mDoc.freeLineOcr();
			mDoc.finalize();
			mDoc = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores a repeated callback so the camera is opened once per surface.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will register the callback again and wait for a new surface.
		mHasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Runs OCR on a scanned frame, then shows the recognition result and its
	 * translation.
	 * 
	 * @param rect
	 *            The scanned area.
	 * @param scanBitmap
	 *            The bitmap of the scanned camera data.
	 * @param pYData
	 *            The handle of the camera's Y data.
	 */
	public void handleDecode(Rect rect, Bitmap scanBitmap, long pYData) {
		int width = scanBitmap.getWidth();
		int height = scanBitmap.getHeight();
		// Non-null marks a result in progress, so a handler rebuilt in initCamera will not start
		// decoding on its own.
		mRecogResult = "";
		
		Rect sourcerect = null;
		// English to Chinese passes a rect whose left equals its right and whose top equals its
		// bottom. For example, 480x800 gives (240, 200, 240, 200). Chinese to English passes null.
		if(mLanguage == 1)
		{
			sourcerect = new Rect(mScreenWidth/2, mScreenHeight/4, mScreenWidth/2, mScreenHeight/4);
		}
		// Besides the text, the call leaves the word bounds in mDoc.rect, which is read next.
		String res = mDoc.doImageOcr(pYData,width,height,rect,sourcerect,1);

		// draw the rect of the recognition result
		Rect wordRect = mDoc.rect;
		// draw rect appearance
		if (wordRect != null) {
			// The word bounds are relative to the scan rect, so they are shifted by its left and
			// top. A rect at (100, 50) with word bounds (10, 5, 60, 25) draws at (110, 55, 160,
			// 75).
			Rect outRect = new Rect((rect.left + wordRect.left),
					(rect.top + wordRect.top), (rect.left + wordRect.right),
					(rect.top + wordRect.bottom));
			mViewfinderView.drawResultRect(outRect);
		} else {
			mViewfinderView.drawResultRect(rect);
		}


		// notify the result was delivered successfully
		if (res != null && res.length() > 0) {
			mGetResult = true;
			// First pass: posts the same rect, Y data and bitmap back as return_scan_result. The
			// handler then calls this method again with mScanFinnish true. SCAN_BITMAP matches the
			// "scan_bitmap" key the handler reads.
			if (!mScanFinnish) {
				mViewfinderView.drawResultBitmap(scanBitmap);
				mScanFinnish = true;

				Message message = Message.obtain(mHandler,
						R.id.return_scan_result, rect);
				Bundle bundle = new Bundle();
				bundle.putLong(DecodeThread.Y_DATA, pYData);
				bundle.putParcelable(SCAN_BITMAP, scanBitmap);
				message.setData(bundle);
				message.sendToTarget();
			} else {

				// do translation
				// vibrator and beep
				playBeepSoundAndVibrate();

				// clear last bitmap
				clearLastBitmap(scanBitmap);
				drawViewfinder();

				mViewfinderView.setVisibility(View.VISIBLE);

				mTbLangDetection.setVisibility(View.VISIBLE);
				mResultView.setVisibility(View.VISIBLE);
				
				searchButton.setVisibility(View.VISIBLE);

				// Looked up again because resetTranView nulls the field.
				mLlContent = (LinearLayout)findViewById(R.id.contents_view);

				TextView strTextView = (TextView)findViewById(R.id.contents_strtext_view);

				String str = res;
				mRes = str;

				SpannableStringBuilder style = new SpannableStringBuilder(str);
				// Appends a newline after the text before showing it.
				style.append("\n");
				
				strTextView.setText(style);

				// translate the recognition result or not
				switch (mLanguage) {
					case 0: // Chinese to English
						StringBuffer transbuf = new StringBuffer();
						String transres = MicrosoftNetTranslator.translation(mLanguage, str);
						// The code treats "*net*" and "*null*" as markers. "*net*" is kept as the
						// segment, while "*null*" appends nothing and leaves the result empty.
						if(transres.equals("*net*"))
						{
							transbuf.append("*net*");							
						}
						if(!transres.equals("*null*") && !transres.equals("*net*"))
						{
							transbuf.append(transres);
						}
						// For example, "a\n\nb" gives ["a", "b"]. An empty buffer gives [""].
						mSegment = transbuf.toString().split("\n\n");
						break;
					case 1: // English to Chinese
						StringBuffer buf = new StringBuffer();
						// Repeated spaces produce empty words, which the loop skips.
						String[] words = str.split(" ");
						for (int j = 0; j < words.length; j++) {
							if (words[j] == null || words[j].length() <= 0) {
								continue;
							}
							String strBuf =  MicrosoftNetTranslator.translation(mLanguage, words[j]);
							if(strBuf.equals("*net*"))
							{
								buf.append("*net*");
								buf.append("\n\n");
							}
							if(!strBuf.equals("*null*") && !strBuf.equals("*net*"))
							{
								// Each segment has the form "[word]translation". ContentList and
								// the item click listener find the word between index 1 and the
								// last ']'.
								buf.append("[");
								buf.append(words[j]);
								buf.append("]");
								buf.append(MicrosoftNetTranslator.translation(mLanguage, words[j]));
								buf.append("\n\n");
							}
						}
						// For example, "hello world" with translations t1 and t2 builds
						// "[hello]t1\n\n[world]t2\n\n", which splits into ["[hello]t1",
						// "[world]t2"], because split drops trailing empty strings.
						mSegment = buf.toString().split("\n\n");
						break;
				}
				
				/**
				 * The OCR result can't be translated while the system returns as follows:
				 * No Translation Result!
				 * Translation server is temporarily unavailable!
				 */
				if (mSegment[0].equals("")) {
					// The first segment is empty when nothing was appended, since splitting ""
					// yields [""]. The two-line message then replaces it, and its trailing blank
					// line is dropped by split.
					mSegment = null;
					
					StringBuffer errorbuf = new StringBuffer();
					errorbuf.append("No Translation Result!");
					errorbuf.append("\n\n");
					errorbuf.append("Translation server is temporarily unavailable!");
					errorbuf.append("\n\n");					
					mSegment = errorbuf.toString().split("\n\n");
				}
				/**
				 * invalid network at first!
				 */
				else if (mSegment[0].equals("*net*"))
				{
					mSegment = null;
					
					StringBuffer errorbuf = new StringBuffer();
					errorbuf.append("No Translation Result!");
					errorbuf.append("\n\n");
					errorbuf.append("Error: invalid network!");
					errorbuf.append("\n\n");
					
					mSegment = errorbuf.toString().split("\n\n");
				}

				// display the translation result
				if (mSegment != null) {
					// show translation result
					mContentList = new ContentList(getApplication());
					
					// Removes any earlier list before the new ContentList is added.
					if(mLlContent.getChildCount() > 0)
					{
						mLlContent.removeAllViewsInLayout();
					}
					// A divider height of 0 removes the gaps between rows.
					mContentList.setDividerHeight(0);
					mLlContent.addView(mContentList);
					mContentList.setOnItemClickListener(mLstContentList);
					mContentList.setClickable(true);
				}
				
				// Built for each result. It searches for the whole OCR text kept in mRes, not a
				// single word.
				View.OnClickListener mLstView = new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
						intent.putExtra(SearchManager.QUERY, mRes);
						startActivityForResult(intent, REQUEST_CODE_WEBSEARCH);	
					}
				};
				searchButton.setOnClickListener(mLstView);
			
				// mDecodeFinish makes BACK restart scanning. mScanFinnish false readies the next
				// frame for its first pass.
				mDecodeFinish = true;
				mScanFinnish = false;
				mRecognizeStart = true;
			}
		} else {
			// Without text, mGetResult is false, so the frame is recycled and scanning restarts at
			// once below.
			mGetResult = false;
		}

		// A result restarts scanning 500 ms after its second pass, so one result asks for one new
		// frame. No result recycles the bitmap and restarts at once.
		if (mGetResult) {
			if (!mScanFinnish) {
				mHandler.sendEmptyMessageDelayed(R.id.restart_preview, 500L);
			}
		} else {
			clearLastBitmap(scanBitmap);
			Toast.makeText(this,	getResources().getText(R.string.no_result_eng), 200).show();
			mHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	/** Bundle key of the scanned bitmap. */
	protected final String SCAN_BITMAP = "scan_bitmap";

	/**
	 * Clear last bitmap
	 * 
	 * @param bitmap
	 *            scan image
	 */
	public void clearLastBitmap(Bitmap bitmap) {
		// Recycling frees the pixel memory. The bitmap cannot be drawn afterwards.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Set beep sound and vibrate
	 */
	private void playBeepSoundAndVibrate() {
		// Skips silently when the player failed to build in initBeepSound.
		if (mPlayBeep && mMediaPlayer != null) {
			mMediaPlayer.start();
		}

		if (mVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the next start() replay the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * Set beep sound
	 */
	private void initBeepSound() {
		// The player is kept across resumes and released only in onDestroy.
		if (mPlayBeep && mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mMediaPlayer.setOnCompletionListener(mBeepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				// Offset and length select the raw resource within the file descriptor. On
				// IOException the player is dropped and beeps are skipped.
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
	 * Initialize camera handler
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);

			// Creating the mHandler starts the preview, which can also throw a
			// RuntimeException.
			if (mHandler == null && mLoadFinish) {
				// True only when no result is pending, so the new handler requests a frame right
				// away.
				boolean restartPreviewAndDecode = true;
				if (mRecogResult != null) {
					restartPreviewAndDecode = false;
				}
				mHandler = new CaptureActivityHandler(this, restartPreviewAndDecode);
			}
		} catch (Exception e) {
			// show error system message when there is no camera
			Toast.makeText(this, R.string.cap_hasnot_camera, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Reset the status of results for searching.
	 */
	public void resetStatusView() {

		// Drops mSegment only after a result was obtained.
		if (mGetResult) {
			if (mSegment != null) {
				if (mLlContent != null) {
					mLlContent.getChildCount();
				}
				mSegment = null;
			}
		}
	}

	/**
	 * refresh viewfinder
	 */
	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}

	/**
	 * A list whose adapter rebuilds its rows from mSegment each time it is queried, and styles the
	 * bracketed word in each row.
	 */
	private class ContentList extends ListView {

		private Context mContext = null;
		private LayoutInflater mInflater;
		private SlowAdapter mAdapter = null;
		private ArrayList<String> mList = null;
		private TextView mText;

		public ContentList(Context context) {
			super(context);

			mContext = context;
			mAdapter = new SlowAdapter(mContext);
			
			setAdapter(this.mAdapter);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();

			// Empties mList, then detaches the adapter so the list holds no rows.
			safeReleaseList(mList);
			if (mAdapter != null) {
				mText = null;
				setAdapter(null);
				mAdapter = null;
			}
		}

		private void safeReleaseList(ArrayList<?> list) {
			if (list == null)
				return;
			if (!list.isEmpty()) {
				list.clear();
			}
		}

		private class SlowAdapter extends BaseAdapter {
			public SlowAdapter(Context context) {
				if (mInflater != null) {
					mInflater = null;
				}
				mInflater = (LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			}

			/**
			 * Rebuilds mList from mSegment on every call and skips empty segments. Count, item and
			 * view therefore always reflect the current mSegment.
			 */
			private ArrayList<String> getArrayList() {

				mList = new ArrayList<String>();

				if (mSegment != null && mSegment.length > 0) {
					for (int i = 0; i < mSegment.length; i++) {
						if (mSegment[i].length() > 0) {
							mList.add(mSegment[i]);
						}
					}
				}

				return mList;
			}

			public int getCount() {
				int count = 0;
				if (getArrayList().size() > 0) {
					count = getArrayList().size();
				} else {
					count = 0;
				}

				return count;
			}

			public Object getItem(int position) {
				return getArrayList().get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				// Inflates a new row on every call and does not reuse convertView.
				View view = mInflater.inflate(R.layout.listitem2, null);

				mText = (TextView)view.findViewById(R.id.contents_strtext_view);
				mText.setTextSize(18);

				view.setTag(mText);

				// The item click listener reads this id to index mSegment.
				view.setId(position);
				mText.setId(position);

				String r = getArrayList().get(position);

				// the font style
				SpannableStringBuilder style = new SpannableStringBuilder(r);
				if (r.length() > 0) {
					// Italic and underline run from index 1 up to the last ']'. For "[hello]t1"
					// that is 1 to 6, covering "hello".
					if (r.lastIndexOf("]") != -1) {
						style.setSpan(new StyleSpan(Typeface.ITALIC), 1,
								r.lastIndexOf("]"),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(new UnderlineSpan(), 1,
								r.lastIndexOf("]"),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				mText.setText(style);

				return view;
			}
		}
	}

    private Button searchButton;

	/**
	 * Checked selects language 0 and unchecked selects language 1. Each click reloads the engines,
	 * saves the choice and clears the result view.
	 */
	private View.OnClickListener mTbDetection = new View.OnClickListener() {
		public void onClick(View _v) {

			if (mTbLangDetection.isChecked()) {
				mTbLangDetection.setText(mTbLangDetection.getTextOn());
				mLanguage = 0;
				initEngines(mLanguage);
			} else {
				mTbLangDetection.setText(mTbLangDetection.getTextOff());
				mLanguage = 1;
				initEngines(mLanguage);
			}

			updateSetting();
			resetTranView();
		}
	};

	private AdapterView.OnItemClickListener mLstContentList = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			// The view id is the row position set in getView.
			int id = view.getId();
			String str = mSegment[id];
			if (str.length() > 0) {
				if (str.lastIndexOf("]") != -1) {
					// Takes the word between '[' and the last ']', so "[hello]t1" searches
					// "hello". Segments without ']', such as Chinese to English output, start no
					// search.
					String r = str.substring(1, str.lastIndexOf("]"));

					Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
					intent.putExtra(SearchManager.QUERY, r);
					startActivityForResult(intent, REQUEST_CODE_WEBSEARCH);
				}
			}
		}
	};
}
