/*
 * Settings screen with a source-language picker and two toggles, blur detection and novice guide,
 * all stored through the Setting class. Picker choices and toggle clicks each run Setting.load,
 * one setter and Setting.save at once, so they persist as soon as they change. OK and the Back key
 * also save mCurUiLanguage and return RESULT_OK, while Cancel returns RESULT_CANCELED without
 * undoing earlier saves. onCreate runs findViews before setViews and updateUiLanguage, since both
 * use the found views.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import mellerel.doc.reader.base.ActivityDocReader;

public class ASetting extends ActivityDocReader{

	private static final int MENU_ID_OK = Menu.FIRST;
	private static final int MENU_ID_CANCEL = Menu.FIRST + 1;

	private TextView mTvUiLanguage = null;
	
	private TextView mTvBlurDetection = null;
	private ToggleButton mTbBlurDetection = null;
	
	private TextView mTvNoviceGuide = null;
	private ToggleButton mTbNoviceGuide = null;
	
	// Register Language
	final CharSequence[] items = { "English", "French", "German", "Italian",
			"Spainish", "Portuguese", "Swedish", "Danish", "Finnish",
			"Norwegian", "Dutch" };
	private TextView mTvRegLanguage = null;
	private Button mButtonLan = null;
	
	/**
	 * Starts at 1 but onCreate overwrites it with Setting.getUiLanguage(); nothing on this screen
	 * changes it afterwards, so OK writes back the loaded value.
	 */
	private int mCurUiLanguage = 1;
	
	private View.OnClickListener mLsnLanguage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ASetting.this);
			builder.setTitle("Choose Languages");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// item is the index tapped in items, so the stored source language runs from 0
					// to 10 in list order, e.g. tapping Dutch stores 10.
					mTvRegLanguage.setText("Language: " + items[item]);
					Setting.load();
					Setting.setSourceLanguage(item);
					Setting.save();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	private View.OnClickListener mLsnNoviceGuide = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toggle has already flipped when the click arrives, so isChecked gives the new
			// state to store.
			if(mTbNoviceGuide.isChecked())
			{
				Setting.load();
				Setting.setNoviceGuide(true);
				Setting.save();				
			}else{
				Setting.load();
				Setting.setNoviceGuide(false);
				Setting.save();	
			}
			
		}
	};
	
	private View.OnClickListener mLsnTbBlur = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mTbBlurDetection.isChecked())
			{
				Setting.load();
				Setting.setBlurDetection(true);
				Setting.save();				
			}else{
				Setting.load();
				Setting.setBlurDetection(false);
				Setting.save();	
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		findViews();
		setViews();

		updateUiLanguage(Setting.getUiLanguage());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_ID_OK, Menu.NONE, R.string.set_menu_ok)
				.setIcon(R.drawable.ok);
		menu.add(Menu.NONE, MENU_ID_CANCEL, Menu.NONE + 1,
				R.string.set_menu_cancel).setIcon(R.drawable.cancel);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_OK: {
			updateSetting();
			setResult(RESULT_OK);
			break;
		}
		case MENU_ID_CANCEL: {
			setResult(RESULT_CANCELED);
			break;
		}
		}

		// The base handler runs first; finish is then called for every item, including ones
		// neither case handles.
		boolean sel = super.onOptionsItemSelected(item);

		finish();

		return sel;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		menu.findItem(MENU_ID_OK).setTitle(R.string.ok);
		menu.findItem(MENU_ID_CANCEL).setTitle(R.string.cancel);

		return super.onMenuOpened(featureId, menu);
	}

	private void findViews() {
		mTvUiLanguage = (TextView) findViewById(R.id.set_tv_ui_language);
		mTvRegLanguage = (TextView) findViewById(R.id.tv_RegLan);
		mButtonLan = (Button) findViewById(R.id.btn_change);

		mTvBlurDetection = (TextView) findViewById(R.id.set_tv_blur_detection);
		mTbBlurDetection = (ToggleButton) findViewById(R.id.set_tb_blur_detection);
		
		mTvNoviceGuide = (TextView) findViewById(R.id.set_tv_novice_guide);
		mTbNoviceGuide = (ToggleButton) findViewById(R.id.set_tb_novice_guide);
	}

	private void setViews() {
		mButtonLan.setOnClickListener(mLsnLanguage);
		// Setting.getSourceLanguage() must be in 0 to 10 or this items lookup throws
		// ArrayIndexOutOfBoundsException.
		mTvRegLanguage.setText("Language: " + items[Setting.getSourceLanguage()]);
		
		
		final boolean bBlurDe = Setting.isBlurDetectionOn();
		if(bBlurDe == true) {			
			mTbBlurDetection.setChecked(true);
			mTbBlurDetection.setText(mTbBlurDetection.getTextOn());
		} else {
			mTbBlurDetection.setChecked(false);
			mTbBlurDetection.setText(mTbBlurDetection.getTextOff());
		}
		mTbBlurDetection.setOnClickListener(mLsnTbBlur);
		
		
		final boolean bNoviceGuide = Setting.getNoviceGuide();
		if(bNoviceGuide == true) {			
			mTbNoviceGuide.setChecked(true);
			mTbNoviceGuide.setText(mTbNoviceGuide.getTextOn());
		} else {
			mTbNoviceGuide.setChecked(false);
			mTbNoviceGuide.setText(mTbNoviceGuide.getTextOff());
		}
		mTbNoviceGuide.setOnClickListener(mLsnNoviceGuide);
	}

	private void updateUiLanguage(int language) {

		setTitle(R.string.set_title);

		// The key language is set to 1 on every call, whatever the language argument.
		Setting.setKeyLanguage(1);

		mTvBlurDetection.setText(R.string.set_tv_blur_detection);
		// New on/off strings do not change the text already shown, so the label is reassigned from
		// the current checked state below.
		mTbBlurDetection.setTextOn(getResources().getText(R.string.on));
		mTbBlurDetection.setTextOff(getResources().getText(R.string.off));
		if (mTbBlurDetection.isChecked())
			mTbBlurDetection.setText(mTbBlurDetection.getTextOn());
		else
			mTbBlurDetection.setText(mTbBlurDetection.getTextOff());
		
		mTvNoviceGuide.setText(R.string.set_tv_novice_guide);
		mTbNoviceGuide.setTextOn(getResources().getText(R.string.on));
		mTbNoviceGuide.setTextOff(getResources().getText(R.string.off));
		if(mTbNoviceGuide.isChecked())
			mTbNoviceGuide.setText(mTbNoviceGuide.getTextOn());
		else
			mTbNoviceGuide.setText(mTbNoviceGuide.getTextOff());

		// Kept for updateSetting, which saves it when the screen is left through OK or Back.
		mCurUiLanguage = language;
	}

	private void updateSetting() {
		// Only the UI language is saved here; toggles and source language were already saved on
		// click.
		Setting.load();
		Setting.setUiLanguage(mCurUiLanguage);
		Setting.save();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean sel = false;

		// Back behaves like the OK item (save, RESULT_OK, finish), and returning true consumes the
		// key so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateSetting();
			setResult(RESULT_OK);
			finish();
			sel = true;
		} else
			sel = super.onKeyDown(keyCode, event);

		return sel;
	}
}
