/*
 * Shows a loaded or captured picture, lets the user drag a selection over it, recognizes the text
 * inside the selection and shows a translation as a list under the picture. onCreate builds the
 * views, the language dialog and the image engine, then loads the picture; the OCR and dictionary
 * engines are built lazily on first resume, first selection or a source language change. A
 * finished selection in the editor reaches mNotify, which scales the rectangle into image pixels
 * and posts it to mHandler; handleDecode then runs line OCR, draws the found box and passes the
 * text to translation, whose background task fills mSegment for ContentList. Source and target
 * languages and the word/sentence mode live in Setting and are reloaded and saved around each
 * change. Each OCR result is saved one step late through handle, which onDestroy calls once more
 * to store the last one.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.Helper.Util;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State lives in fields shared by UI callbacks, the Handler and the background translation task,
 * so mSegment and mLanguage are read from more than one thread.
 */
public class ACamDict extends ActivityDocReader {


	/**
	 * Target language names; the spinner position is the stored target index, with 0 English and 1
	 * the entry the source listener picks when the source is English.
	 */
	protected static final String[] mStrings_eng = { "English", "Chinese Simplified", "Chinese Tradition", "French ", "German", "Italian", "Spanish", "Portuguese", "Russian", "Japanese", "Korean" };
	/**
	 * Source language names; index 0 selects line-dictionary mode 1 and hides the word/sentence
	 * spinner, any other index selects mode 3.
	 */
	protected static final String[] mSource_eng = { "English", "French", "German", "Italian", "Spainish", "Portuguese", "Swedish", "Danish", "Finnish", "Norwegian", "Dutch" };
	/**
	 * Position 0 stores mTransType true (translate each word), position 1 stores false (translate
	 * the whole text).
	 */
	protected static final String[] mWordDir_eng = { "by words", "by sentence" };
	/**
	 * Marks a language index not yet read from Setting.
	 */
	private static final int LANGUAGE_NULL = -1;
	private ArrayAdapter<String> adaptersourlan;
	private ArrayAdapter<String> adapterlan;
	private ArrayAdapter<String> adapterdir;
	/**
	 * Latest raw OCR text from doImageLineOcr; the edit menu passes it to NoteEditor.
	 */
	private String res;
	private int mLanguage = LANGUAGE_NULL;
	private int mSourLanguage = LANGUAGE_NULL;
	private Button mButtonLan = null;
	private Spinner mSpinnerLan = null;
	private Spinner mSpinnersourLan = null;
	private Spinner mSpinnerWordDir = null;
	private ImageButton mIbMove = null;
	private BitmapEditorLineDict mImgEditor = null;
	private ScrollFrameCamdict mFrame = null;
	private DocAdapter mDoc = null;
	private CamDictEngine mCamDict = null;
	/**
	 * Translation lines shown in the list, split at blank lines; null while no result is shown,
	 * which clearRecogResult uses as its cue.
	 */
	private String[] mSegment = null;
	/**
	 * Cleaned OCR text used as the web search query.
	 */
	private String mRes = null;
	/**
	 * Set once a translation has been laid out, so the back key resets the view instead of
	 * leaving.
	 */
	private boolean mDecodeFinish = false;
	/**
	 * True once the engines were built for this activity, so they are not rebuilt on every
	 * selection; onDestroy resets it.
	 */
	private boolean mLoadFinish = false;
	public boolean mIsMove = false;
	/**
	 * True while the result list is visible; the hide button flips it.
	 */
	public boolean mHide = true;
	private LinearLayout mLlContent = null;
	private ContentList mContentList = null;
	private LinearLayout mLlStrView = null;
	AlertDialog myDialog;
	private Button searchButton;
	private Button hideButton;
	private boolean mCameraBoolean = false;
	private View mZoomView;
	private ImageButton mZoomIn;
	private ImageButton mZoomOut;
	/**
	 * Image data value from the image engine; zero means no image data and stops recognition.
	 */
	private long mYData = 0;
	private String mFilePath;
	/**
	 * Optional path of the original picture; when set, the edit menu uses it instead of mFilePath.
	 */
	private String mSrcFilePath;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	protected static final int REQUEST_CODE_WEBSEARCH = 0;
	protected static final String BARCODE_BITMAP = "barcode_bitmap";
	/**
	 * Editor-to-image scale factors captured at each mouse-up; getRect multiplies by them and
	 * handleDecode divides by them.
	 */
	private float mRatioX;
	private float mRatioY;
	private CharSequence sharetitle = "";
	/**
	 * Result waiting to be saved; handle stores it and then replaces it with the new res, so
	 * saving runs one recognition behind.
	 */
	private String lastRes;
	/**
	 * Text last shown in the result panel, used as the share text.
	 */
	private String ocr_edit = "";
	private boolean isedit = false;
	/**
	 * When true, OCR text is saved against mFilePath; otherwise against mSrcFilePath.
	 */
	private boolean mCameraSave = false;
	/**
	 * Scaled selection passed to line OCR; it is refreshed only when the target language is not
	 * English, otherwise the last value or null stays.
	 */
	private Rect sourcerect ;
	public boolean tmp_net = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the stored license does not equal the computed one, the trial counter is updated and
		// saved.
		if (!Setting.getLicense().equals(Register.calcLicense())) {
			Setting.load();
			Setting.setTrialTimes();
			Setting.save();
		}

