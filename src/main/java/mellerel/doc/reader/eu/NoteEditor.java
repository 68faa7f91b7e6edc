/*
 * Shows OCR text in an editable field and lets the user share it, save it as a text file, view its
 * image or translate it. onCreate reads the launch extras that pick a mode (photo view, camera,
 * direct import, thumbnail, automatic). For camera or direct import it starts run() on a worker
 * thread, which stores the image and its OCR record and then sets saved. The translate dialog's OK
 * button shows progress dialog 1 and runs run() case 1, which translates the field and opens
 * NoteEditorResult. onDestroy writes the edited text back to the image database, and the static
 * mHandler delivers the camera bitmap that case 2 writes.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvatia.weibo.Weibo;

import com.ixletra.Helper.ImagedbUtil;
import com.ixletra.Helper.Util;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements Runnable so the activity itself is the worker body, with THREAD_ID choosing the job
 * before each new Thread starts. Implements OnItemClickListener to handle taps in the share list
 * that shareMessage builds.
 */
public class NoteEditor extends ActivityDocReader implements Runnable,
		OnItemClickListener {

	/**
	 * Target-language labels. A spinner position is stored as the language setting and passed to
	 * the translator as an index, so reordering this array changes what saved settings mean.
	 */
	protected static final String[] mStrings_eng = { "English",
			"Chinese Simplified", "Chinese Tradition", "French ", "German",
			"Italian", "Spanish", "Portuguese", "Russian", "Japanese",
			"Korean" };

	/**
	 * Source-language labels. The selected index is stored through Setting, and positions 0 and 1
	 * also force the target spinner, as the source listener shows.
	 */
	protected static final String[] mSource_eng = { "English", "French",
			"German", "Italian", "Spainish", "Portuguese", "Swedish",
			"Danish", "Finnish", "Norwegian", "Dutch" };

	private Button mShare, mSave, mView_iamge, mTranslation;

	private Spinner mSpinnerLan = null;
	private Spinner mSpinnersourLan = null;

	private Context mContext;
	private Dialog mDialog;
	private ShareAdapter mAdapter;

	private AlertDialog alert;
	private ArrayAdapter<String> adapterlan, adaptersourlan;
	private int language;
	private int mSourLanguage;

	// camera recognition
	private boolean mCameraBoolean = false;
	// direct import
	private boolean mDirectBoolean = false;
	// thumbnail
	private boolean mThumbnail = false;
	// Automatic camera
	private boolean mACamDicBoolean = false;
	// Automatic lib
	private boolean mARectDictBoolean = false;
	//PhotoView
	private boolean mPhotoView = false;

	// OCR result
	private String ocr_result;
	/**
	 * Image path from the "file_path" extra. It is the database lookup key in onDestroy, the JPEG
	 * target in run() case 2, the copy destination in case 3 and the base name of the saved text
	 * file.
	 */
	private String filepath;
	/**
	 * Path from the "src_path" extra, which run() case 3 copies to filepath.
	 */
	private String mLoadDirectSrcPath;
	// picture
	private static Bitmap mbitmap;
	// progressbar
	private ProgressDialog mProgressDialog = null;
	//Share intent
	private Intent ShareIntent;
	/**
	 * Set to filepath by the share click and read by onItemClick as the attached stream when
	 * isAddJpg is true.
	 */
	private File file;
	//Multi_thread
	private int THREAD_ID;
	//Share
	private CharSequence Title ;
	/**
	 * Title, Message, Ybutton and Nbutton hold the attach-image dialog texts. updateUiLanguage
	 * fills them and ShareDialog reads them.
	 */
	private CharSequence Message ;
	private CharSequence Ybutton ;
	private CharSequence Nbutton ;
	private CharSequence sharetitle ="";
	/**
	 * True means the image is saved or there was nothing to save. It starts
	 * false only in camera and direct-import modes, and run() sets it true when cases 2 and 3
	 * finish. Share, save, view image and Back all check it.
	 */
	private boolean saved =false;
	/**
	 * Edited text that share, save, translation, Back and onDestroy all read from.
	 */
	private EditText mText;
	/**
	 * Index into Thumbnail.mHolderList from the "list_position" extra, used by onDestroy in
	 * photo-view and thumbnail modes.
	 */
	private int mPicPosition;
	protected static final int REQUEST_CODE_WEBSEARCH = 0;
	//OCR/Progress Dialog control
	SharedPreferences preferences; 
	/**
	 * Mirrors the "isDialogShowing" preference so the flag carries over between instances.
	 * onCreateDialog sets both copies and dismissProgressDialog clears both.
	 */
	private boolean isDialogShowing;
	/* Set Sina Key*/
	static{
		 // Runs once when the class loads, so the properties are set before any instance is
		 // created.
		 System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
	        System.setProperty("weibo4j.oauth.consumerSecret",
	        Weibo.CONSUMER_SECRET);
	    }
	
    /**
     * Set by the ShareDialog buttons and read by onItemClick to decide whether to attach the image
     * file.
     */
    private Boolean isAddJpg = false;
    
	/**
	 * Static handler shared by all instances. Message what 1 stores its Bitmap in mbitmap, which
	 * run() case 2 writes and then recycles; other codes go only to super.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mbitmap = (Bitmap) msg.obj;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Saves the edited text before the activity goes away. Photo view updates the record of the
	 * list entry at mPicPosition. Automatic camera mode stores nothing. Thumbnail mode updates
	 * only when a record for filepath exists. Any other mode updates an existing record or creates
	 * a new one through util.save.
	 */
	@Override
	protected void onDestroy() {
		
		ImagedbUtil db = new ImagedbUtil(this);
		int id = 0;
		
		
		Util util = Util.instance();
		String lastOcr = mText.getText().toString();
		// An open failure is only logged, and the branches below still run.
		try {
			db.open();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if(mPhotoView) {
    		if  (Thumbnail.mHolderList != null) {
    			if(mARectDictBoolean){
    				// In photo view the record id comes from the list entry, not from a query.
    				id = Thumbnail.mHolderList.get(mPicPosition).id;
    				String oldOcr = util.checkOcr(this, filepath);
    				
    				// checkOcr returns "NoOcrResult_first" when there is no earlier text, and then
    				// the edit replaces the record. Otherwise the edit is appended on a new line,
    				// e.g. old "abc" and edit "def" store "abc\ndef", in the list entry too.
    				if(!Global.NO_OCR_RESULT.equals(oldOcr)){
    					StringBuffer sb = new StringBuffer();
						sb.append(oldOcr).append("\n").append(lastOcr);
						String currentOcr = sb.toString();
						db.update(id, currentOcr);
						lastOcr = currentOcr;
    				}else{
    					db.update(id, lastOcr);
    				}
    				db.close();
					Thumbnail.mHolderList.get(mPicPosition).recog = lastOcr;
    			}else{
    			// Photo view outside automatic-library mode overwrites both the list entry and the
    			// record with the edit.
    			Thumbnail.mHolderList.get(mPicPosition).recog = lastOcr;
    			id = Thumbnail.mHolderList.get(mPicPosition).id;
    			db.update(id, lastOcr);
    			}
    	 }
		}else{
		// Automatic camera mode leaves the database unchanged here.
		if (mACamDicBoolean) {

		} else {
			if (mThumbnail) {
				// The query only checks that a record for filepath exists; the id still comes from
				// the list entry at mPicPosition.
				Cursor cursor = db.getCursorArgs(
						new String[] { db.getKEY() },
						new String[] { filepath });
				if (cursor.getCount() > 0) {
					id = Thumbnail.mHolderList.get(mPicPosition).id;
					Thumbnail.mHolderList.get(mPicPosition).recog = lastOcr;
					db.update(id, lastOcr);
				}
				cursor.close();
			} else {
				int count = 0;
				// Looks up the record id for filepath. count stays 0 when the cursor is null or
				// empty, and that leads to a new record through util.save.
				Cursor temp_cursor = db.getCursorArgs(
						new String[] { db.getKEY() },
						new String[] { filepath });
				if (temp_cursor != null && temp_cursor.getCount() > 0) {
					count = temp_cursor.getCount();
					int keyindex = temp_cursor.getColumnIndexOrThrow(db.getKEY());
					id = temp_cursor.getInt(keyindex);
				}
				if (temp_cursor != null) {
					temp_cursor.close();
				}
				if (count > 0) {
					
					String oldOcr2 = util.checkOcr(this,filepath);
					// Uses the same append rule as photo view but only in automatic-library mode;
					// otherwise the edit replaces the record.
					if (mARectDictBoolean && !Global.NO_OCR_RESULT.equals(oldOcr2)) {
						StringBuffer sb = new StringBuffer();
						sb.append(oldOcr2).append("\n").append(lastOcr);
						db.update(id, sb.toString());
					} else {
						db.update(id, lastOcr);
					}
				} else {
					util.save(lastOcr, filepath, this);
				}

			}
		}
		}
		db.close();
		ocr_result = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // When the stored license differs from the computed one, settings are reloaded, a trial
		 // use is recorded and saved each time this screen is created.
		 if(!Setting.getLicense().equals(Register.calcLicense()))
	        {
	        	Setting.load();
	            Setting.setTrialTimes();
	            Setting.save();
	        }
		setContentView(R.layout.note_editor);
		preferences = getSharedPreferences("isDialogShowing", MODE_PRIVATE); 
		mContext = this;
		// A plain-text send template handed to ShareAdapter; onItemClick later asks the adapter
		// for the intent at a given position.
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

		mAdapter = new ShareAdapter(mContext, intent);
		// findViews must come first because setViews attaches listeners to its buttons and places
		// its spinners in the language dialog, and updateUiLanguage sets the button texts.
		findViews();
		setViews();
		updateUiLanguage();

		// Missing keys read as false, 0 or null, which selects the plain mode with no background
		// save.
		Bundle bundle = getIntent().getExtras();
		mPhotoView = bundle.getBoolean("normal_view");
		mPicPosition = bundle.getInt("list_position");
		filepath = bundle.getString("file_path");
		ocr_result = bundle.getString("ocr_result");
		mCameraBoolean = bundle.getBoolean("cameraboolean");
		mDirectBoolean = bundle.getBoolean("Directboolean");
		mThumbnail = bundle.getBoolean("thumbnail");
		mLoadDirectSrcPath = bundle.getString("src_path");
		mACamDicBoolean = bundle.getBoolean("ACamDic");
		mARectDictBoolean = bundle.getBoolean("ARectDict");
		//remove the ProgressDialog
        isDialogShowing = preferences.getBoolean("isDialogShowing", false);
        // A true stored flag means a progress dialog was recorded as showing.
        // dismissProgressDialog clears it, and its catch covers an instance that never showed the
        // dialog.
        if(isDialogShowing)
        {
        	dismissProgressDialog();
        }
		// THREAD_ID picks the work in run(): 1 translates, 2 writes the camera bitmap, 3 copies a
		// directly imported image. With neither camera nor direct import there is nothing to save,
		// so saved is set at once.
		if(mCameraBoolean){
			THREAD_ID = 2;
			new Thread(this).start();
			// The camera driver is closed after the save thread has started.
			if(CameraManager.get() != null){
				CameraManager.get().closeDriver();
			}
		}else{
			if (mDirectBoolean){
				THREAD_ID = 3;
				new Thread(this).start();
			}else{
			saved =true;
			}
		}

		// A null ocr_result shows as an empty field.
		mText.setText(ocr_result);

	}

	/**
	 * Leaving the screen, for example to open NoteEditorResult, clears the progress flag.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
	}
	/**
	 * Acts only when the flag is set. It clears the preference and the field, then dismisses and
	 * removes dialog 1 so the next showDialog(1) builds it again through onCreateDialog.
	 */
	private void dismissProgressDialog()
    {
    	if (isDialogShowing) 
		{
			preferences.edit().putBoolean("isDialogShowing", false).commit();
			isDialogShowing = false;
			try {
				dismissDialog(1);
				removeDialog(1);
			} catch (IllegalArgumentException e) {
				// The stored flag was left by an earlier screen; this one never showed the dialog.
			}
		}
    }
	// Tools about select photo message
	private void shareMessage() {
		// Lists the adapter's share targets in a new dialog. Taps go to onItemClick, which
		// dismisses mDialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		ListView listView = new ListView(mContext);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		alert.setTitle(getString(R.string.about_share_title));
		alert.setView(listView);
		mDialog = alert.create();
		mDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Takes the adapter's intent for the tapped row, adds the capped text and, when chosen,
		 // the image file. It then starts that app, or WebViewActivity when the adapter has no
		 // ResolveInfo for the row.
		 Intent shareIntent = mAdapter.getIntentForPosition(position);
		 Uri uri = null; 
		 if(isAddJpg){
		 uri = Uri.fromFile(file);
		 }
	        String content = null;
			if (mText.getText() != null && !mText.getText().toString().equals("")){
				// limit the text to 140 characters
				if (mText.getText().toString().trim().length() > 140) {
					// Example: a 200-character text becomes its first 137 characters plus "...",
					// which is 140 in all. An empty field leaves content null.
					content = mText.getText().toString().substring(0, 137)+"...";
				}else content = mText.getText().toString();
			}
	        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
	        // share the picture together with the text
	        if (uri != null) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/*");
			}
	        
	        // With no resolved app, the web view gets the same text and uri, and uri may be null.
	        if (mAdapter.getResolveInfo(position) == null) {
	        	Intent webIntent = new Intent();
	        	webIntent.putExtra(Intent.EXTRA_TEXT, content);
	        	webIntent.putExtra(Intent.EXTRA_STREAM, uri);
				// no app resolved, open the web view instead
	        	webIntent.setClass(this, WebViewActivity.class);
				startActivity(webIntent);
			} else {
				startActivity(shareIntent);
			}
	        
	        mDialog.dismiss();
		
	}

	/**
	 * The spinners are built in code, not taken from the layout, because showLanDialog places them
	 * inside the language dialog.
	 */
	private void findViews() {
		mSpinnerLan = new Spinner(this);
		mSpinnersourLan = new Spinner(this);
		mText = (EditText) findViewById(R.id.note);
		mShare = (Button) findViewById(R.id.share_button);
		mSave = (Button) findViewById(R.id.save_txt_button);
		mView_iamge = (Button) findViewById(R.id.view_image_button);
		mTranslation = (Button) findViewById(R.id.translation_button);

	}

	private void setViews() {
		processLanalert();
		
		

		adaptersourlan = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSource_eng);
		adapterlan = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mStrings_eng);

		adapterlan
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLan.setAdapter(adapterlan);

		// Saved indices are restored only when Setting.load() reports success; otherwise both
		// spinners start at position 0.
		if (Setting.load()) {
			language = Setting.getTranLanguage();
			mSpinnerLan.setSelection(language);
		}
		mSpinnerLan.setOnItemSelectedListener(mLsnTagetItemSelected);

		adaptersourlan
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		mSpinnersourLan.setAdapter(adaptersourlan);
		
		if (Setting.load()) {
			mSourLanguage = Setting.getSourceLanguage();  
			mSpinnersourLan.setSelection(mSourLanguage);
		}
		 mSpinnersourLan.setOnItemSelectedListener(mLsnSourceItemSelected);
		 
		mShare.setOnClickListener(mLsnShare);

		mSave.setOnClickListener(mLsnSave);

		mView_iamge.setOnClickListener(mLsnViewImage);

		mTranslation.setOnClickListener(mLsnTranslation);

	}

	/**
	 * Stores the target index and saves both indices at once.
	 */
	private OnItemSelectedListener mLsnTagetItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			language = position;
			updateSetting();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};
	
	private OnItemSelectedListener mLsnSourceItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mSourLanguage = position;
				// Example: source "French" (1) sets the target to "Chinese Simplified" (1), and
				// source "English" (0) sets it to "English". Other sources leave the target
				// unchanged.
				if (mSourLanguage == 0) {
					language = 0;
					mSpinnerLan.setSelection(language);
				}else if(mSourLanguage == 1){
					language = 1;
					mSpinnerLan.setSelection(language);
				}
			updateSetting();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	/**
	 * Blocked until saved is true. When the image file exists, ShareDialog asks whether to attach
	 * it; otherwise the list opens for text only.
	 */
	private OnClickListener mLsnShare = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (saved == false) { 
				Toast.makeText(NoteEditor.this,"Please wait while saving image...", Toast.LENGTH_SHORT).show();
			} else{
			file = new File(filepath);
			ShareIntent = new Intent();
			ShareIntent.setAction(Intent.ACTION_SEND);
			String shareText = mText.getText().toString();
			ShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			ShareIntent.setType("text/plain");
			if(file.exists()){
				ShareDialog();
			}else{
				isAddJpg = false;
				shareMessage();
			}
			}
		}

	};
	/**
	 * Only when ocr_result is non-null, writes a header ([Image]. path, [Date] as yyyy/MM/dd/HH,
	 * [OCR Result]) plus the edited text, encoded by StringManager.convertToUnicode. It replaces
	 * any earlier file of the same name.
	 */
	private OnClickListener mLsnSave = new OnClickListener() {

		@Override
		public void onClick(View v) {
			byte[] txt ;
			String file_txt_name = null;
			String txtfilename = null;
			StringBuffer sb;
			SimpleDateFormat sdf;
			if (saved == false) {
				Toast.makeText(NoteEditor.this,"Please wait while saving image...", Toast.LENGTH_SHORT).show();
			}

			if (ocr_result != null) {
				//first : make dir
				File fileDir = new File("/sdcard/mellerel/OcrReader");
				if (!fileDir.exists())	fileDir.mkdir();
				StringBuffer pathTemp = new StringBuffer();

				sdf = new SimpleDateFormat("yyyy/MM/dd/HH");

				sb = new StringBuffer();
				sb.append("[Image].").append(filepath)
						.append("\n[Date]").append(sdf.format(new Date()))
						.append("\n[OCR Result]\n").append(mText.getText().toString());

				String text = sb.toString();
				//convert to unicode bytes
				txt = StringManager.convertToUnicode(text);
				// Example: ".../IMG_1.jpg" gives IMG_1, so the text goes to IMG_1.txt in the
				// OcrReader folder.
				file_txt_name = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf("."));
				//build path
				pathTemp.append("/sdcard/mellerel/OcrReader/").append(file_txt_name)
						.append(".txt");
				txtfilename = pathTemp.toString();
				File file = new File(txtfilename);
				FileOutputStream fos;
				try {
					// create the file
					if (!file.exists()) {
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					fos.write(txt);
					fos.flush();
					fos.close();
					Toast.makeText(
							NoteEditor.this,
							new StringBuilder(getString(R.string.save_tip)).append(txtfilename),
									Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
	};
	private OnClickListener mLsnTranslation = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reopens the one language dialog built in showLanDialog; its OK button starts the
			// translation.
			alert.show();
		}
	};

	/**
	 * In photo view, Back-like behaviour: the screen finishes. Otherwise, once saved, it opens the
	 * image file as image/jpeg when the file exists.
	 */
	private OnClickListener mLsnViewImage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (mPhotoView) {
				finish();
			}else{
				if (saved == false) { 
					Toast.makeText(NoteEditor.this,"Please wait while saving image...", Toast.LENGTH_SHORT).show();
				}	else{
			if (filepath != null){
				File file = new File(filepath);
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
					startActivity(intent);
				}
			}
				}
			}
		}

	};

	/**
	 * Calls OcrAdapter.cancel and then dismisses the dialog it belongs to.
	 */
	private DialogInterface.OnClickListener mLstProgressBarCancel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			OcrAdapter.cancel();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	

	/**
	 * Sets fixed English texts. The dialog strings set here must exist before ShareDialog reads
	 * them.
	 */
	private void updateUiLanguage() {

		getResources().getConfiguration().locale
				.getCountry();
		setTitle("OCR Reader");
			mShare.setText(R.string.menu_share_eng);
			mSave.setText(R.string.save_txt);
			mView_iamge.setText(R.string.view_image);
			mTranslation.setText(R.string.ol_translation);
			sharetitle = "Send to";
			Title = "Tips";
			Message = "Attach the image in Email or SMS?"+"\n"+"Note: SMS support only OCR text or only image!";
			Ybutton = "Attach";
			Nbutton = "No need";
		}
	
	/**
	 * Both buttons open the share list; they differ only in whether isAddJpg asks onItemClick to
	 * attach the image.
	 */
	private void ShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Title)
		.setMessage(Message)
		.setCancelable(true)
		.setPositiveButton(Ybutton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int id) {
						isAddJpg = true;
						shareMessage();
					}
				}).setNegativeButton(Nbutton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.cancel();
								isAddJpg = false;
								shareMessage();
							}
						});
		AlertDialog share = builder.create();
		share.show();
	}

	/**
	 * processLanalert
	 */
	private void processLanalert() {
		// Builds the language dialog once, during setViews.
		showLanDialog(R.string.language_choose_title,
				R.string.language_choose_source, R.string.language_choose_target);
	}

	/**
	 * showLanDialog
	 * 
	 * @param titleId
	 * @param sourceId
	 * @param targetId
	 */
	private void showLanDialog(int titleId, int sourceId, int targetId) {
		
		//Container
		LinearLayout linearLayout = new LinearLayout(this);
		//linearLayout
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		//Source
		LinearLayout linearLayoutSourceLan = new LinearLayout(this);		
		linearLayoutSourceLan.setOrientation(LinearLayout.HORIZONTAL);	
		linearLayoutSourceLan.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//Text
		TextView tvsource = new TextView(this);
		tvsource.setGravity(Gravity.CENTER);
		tvsource.setPadding(0, 0, 10, 0);
		tvsource.setText(sourceId);
		tvsource.setTextSize(18.0f);
		tvsource.setTextColor(Color.WHITE);
			
		linearLayoutSourceLan.addView(tvsource, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		//Spinner
		linearLayoutSourceLan.addView(mSpinnersourLan, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		linearLayoutSourceLan.setPadding(10,10,10,10);
		//Target
		LinearLayout linearLayoutTargetLan = new LinearLayout(this);
		linearLayoutTargetLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutTargetLan.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
	
		TextView tvtatget = new TextView(this);
		tvtatget.setGravity(Gravity.CENTER);
		 tvtatget.setPadding(0, 0, 10, 0); 
		tvtatget.setText(targetId);
		tvtatget.setTextSize(18.0f);
		tvtatget.setTextColor(Color.WHITE);
		
		linearLayoutTargetLan.addView(tvtatget, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		linearLayoutTargetLan.addView(mSpinnerLan, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutTargetLan.setPadding(10, 0, 10, 10);
		 
		// add the source and target rows to the layout
		linearLayout.addView(linearLayoutSourceLan, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutTargetLan, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The dialog is built once and reused by each translate click, so its spinners keep their
		// selection. A view can have only one parent, so calling this again with the same spinners
		// would fail in addView.
		alert = LandialogCreate(titleId);
		alert.setView(linearLayout);

	}

	/**
	 * OK shows dialog 1, which onCreateDialog records in the flag. It then sets THREAD_ID to 1
	 * before starting the thread so run() picks translation.
	 */
	private AlertDialog LandialogCreate(int titleId) {
		return new AlertDialog.Builder(this)
				.setTitle(titleId)
				.setPositiveButton(getOkId(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								if (dialog != null) {
						        	NoteEditor.this.showDialog(1);
						        	THREAD_ID = 1;
						            Thread thread = new  Thread(NoteEditor.this); 
                                    dialog.dismiss();
						            thread.start();
								}
							}
						}).create();
	}

	private int getOkId() {
			return R.string.ok;
	}

	
	/**
	 * Reloads first so other stored settings are kept, then writes both indices and saves.
	 */
	private void updateSetting(){
		Setting.load();
		Setting.setSourceLanguage(mSourLanguage);
		Setting.setTranLanguage(language);
		Setting.save();

	}
	//Translation
	public String translation(String res){
		// Null or empty input comes back unchanged. Otherwise quotes, curly quotes, pipes,
		// backslashes, slashes and percent signs are stripped before the text goes to the
		// translator with the target index.
		if (res != null && res.length() > 0) {
			res = res.replaceAll("'", "")
					 .replaceAll("\"", "")
					 .replaceAll("\\\u201c","")
					 .replaceAll("\\\u201d","")
					 .replaceAll("\\\u2018","")
					 .replaceAll("\\\u2019","")
					 .replace("|", "")
					 .replaceAll("\\\\", "")
					 .replaceAll("/", "")
					 .replaceAll("%", "");
			StringBuffer buffer = new StringBuffer();
			String result = MicrosoftNetTranslator.translation(language, res);
			// "*net*" marks a network failure and "*null*" marks no result. Example: "*null*"
			// leaves the buffer empty, so the server-unavailable message is returned.
			if(result.equals("*net*")){
				buffer.append("*net*");
			}
			if(!result.equals("*null*")&&!result.equals("*net*")){
				buffer.append(result);
			}
		res = buffer.toString();
		if(res.equals("")){
				StringBuffer errorbuf = new StringBuffer();
				errorbuf.append("No Translation Result!").append("\n\n");
				errorbuf.append("Translation server is temporarily unavailable!").append("\n\n");
				res = errorbuf.toString();
		}else if(res.equals("*net*")){
			 	StringBuffer errorbuf = new StringBuffer();
				errorbuf.append("No Translation Result!").append("\n\n");
				errorbuf.append("Error: invalid network!").append("\n\n");
				res = errorbuf.toString();
		         }
		}
		return res;
	}
	
	/**
	 * Runs on a worker thread and dispatches on THREAD_ID, which the caller must set before
	 * starting the thread.
	 */
	@Override
	public void run() {
		
	switch (THREAD_ID) { 
	case 1: 	
			// The translation goes to NoteEditorResult under "ocr_result", with the same
			// file_path.
			String ocrresult = translation(mText.getText().toString());
			Intent intent = new Intent(this, NoteEditorResult.class);
			Bundle bundle = new Bundle();		
			bundle.putString("file_path", filepath);
			bundle.putString("ocr_result", ocrresult);
			intent.putExtras(bundle);
			//Stop Progress Dialog
			dismissProgressDialog();
			startActivity(intent);
			break;
	case 2: 
			// With no bitmap nothing is written, yet saved still becomes true below.
			if (mbitmap != null) {
				BufferedOutputStream bos;
				try {
						bos = new BufferedOutputStream(new FileOutputStream(filepath));
						// Writes the bitmap as JPEG at quality 95.
						mbitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
						
						//save the OCR record
						Util util = Util.instance();
						// The OCR record is saved with the bitmap before the stream is flushed and
						// closed.
						util.save(ocr_result,filepath,this,mbitmap);
					
						bos.flush();
						bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mbitmap != null) {
					// Recycled and cleared, so a later camera launch needs a new handler message
					// before another bitmap can be written.
					mbitmap.recycle();
					mbitmap = null;
				}
			}
			saved =true;
			break;
	case 3: 
			//copy the image and save the OCR record
			Util util = Util.instance();
			// Copies the source image first, then saves the OCR record under the copied path.
			util.saveImage(mLoadDirectSrcPath,filepath);
			util.save(ocr_result,filepath,this);
			saved =true;
			break;
	}
	}

	/**
	 * Builds only dialog 1, a non-cancelable progress dialog, and records the showing flag in both
	 * the preference and the field; other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
        if (id == 1) 
        {
        	//Title: Title;  Msg : Message
            int titleId = R.string.translation_title_eng;
            int contentId = R.string.translation_eng;
            //ProgressDialog
            dialog = new ProgressDialog(this);
            dialog.setMax(100);
            dialog.incrementProgressBy(1);
            dialog.setTitle(titleId);
            dialog.setMessage(getResources().getString(contentId));
            dialog.setCancelable(false);
            preferences.edit().putBoolean("isDialogShowing", true).commit();
            isDialogShowing = true;
        }
        return dialog;	
	}

	/**
	 * 
	 * @param OCR_result,language: multi language
	 * @return
	 */
	private static String resultStr;

	/**
	 * Example: "abc" with {"x","y"} gives "abc\nx\ny\n". An empty array gives "" and a null array
	 * gives "abc\n". The result is also kept in the static resultStr.
	 */
	public static String init(String OCR_result, String[] language) {
		resultStr = "";
		resultStr = OCR_result + "\n";
		if (language != null) {
			if (language.length != 0) {
				for (int i = 0; i < language.length; i++) {
					resultStr = resultStr + language[i] + "\n";
				}
			} else
				resultStr = "";
		}
		return resultStr;
	}

	/**
	 * 
	 * @param language
	 *            :OCR_Secondary
	 * @return
	 */
	public static String init(String language) {
		// Null gives an empty string; anything else is returned unchanged and kept in resultStr.
		resultStr = "";
		if (language != null) {
			resultStr = language;
		}
		return resultStr;
	}

	//quit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back keep type 0 and go to super. Back shows a toast and returns false
		// while the image is still saving; once saved, it returns the edited text as "result" with
		// RESULT_OK and finishes.
		int type = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			type = 0;
			break;
		case KeyEvent.KEYCODE_BACK:
			type = 1;
			break;
		}
		if (type == 0) {
			return super.onKeyDown(keyCode, event);
		}
		//lock the picture before quit	
		if (saved == false) { 
			Toast.makeText(NoteEditor.this,"Please wait while saving image...", Toast.LENGTH_SHORT).show();
		}else{
		Intent intent = new Intent();  
        intent.putExtra("result", mText.getText().toString());  
        setResult(RESULT_OK, intent); 
        finish();
        return true;
		}
		
		return false;

	}

	
	/*
	 * EditText with LinedEditText
	 */
	public static class LinedEditText extends EditText {
		/**
		 * Rect reused on every draw so no new one is created per frame.
		 */
		private Rect mRect;
		private Paint mPaint;

		// we need this constructor for LayoutInflater
		public LinedEditText(Context context, AttributeSet attrs) {
			super(context, attrs);

			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			// ARGB colour: semi-transparent blue.
			mPaint.setColor(0x800000FF);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = getLineCount();
			Rect r = mRect;
			Paint paint = mPaint;

			for (int i = 0; i < count; i++) {
				// getLineBounds fills r with the line's box and returns its baseline; the rule is
				// drawn one pixel below it across the full width.
				int baseline = getLineBounds(i, r);

				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1,
						paint);
			}

			// Called after the rules so the text is painted on top of them.
			super.onDraw(canvas);
		}

	}

}