		Setting.load();
		Setting.save();

		setContentView(R.layout.camdict);

		// Screen size must be read before setViews, which pads the result panel by half the screen
		// height; initViews must precede setViews, whose language dialog holds the spinners
		// created there, and init must precede updateImage, since loadImage returns false while
		// the image engine is null.
		getScreenSize();

		// initialize views with controls.
		initViews();

		// set views.
		setViews();

		// init variables.
		init();

		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// them.
		Bundle bundle = getIntent().getExtras();
		mFilePath = bundle.getString("file_path");
		// The edit menu falls back to file_path when src_path is absent.
		mSrcFilePath = bundle.getString("src_path");
		mCameraBoolean = bundle.getBoolean("cameraboolean");
		mCameraSave = bundle.getBoolean("camera_save");
		updateImage(mFilePath);
		// When launched from the camera, the camera driver is closed after the picture is loaded.
		if (mCameraBoolean) {
			CameraManager.get().closeDriver();
		}

		// The tip is shown only when the settings load and the stored tip flag is true.
		if (Setting.load() && Setting.ismCamDictTipOn()) {
			processSingleTip(); // Camera tip window
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the NoteEditor started from the edit menu; its edited text replaces
		// lastRes and is translated again, so handle later saves the edited version.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					isedit = true;
					lastRes = data.getStringExtra("result");
					translation(lastRes);
				}
				break;
			default:
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_edit_eng).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_share_eng).setIcon(android.R.drawable.ic_menu_share);
		sharetitle = "Send to";
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				Intent noteintent = new Intent(ACamDict.this, NoteEditor.class);
				Bundle bundle = new Bundle();
				// The original picture path is preferred when one was given.
				if (mSrcFilePath == null) {
					bundle.putString("file_path", mFilePath);
				} else {
					bundle.putString("file_path", mSrcFilePath);
				}
				bundle.putString("ocr_result", res);
				bundle.putBoolean("ACamDic", true);
				noteintent.putExtras(bundle);
				// Request code 1 routes the edited text back through onActivityResult.
				startActivityForResult(noteintent, 1);
				break;
			case 2:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The share text is built by NoteEditor from the shown OCR text and the current
				// translation lines.
				String shareText = NoteEditor.init(ocr_edit, mSegment);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				try {
					Intent chooser = Intent.createChooser(sendIntent, sharetitle);
					startActivity(chooser);
				} catch (ActivityNotFoundException ex) {

				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	public void getScreenSize() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Deprecated Display getters giving the default display size in pixels.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

	}

	private void processSingleTip() {
		showSimpleDialog(R.string.pic_dialog_tip, R.string.choose_word_cam_eng, R.string.choose_wordps_cam_eng, R.string.dont_show_again_eng);
	}

	/**
	 * Builds the first-use tip dialog; ticking the box stores the tip as off and unticking turns
	 * it back on, each saved at once.
	 */
	private void showSimpleDialog(int aResidTitle, int aResidText, int aResidPsText, int aResidCheckbox) {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(aResidText);
		tv.setTextSize(15);
		linearLayout.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tvps = new TextView(this);
		tvps.setGravity(Gravity.LEFT);
		tvps.setPadding(5, 5, 5, 5);
		tvps.setText(aResidPsText);
		tvps.setTextSize(15);
		linearLayout.addView(tvps, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		final CheckBox cb = new CheckBox(this);
		cb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		cb.setText(aResidCheckbox);
		OnClickListener mLstCheck = new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cb.isChecked()) {
					Setting.load();
					Setting.setmCamDictTipOn(false);
					Setting.save();
				} else {
					Setting.load();
					Setting.setmCamDictTipOn(true);
					Setting.save();
				}
			}
		};
		cb.setOnClickListener(mLstCheck);
		linearLayout.addView(cb, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		myDialog = TipdialogCreate(aResidTitle);
		myDialog.setView(linearLayout);
		myDialog.show();
	}

	/**
	 * The OK button only dismisses the dialog.
	 */
	private AlertDialog TipdialogCreate(int ResidTitle) {
		return new AlertDialog.Builder(this).setTitle(ResidTitle).
				setPositiveButton(getOkId(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).
				create();
	}

	private int getOkId() {
		return R.string.ok;
	}

	private AlertDialog alert;

	private void processLanalert() {
		showLanDialog(R.string.language_choose_title, R.string.language_choose_source, R.string.language_choose_target);
	}

	/**
	 * Builds, but does not show, the language dialog from the two spinners made in initViews;
	 * mLsnLanguage shows it when the language button is tapped.
	 */
	private void showLanDialog(int aResidTitle, int aResidSource, int aResidTarget) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout linearLayoutSourceLan = new LinearLayout(this);
		linearLayoutSourceLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutSourceLan.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tvsource = new TextView(this);
		tvsource.setGravity(Gravity.CENTER);
		tvsource.setPadding(0, 0, 10, 0);
		tvsource.setText(aResidSource);
		tvsource.setTextSize(18);
		tvsource.setTextColor(Color.WHITE);
		linearLayoutSourceLan.addView(tvsource, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutSourceLan.addView(mSpinnersourLan, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutSourceLan.setPadding(10, 10, 10, 10);

		LinearLayout linearLayoutTargetLan = new LinearLayout(this);
		linearLayoutTargetLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutTargetLan.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tvtatget = new TextView(this);
		tvtatget.setGravity(Gravity.CENTER);
		tvtatget.setPadding(0, 0, 10, 0);
		tvtatget.setText(aResidTarget);
		tvtatget.setTextSize(18);
		tvtatget.setTextColor(Color.WHITE);
		linearLayoutTargetLan.addView(tvtatget, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutTargetLan.addView(mSpinnerLan, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutTargetLan.setPadding(10, 0, 10, 10);

		linearLayout.addView(linearLayoutSourceLan, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutTargetLan, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		alert = LandialogCreate(aResidTitle);
		alert.setView(linearLayout);
	}

	private AlertDialog LandialogCreate(int ResidTitle) {
		return new AlertDialog.Builder(this).setTitle(ResidTitle).
				setPositiveButton(getOkId(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).
				create();
	}

	// Returns the contents of the file in a byte array.
	public static byte[] getBytesFromFile(File file) throws IOException {
		// Reads the whole file into memory; files longer than Integer.MAX_VALUE bytes are refused
		// before the array is allocated.
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			// File is too large
			throw new IOException("File is to large " + file.getName());
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked, so reading loops until the array is full or read
		// returns -1; a 10-byte file read as 4 then 6 ends with offset 10.
		while ((offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	private ImageAdapter mImg;

	/**
	 * Creates the image engine with arguments 1 and 90; a failure only shows a message box and the
	 * activity continues.
	 */
	private void init() {
		mImg = new ImageAdapter();
		if (!mImg.init(1, 90)) {
			Afx.MessageBox("Fail to init Image Engine", this, "Error", "OK");
		}
	}

	/**
	 * The editor loads the file only if the image engine loaded it first; when the engine fails
	 * nothing is shown and the activity stays open, while an editor failure shows a toast and
	 * closes the activity.
	 */
	private void updateImage(String filepath) {

		if (loadImage(filepath)) {
			if (!mImgEditor.load(filepath)) {
				showToast(R.string.pic_problem);
				finish();
			}
		}
	}

	private boolean loadImage(String filepath) {
		return mImg != null ? mImg.load(filepath) : false;
	}

	private void initViews() {
		mFrame = (ScrollFrameCamdict) findViewById(R.id.cap_frame);
		mButtonLan = (Button) findViewById(R.id.cap_language);
		// The language spinners are not in the layout; they are created here and placed in the
		// language dialog by showLanDialog.
		mSpinnerLan = new Spinner(this);
		mSpinnersourLan = new Spinner(this);
		mSpinnerWordDir = (Spinner) findViewById(R.id.set_tb_worddir);
		mIbMove = (ImageButton) findViewById(R.id.set_ismove);
		mZoomView = findViewById(R.id.zoom_view);
		mZoomIn = (ImageButton) findViewById(R.id.cap_ib_zoom_in);
		mZoomOut = (ImageButton) findViewById(R.id.cap_ib_zoom_out);
		mImgEditor = (BitmapEditorLineDict) findViewById(R.id.cap_iv_image);
		searchButton = (Button) findViewById(R.id.mng_btn_search);
		hideButton = (Button) findViewById(R.id.cap_btn_hide);
		mImgEditor.setNotify(mNotify);
		mLlStrView = (LinearLayout) findViewById(R.id.ll_strtext_view);

	}

	/**
	 * Requests a collection and waits 100 ms; used before engines are built and after the editor
	 * bitmap is released.
	 */
	private void causeGc() {
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.e("InterruptedException", e.getMessage());
		}
	}

	private void setViews() {

		// Must run after initViews, since the dialog adds the spinners created there.
		processLanalert();
		mZoomView.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.GONE);
		hideButton.setVisibility(View.GONE);
		mLlStrView.setVisibility(View.GONE);
		// The result panel starts with its top padding at half the screen height, e.g. 400 px on
		// an 800 px tall screen.
		mLlStrView.setPadding(3, (mScreenHeight) / 2, 3, 0);

		// Adapters and button texts are created only when the settings load.
		if (Setting.load()) {
			adaptersourlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSource_eng);
			adapterlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings_eng);
			adapterdir = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mWordDir_eng);
			searchButton.setText(R.string.mng_btn_search);
			hideButton.setText(R.string.cap_btn_hide_eng);
		}
		mImgEditor.setNotify(mNotify);
		mIbMove.setOnClickListener(mlsMove);
		mZoomIn.setOnClickListener(mLsZoomIn);
		mZoomOut.setOnClickListener(mLsZoomOut);

		adapterlan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLan.setAdapter(adapterlan);
		if (Setting.load()) {
			mLanguage = Setting.getTranLanguage();
			mSpinnerLan.setSelection(mLanguage);
		}
		mSpinnerLan.setOnItemSelectedListener(mLsnTagetItemSelected);

		adaptersourlan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnersourLan.setAdapter(adaptersourlan);
		if (Setting.load()) {
			// The saved source index becomes the spinner selection, and an English source needs no
			// word/sentence choice, so that spinner is hidden.
			mSourLanguage = Setting.getSourceLanguage();
			mSpinnersourLan.setSelection(mSourLanguage);
			// source language 0 is English
			if (mSourLanguage == 0) {
				mSpinnerWordDir.setVisibility(View.INVISIBLE);
			}
		}
		mSpinnersourLan.setOnItemSelectedListener(mLsnSourceItemSelected);

		adapterdir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerWordDir.setAdapter(adapterdir);
		// mTransType true maps to position 0 (by words) and false to 1 (by sentence), mirroring
		// mLsnTbDetectionSelected.
		if (Setting.ismTransType()) {
			mSpinnerWordDir.setSelection(0);
		} else {
			mSpinnerWordDir.setSelection(1);
		}
		mSpinnerWordDir.setOnItemSelectedListener(mLsnTbDetectionSelected);

		// The button shows source and target names, e.g. English->Chinese Simplified for indices 0
		// and 1.
		mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->" + mSpinnerLan.getItemAtPosition(mLanguage).toString());
		mButtonLan.setOnClickListener(mLsnLanguage);
	}

	private OnClickListener mLsnLanguage = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The dialog built in setViews is reused on every tap.
			alert.show();

		}
	};
	private OnClickListener mLsZoomIn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mImgEditor.zoomIn();
			updateFrame();
		}
	};

	private OnClickListener mLsZoomOut = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mFrame.scrollTo(0, 0);
			mImgEditor.zoomOut();
			updateFrame();
		}
	};

	private OnClickListener mlsMove = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Move mode is toggled on the frame and the editor together, and the icon shows the
			// current mode; mIsMove is the one flag both follow.
			if (mIsMove) {
				mFrame.IsMove(false);
				mImgEditor.IsMove(false);
				mIbMove.setImageResource(R.drawable.move);
				mIsMove = false;
			} else {
				mFrame.IsMove(true);
				mImgEditor.IsMove(true);
				mIbMove.setImageResource(R.drawable.move_down);
				mIsMove = true;
			}
		}
	};

	private OnItemSelectedListener mLsnTagetItemSelected = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Every target change is written to Setting at once.
			mLanguage = position;
			mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->" + mSpinnerLan.getItemAtPosition(mLanguage).toString());
			updateSetting();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener mLsnSourceItemSelected = new OnItemSelectedListener() {

		// A new source forces the target: an English source picks target 1 and any other source
		// picks target 0, e.g. choosing French shows French->English; engines are then rebuilt for
		// the new source and both indices saved.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mSourLanguage = position;
			if (mSourLanguage == 0) {
				mLanguage = 1;
				mSpinnerLan.setSelection(mLanguage);
				mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->" + mSpinnerLan.getItemAtPosition(mLanguage).toString());
			} else {
				mLanguage = 0;
				mSpinnerLan.setSelection(mLanguage);
				mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->" + mSpinnerLan.getItemAtPosition(mLanguage).toString());
			}
			initEngines(mSourLanguage);
			updateSetting();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener mLsnTbDetectionSelected = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 1 (by sentence) stores false and position 0 (by words) stores true;
			// translation reads this flag only for non-English targets.
			if (position == 1) {
				Setting.load();
				Setting.setmTransType(false);
				Setting.save();
			} else {
				Setting.load();
				Setting.setmTransType(true);
				Setting.save();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Forces both the editor and its scroll frame to measure and redraw after a zoom changes the
	 * image size.
	 */
	private void updateFrame() {

		mImgEditor.forceLayout();
		mImgEditor.postInvalidate();
		mFrame.postInvalidate();
		mFrame.forceLayout();
		mImgEditor.requestLayout();
		mFrame.requestLayout();
	}

	/**
	 * Both indices are written together after a reload, so each change persists the current pair.
	 */
	private void updateSetting() {
		Setting.load();
		Setting.setSourceLanguage(mSourLanguage);
		Setting.setTranLanguage(mLanguage);
		Setting.save();
	}

	/**
	 * Called by the editor when a selection ends; it turns the selection into image pixels and
	 * posts it to mHandler, and each path that does not post calls IsResult(true) so the editor
	 * accepts touches again.
	 */
	private BitmapEditorLineDict.INotify mNotify = new BitmapEditorLineDict.INotify() {
		@Override
		public void mouseUpNotify() {

			Toast.makeText(ACamDict.this, getResources().getText(R.string.waitting_tip_eng), 1000).show();
			mYData = mImg.getData();

			// No recognition is attempted without image data or a selection, and the engines are
			// not loaded in that case; the editor then takes touches again.
			if (mYData == 0 || mImgEditor.getSelectRectangle() == null) {
				mImgEditor.IsResult(true);
				return;
			}

			// Engines are built lazily on the first selection if onResume has not done it.
			if (!mLoadFinish) {
				initEngine();

				mLoadFinish = true;
			}

			long ydata = mYData;
			int width = mImg.getWidth();
			int height = mImg.getHeight();
			// Ratios are captured before getRect uses them and kept for handleDecode to map the
			// result back.
			mRatioX = mImgEditor.getRatioX();
			mRatioY = mImgEditor.getRatioY();

			// If the engine cannot take the image data, no message is sent and the editor is
			// released for another selection.
			if (mCamDict.loadImageMem(ydata, width, height)) {
				// The selection is scaled to image pixels, e.g. (50,20,150,60) with both ratios 2
				// becomes (100,40,300,120), then CamDictEngine turns it into the area to
				// recognize.
				Rect inRect = mCamDict.getOutRect(getRect(mImgEditor.getSelectRectangle()));
				// For a non-English target the plain scaled selection is also kept for line OCR.
				if (mLanguage != 0) {
					sourcerect = getRect(mImgEditor.getSelectRectangle());
				}
				// The rectangle travels as the message object and the decode runs when mHandler
				// processes it on the main thread.
				Message message = Message.obtain(mHandler, R.id.camera_recognize, inRect);
				// The image data value travels in the Bundle as a long, and handleMessage reads it
				// back as the ydata argument of handleDecode.
				Bundle bundle = new Bundle();
				bundle.putLong(DecodeThread.Y_DATA, ydata);
				message.setData(bundle);
				message.sendToTarget();
			} else {
				mImgEditor.IsResult(true);
			}
		}

	};

	private void initEngine() {
		initEngines(mSourLanguage);
	}

	@Override
	protected void onResume() {
		// An editor without a drawable gets the picture reloaded on resume.
		if (mImgEditor.getDrawable() == null) {
			updateImage(mFilePath);
		}
		if (!mLoadFinish) {
			initEngine();
			mLoadFinish = true;
		}

		super.onResume();
	}

	// Returns 0 on success, 1 if the OCR engine fails, 2 if the translation data fails.
	private int initEngines(int language) {

		// The previous OCR adapter is released and a collection requested before new engines are
		// allocated.
		freeEngines();
		causeGc();
		// An English source uses line-dictionary mode 1 with the mode spinner hidden; any other
		// source uses mode 3 and shows the spinner; translation data is initialized with 1 in both
		// branches.
		if (language == 0) {
			mSpinnerWordDir.setVisibility(View.INVISIBLE);
			mDoc = new DocAdapter();
			if (!mDoc.initLineDict(1)) {
				return 1;
			}
			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(1)) {
				return 2;
			}
		} else {
			mSpinnerWordDir.setVisibility(View.VISIBLE);
			mDoc = new DocAdapter();
			if (!mDoc.initLineDict(3)) {
				return 1;
			}
			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(1)) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Only the OCR adapter is released here; mCamDict is replaced when initEngines runs again.
	 */
	private void freeEngines() {
		if (mDoc != null) {
			mDoc.freeLineOcr();
			mDoc.finalize();
			mDoc = null;
		}
	}

	/**
	 * Returns the screen to selection state by clearing the selection rectangle and the result
	 * panel.
	 */
	private void resetStatusView() {
		mZoomView.setVisibility(View.VISIBLE);

		mImgEditor.init_rect();
		mImgEditor.setVisibility(View.VISIBLE);
		clearRecogResult();
	}

	/**
	 * The list is touched only while a result is shown (mSegment non-null); then it is released,
	 * its views removed and mLlContent dropped so translation looks it up again.
	 */
	private void clearRecogResult() {
		mLlStrView.setVisibility(View.GONE);
		mZoomView.setVisibility(View.VISIBLE);
		try {
			if (mSegment != null) {
				if (mContentList != null) {

					mContentList.finalize();
					mContentList = null;
				}
				if (mLlContent.getChildCount() > 0) {
					mLlContent.removeAllViewsInLayout();
				}
				mLlContent = null;

				mSegment = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created during construction on the main thread, so messages are handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case R.id.camera_recognize:

					Rect rect = (Rect) msg.obj;
					// mouseUpNotify puts only the Y_DATA entry in the bundle, so image is null for
					// its messages.
					Bitmap image = msg.getData().getParcelable(BARCODE_BITMAP);
					long ydata = msg.getData().getLong(DecodeThread.Y_DATA);
					handleDecode(rect, ydata, image);
					// A second thread waits one second and then lets the editor accept a new
					// selection.
					new Thread() {
						public void run() {
							try {
								sleep(1000);
								mImgEditor.IsResult(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
			}
		}
	};

	/**
	 * Runs line OCR on the image-space rectangle, records the result through handle, draws the
	 * found box in editor coordinates and shows the translation; a null result still draws the box
	 * and goes to translation, which then clears the result view.
	 */
	private void handleDecode(Rect rect, long ydata, Bitmap image) {

		int width = mImg.getWidth();
		int height = mImg.getHeight();
		res = mDoc.doImageLineOcr(ydata, width, height, rect,sourcerect);


		if (res != null) {
			handle();
		}


		Rect tmp_rect = null;

		// A word box reported relative to the rectangle is offset by the rectangle origin and
		// divided by the ratios, e.g. rect.left 200 plus word left 30 gives 230, which with ratioX
		// 2 becomes 115; without a word box the whole rectangle is mapped back.
		if (mDoc.rect != null) {

			Rect wordRect = mDoc.rect;
			Rect outRect = new Rect(rect.left + wordRect.left, rect.top + wordRect.top, rect.left + wordRect.right, rect.top + wordRect.bottom);
			tmp_rect = new Rect((int) (outRect.left / mRatioX), (int) (outRect.top / mRatioY), (int) (outRect.right / mRatioX), (int) (outRect.bottom / mRatioY));
		} else {
			tmp_rect = new Rect((int) (rect.left / mRatioX), (int) (rect.top / mRatioY), (int) (rect.right / mRatioX), (int) (rect.bottom / mRatioY));

		}
		mImgEditor.drawResultRect(tmp_rect);
		translation(res);

	}

	/**
	 * Saves the previous result before storing the new one, so each OCR text is written on the
	 * next call; onDestroy calls this once more to write the last.
	 */
	private void handle() {
		Util util = Util.instance();
		// Camera saves attach OCR text to mFilePath; otherwise it goes to mSrcFilePath, and when
		// no OCR text exists there yet saveImage is called with both paths before the text is
		// saved.
		if (mCameraSave) {// Camera to save
			if (lastRes != null) {
				String oldOcr = util.checkOcr(this, mFilePath);

				// Existing OCR text is kept and the new text appended after a newline, e.g. cat
				// then dog end up on two lines.
				if (oldOcr != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(oldOcr).append("\n").append(lastRes);
					util.saveOcr(sb.toString(), mFilePath, this);
				} else {
					util.save(lastRes, mFilePath, this);
				}
			}
			lastRes = res;

		} else {
			if (lastRes != null) {
				String oldOcr = util.checkOcr(this, mSrcFilePath);

				if (oldOcr != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(oldOcr).append("\n").append(lastRes);
					util.saveOcr(sb.toString(), mSrcFilePath, this);
				} else {
					String lastOcrResult = lastRes;
					util.saveImage(mFilePath, mSrcFilePath);
					util.save(lastOcrResult, mSrcFilePath, this);
				}
			}
			lastRes = res;
		}

	}

	/**
	 * Shows the OCR text and starts a background translation; null or empty text instead clears
	 * any shown result, and isedit is reset either way.
	 */
	public void translation(String res) {
		if (res != null && res.length() > 0) {
			OnClickListener mLst = new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};

			// Quotes, pipes, backslashes, slashes, percent signs and the other listed patterns are
			// stripped before the text is shown and sent for translation.
			res = res.replaceAll("'", "").replaceAll("\"", "").replaceAll("\\\ufffd\ufffd", "").replaceAll("\\\ufffd\ufffd", "").replaceAll("\\\ufffd\ufffd", "").replaceAll("\\\ufffd\ufffd", "").replace("|", "").replaceAll("\\\\", "").replaceAll("/", "").replaceAll("%", "");

			mRes = res;

			mZoomView.setVisibility(View.VISIBLE);

			mImgEditor.init_rect();

			// The search and hide buttons appear only with a result.
			searchButton.setVisibility(View.VISIBLE);
			hideButton.setVisibility(View.VISIBLE);

			mLlContent = (LinearLayout) findViewById(R.id.contents_view);
			mLlContent.setBackgroundColor(getResources().getColor(R.color.viewfinder_frame));
			mLlContent.setOnClickListener(mLst);
			mLlContent.setVisibility(View.VISIBLE);

			mLlStrView.setVisibility(View.VISIBLE);
			mLlStrView.setPadding(3, (mScreenHeight) / 2, 3, 0);
			mHide = true;

			final LinearLayout lyStrtext = (LinearLayout) findViewById(R.id.strtext_view_ll);
			lyStrtext.setOnClickListener(mLst);

			ScrollView strScollView = (ScrollView) findViewById(R.id.sv_strtext_view);
			strScollView.scrollTo(0, 0);
			TextView strTextView = (TextView) findViewById(R.id.contents_strtext_view);
			strTextView.setTextSize(18);
			strTextView.setBackgroundColor(getResources().getColor(R.color.viewfinder_frame));

			// ocr_edit keeps the cleaned text for sharing.
			ocr_edit = res;
			SpannableStringBuilder styled = new SpannableStringBuilder(res);
			styled.append("\n");
			strTextView.setText(styled);

			// Network translation runs off the main thread; the list is built in onPostExecute on
			// the main thread from mSegment.
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {

					String res = params[0];

					// An English target (index 0) and sentence mode send the whole text in one
					// request, and the answer is split into segments at blank lines.
					if (mLanguage == 0) {
						StringBuffer buffer = new StringBuffer();
						String result = MicrosoftNetTranslator.translation(mLanguage, res);
						if (result.equals("*net*")) {
							buffer.append("*net*");
						}
						// The translator markers *null* and *net* are never shown as text; *net*
						// is kept as a leading segment so the check below reports a network error.
						if (!result.equals("*null*") && !result.equals("*net*")) {
							buffer.append(result);
						}
						mSegment = buffer.toString().split("\n\n");
					} else {
						if (!Setting.ismTransType()) {
							StringBuffer buffer = new StringBuffer();
							String result = MicrosoftNetTranslator.translation(mLanguage, res);
							if (result.equals("*net*")) {
								buffer.append("*net*");
							}
							if (!result.equals("*null*") && !result.equals("*net*")) {
								buffer.append(result);
							}
							mSegment = buffer.toString().split("\n\n");
						} else {
							// Word mode turns newlines into spaces, splits on single spaces and
							// translates each non-empty token that is not wholly in the
							// 0x4E00..0x9FBB range on its own, giving lines like
							// [word]translation.
							StringBuffer buffer = new StringBuffer();
							String[] segments = res.replaceAll("\n", " ").split(" ");
							for (int j = 0; j < segments.length; j++) {
								if (segments[j] != null && segments[j].length() > 0 && !isChsString(segments[j])) {
									String result = MicrosoftNetTranslator.translation(mLanguage, segments[j]);
									if (result.equals("*net*")) {
										buffer.append("*net*");
										buffer.append("\n\n");
									}
									if (!result.equals("*null*") && !result.equals("*net*")) {
										buffer.append("[");
										buffer.append(segments[j]);
										buffer.append("]");
										buffer.append(MicrosoftNetTranslator.translation(mLanguage, segments[j]));
										buffer.append("\n\n");
									}

								}
							}
							mSegment = buffer.toString().split("\n\n");
						}
					}

					// An empty buffer splits into one empty string, e.g. a single *null* answer,
					// which is replaced by a two-line server message; a leading *net* becomes a
					// network error message; split drops trailing empty strings.
					if (mSegment[0].equals("")) {
						mSegment = null;
						StringBuffer errorbuf = new StringBuffer();
						errorbuf.append("No Translation Result!");
						errorbuf.append("\n\n");
						errorbuf.append("Translation server is temporarily unavailable!");
						errorbuf.append("\n\n");
						mSegment = errorbuf.toString().split("\n\n");
					} else if (mSegment[0].equals("*net*")) {
						mSegment = null;
						StringBuffer errorbuf = new StringBuffer();
						errorbuf.append("No Translation Result!");
						errorbuf.append("\n\n");
						errorbuf.append("Error: invalid network!");
						errorbuf.append("\n\n");
						mSegment = errorbuf.toString().split("\n\n");
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// A fresh ContentList replaces any previous list in mLlContent.
					if (mSegment != null) {
						mContentList = new ContentList(getApplication());
						if (mLlContent.getChildCount() > 0) {
							mLlContent.removeAllViewsInLayout();
						}
						mContentList.setDividerHeight(0);
						mLlContent.addView(mContentList);
						mContentList.setOnItemClickListener(mLstContentList);
					}

					// The search button opens a browser search for the OCR text with all
					// whitespace removed by replaceBlank.
					OnClickListener mLstView = new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Uri uritask = Uri
										.parse("http://www.baidu.com/s?wd=" + replaceBlank(mRes));
								Intent intenttask = new Intent(Intent.ACTION_VIEW, uritask);
								startActivity(intenttask);
							} catch (NullPointerException npex) {
							}
						}
					};

					// Hide toggles the list: hidden moves the panel top padding to 6/7 of the
					// screen height, e.g. 685 px on an 800 px screen, and showing restores half.
					OnClickListener mLstHide = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mHide) {
								mLlContent.setVisibility(View.INVISIBLE);
								mLlStrView.setPadding(3, (mScreenHeight) * 6 / 7, 3, 0);
								mHide = !mHide;
							} else {
								mLlContent.setVisibility(View.VISIBLE);
								mLlStrView.setPadding(3, (mScreenHeight) / 2, 3, 0);
								mHide = !mHide;
							}
						}
					};

					searchButton.setOnClickListener(mLstView);
					hideButton.setOnClickListener(mLstHide);
					mDecodeFinish = true;
				}
			}.execute(res);

		} else {
			mImgEditor.init_rect();
			clearRecogResult();
		}
		isedit = false;
	}

	/**
	 * Removes every whitespace character, e.g. a b with a newline before c becomes abc, and prints
	 * the text before and after to standard output.
	 */
	public static String replaceBlank(String str) {
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		System.out.println("before:" + str);
		Matcher m = p.matcher(str);
		String dest = m.replaceAll("");
		System.out.println("after:" + dest);
		return dest;
	}

	/**
	 * True when every char lies in 0x4E00..0x9FBB; an empty string returns true because the loop
	 * never runs.
	 */
	private boolean isChsString(String source) {
		boolean result = true;
		char[] temp = source.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] < 0x4E00 || temp[i] > 0x9FBB) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * True when every char is an ASCII letter; an empty string also returns true.
	 */
	private boolean isEngString(String source) {
		boolean result = true;
		for (int i = 0; i < source.length(); i++) {
			if ((source.charAt(i) < 'A' || source.charAt(i) > 'Z') && (source.charAt(i) < 'a' || source.charAt(i) > 'z')) {
				result = false;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {

		// The editor is released and its bitmap cleared before a collection is requested.
		if (mImgEditor != null) {
			mImgEditor.finalize();
			mImgEditor.setImageBitmap(null);
			causeGc();
		}

		mLoadFinish = false;
		if (myDialog != null) {
			myDialog.dismiss();
		}
		if (alert != null) {
			alert.dismiss();
		}
		// handle runs last so the pending lastRes is saved before the activity ends.
		freeEngines();
		handle();
		super.onDestroy();

	}

	private void deleteFilePath(String filepath) {

		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back after a shown translation returns to the selection view and consumes the key; a
		// second back leaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mDecodeFinish) {
			mDecodeFinish = false;
			resetStatusView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns an editor-space selection into image pixels with left below right and top below
	 * bottom, e.g. (100,40,20,80) with both ratios 2 gives left 40, right 200, top 80, bottom 160;
	 * a selection 5 px wide or less collapses to a point at the scaled right-bottom corner.
	 */
	private Rect getRect(Rect rt) {
		Rect imageRect = new Rect();
		if (Math.abs(rt.right - rt.left) > 5) {
			if (rt.right > rt.left) {

				imageRect.left = (int) (rt.left * mRatioX);
				imageRect.right = (int) (rt.right * mRatioX);
			} else {
				imageRect.right = (int) (rt.left * mRatioX);
				imageRect.left = (int) (rt.right * mRatioX);
			}
			if (rt.bottom > rt.top) {
				imageRect.top = (int) (rt.top * mRatioY);
				imageRect.bottom = (int) (rt.bottom * mRatioY);
			} else {
				imageRect.bottom = (int) (rt.top * mRatioY);
				imageRect.top = (int) (rt.bottom * mRatioY);
			}
		} else {
			imageRect.right = (int) (rt.right * mRatioX);
			imageRect.bottom = (int) (rt.bottom * mRatioY);
			imageRect.left = imageRect.right;
			imageRect.top = imageRect.bottom;
		}

		return imageRect;
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The clicked view id is its position, used to index mSegment; for a [word]translation line
	 * the text between the first character and the last ] is sent to a web search, e.g.
	 * [house]maison searches house.
	 */
	private OnItemClickListener mLstContentList = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			int id = view.getId();
			String content = mSegment[id];
			if (content.length() > 0 && content.lastIndexOf("]") != -1) {
				String s = content.substring(1, content.lastIndexOf("]"));

				Intent search = new Intent(Intent.ACTION_WEB_SEARCH);

				search.putExtra(SearchManager.QUERY, s);

				startActivityForResult(search, REQUEST_CODE_WEBSEARCH);
			}
		}
	};

	/**
	 * Content list view
	 * 
	 */

	private class ContentList extends ListView {
		private TextView mText;
		private LayoutInflater mInflater;
		private Context mContext = null;
		private SlowAdapter mAdapter = null;
		private ArrayList<String> mList = null;

		/**
		 * The adapter reads mSegment directly, so the list must be created only after mSegment is
		 * set.
		 */
		public ContentList(Context context) {

			super(context);
			mContext = context;
			mAdapter = new SlowAdapter(mContext);
			setAdapter(mAdapter);
		}

		/**
		 * Clears the cached list and detaches the adapter; clearRecogResult calls it directly to
		 * release the list.
		 */
		@Override
		protected void finalize() throws Throwable {
			super.finalize();

			safeReleaseList(mList);
			if (mAdapter != null) {
				mText = null;
				setAdapter(null);
				mAdapter = null;
			}
		}

		private void safeReleaseList(ArrayList<?> list) {
			if (list != null && !list.isEmpty()) {
				list.clear();
			}
		}

		/**
		 * SlowAdapter
		 *
		 */
		private class SlowAdapter extends BaseAdapter {

			/**
			 * Constructor of SlowAdapter
			 * 
			 * @param context
			 */
			public SlowAdapter(Context context) {
				if (mInflater != null) {
					mInflater = null;
				}

				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			/**
			 * Get data string array
			 * 
			 * @return - The data string array
			 */
			private ArrayList<String> getArrayList() {

				// Rebuilt from mSegment on every call, skipping empty segments; getCount, getItem
				// and getView each rebuild it, so rows follow the current mSegment.
				mList = new ArrayList<String>();

				if (mSegment.length > 0) {
					for (int i = 0; i < mSegment.length; i++) {
						if (mSegment[i].length() > 0) {
							mList.add(mSegment[i]);
						}
					}
				}

				return mList;
			}

			/**
			 * Get count of data item
			 * 
			 * @return - Data item count
			 */
			@Override
			public int getCount() {
				// Equals the list size, which is zero when all segments are empty.
				return getArrayList().size() > 0 ? getArrayList().size() : 0;
			}

			/**
			 * Get data item
			 * 
			 * @param position
			 * @return - Data item object
			 */
			@Override
			public Object getItem(int position) {
				return getArrayList().get(position);
			}

			/**
			 * Get item ID
			 * 
			 * @param position
			 * @return - Item ID
			 */
			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Get view from position
			 * 
			 * @param position
			 * @param convertView
			 * @param parent
			 * @return - A view
			 */
			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is inflated fresh; the row and its text view take the position as id,
				// which mLstContentList reads.
				View view = mInflater.inflate(R.layout.listitem2, null);
				mText = (TextView) view.findViewById(R.id.contents_strtext_view);
				view.setTag(mText);
				view.setId(position);
				mText.setTextSize(18);
				mText.setId(position);
				String content = getArrayList().get(position);
				SpannableStringBuilder styled = new SpannableStringBuilder(content);
				// For [word]translation rows, characters from index 1 up to the last ] are italic
				// and underlined, marking the word a tap searches.
				if (content.length() > 0 && content.lastIndexOf("]") != -1) {
					styled.setSpan(new StyleSpan(Typeface.ITALIC), 1, content
							.lastIndexOf("]"),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					styled.setSpan(new UnderlineSpan(), 1, content
							.lastIndexOf("]"),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				mText.setText(styled);
				return view;
			}
		}
	}

}
