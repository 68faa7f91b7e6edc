/*
 * Main menu of the document reader. The capture, gallery, settings and thumbnail buttons first
 * pass a license and trial check, and the user then picks one of three OCR modes. A gallery pick
 * comes back in onActivityResult, which accepts only an existing JPEG of the right size. run() job
 * 1 then shrinks the image, handler message 0 routes it by the chosen mode, and job 2 reads the
 * file and opens NoteEditor with the OCR text. run() picks its job from THREAD_NAME_ID, so that
 * field must be set before each new Thread(this).start(); filename, mManagePath and
 * FILEBROWSER_DIRECTLY are shared between the UI thread and these jobs.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixletra.Helper.Util;
import com.fenvatia.aipim.d.xinge.XinGeUtil;
import com.fenvatia.android.config.LimitCfg;
import com.fenvatia.android.reader.ADownloadList;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements Runnable so that new Thread(this) runs run() against this activity's own fields. The
 * request codes below are matched in onActivityResult, and the dialog ids in the two
 * onCreateDialog forms.
 */
public class ANavigation extends ActivityDocReader implements Runnable {
	private static final int REQUEST_CODE_CAP_DICT = 0;
	private static final int REQUEST_CODE_LOAD_DICT = 1;
	private static final int REQUEST_CODE_VIDEO = 2;
	private static final int REQUEST_CODE_SETTING = 3;
	private static final int REQUEST_CODE_VIEWING = 4;

	private static final int DIALOG_ID_LIMIT = 7;

	/**
	 * DIALOG_LOAD and DIALOG_RECOGNIZE are built in onCreateDialog(int). DIALOG_ID_LIMIT is built
	 * in the two-argument form.
	 */
	private static final int DIALOG_LOAD = 30;
	private static final int DIALOG_RECOGNIZE = 31;

	/**
	 * Static, so one cancel flag is shared by every instance and can be read through the static
	 * iscancel() without an activity.
	 */
	private static boolean iscancel = false;
	private LinearLayout mOcr = null;
	private Button mSetting = null;
	private Button mCapDict = null;
	private Button mLoadDict = null;
	private Button mAbout = null;
	private Button mPhotoManage = null;

	private Button mMarket = null;
	private Button mMarket_all_soft = null;

	/**
	 * Resource ids are held in fields so that updateUiLanguage can reassign them. Toasts and
	 * dialogs read these fields, not the R constants.
	 */
	private int update_soft_is_latest = R.string.update_soft_is_latest;
	private int update_soft_check = R.string.update_soft_check;

	private int NOT_EXISTED_ID = R.string.file_not_exist_or_removed;
	private int SIZE_SMALL_ID = R.string.size_is_too_small;
	private int STYLE_MUST_JPEG = R.string.pic_must_be_jpeg;

	/**
	 * Static flag that the first Back press in quit() raises and that the timer task clears 2 s
	 * later.
	 */
	private static Boolean isExit = false;
	/**
	 * OCR mode chosen in createSelection: 0 Auto, 1 Rectangular selection, 2 Line. Handler message
	 * 0 routes on it, and it is saved and restored with the instance state.
	 */
	private int FILEBROWSER_DIRECTLY = 0;
	private ProgressDialog check_version_dialog;
	/**
	 * Recognition progress dialog. run() job 2 opens the editor only while it is showing, and
	 * onDestroy dismisses it.
	 */
	private ProgressDialog myDialog;
	/**
	 * Path of the picked image. Job 1 may replace it with the path of the scaled copy, which job 2
	 * then reads.
	 */
	private String filename;
	private String ocrresult;
	/**
	 * Per-image path that Global.completeManagePath builds from the file name of the picked image.
	 */
	private String mManagePath;
	private String mChoosePicture;
	private UpdateSoft up;

	@Override
	protected void onRestart() {
		Global.makeDir();
		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);

		XinGeUtil.register(this);
		Global.makeDir();
		findViews();
		setViews();

		// update ui language with user config
		if (Setting.load()) {
			updateUiLanguage(Setting.getUiLanguage());
		}

		// Both calls must return true before the check runs. A trial count of 11 or more, with a
		// stored license that differs from the computed one, shows the registration tip; a count
		// of 10 still passes.
		if (Register.init(this) && Setting.load()) {
			if (Setting.getTrialTimes() > 10
					&& !Setting.getLicense().equals(Register.calcLicense())) {
				RegTip.setreg();
				String mDeviceId = Register.getDeviceId();
				RegTip.processSingleTip(this, mDeviceId);
			}
		}
	}

	/**
	 * The two-argument form builds only the limit dialog, shown when LimitCfg reports no saves
	 * left. Its buttons open ADownloadList or the registration tip; any other id goes to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_LIMIT:
			AlertDialog.Builder limitDialog = new AlertDialog.Builder(this);
			limitDialog.setMessage(R.string.bizcard_edit_save_limit_msg);
			limitDialog.setPositiveButton(
					R.string.bizcard_edit_save_limit_btn_download,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent aDownloadList = new Intent(ANavigation.this,
									ADownloadList.class);
							startActivity(aDownloadList);
						}
					});

			limitDialog.setNegativeButton(R.string.reg_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RegTip.setreg();
							String mDeviceId = Register.getDeviceId();
							RegTip.processSingleTip(ANavigation.this, mDeviceId);
						}
					});
			dialog = limitDialog.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.reg_menu_title);
		menu.add(0, 2, 0, R.string.update_soft_menu);
		return true;
	}

	/**
	 * Titles are reset from resources each time the menu opens. Positions 0 and 1 match the order
	 * of the add calls in onCreateOptionsMenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(0).setTitle(R.string.reg_menu_title);
		menu.getItem(1).setTitle(R.string.update_soft_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids 1 and 2 come from onCreateOptionsMenu. A licensed user gets the tip with the
		// stored license passed in; otherwise setreg runs first and the tip gets only the device
		// id.
		switch (item.getItemId()) {
		case 1:
			if (!Setting.getLicense().equals(Register.calcLicense())) {
				RegTip.setreg();
				String mDeviceId = Register.getDeviceId();
				RegTip.processSingleTip(this, mDeviceId);
			} else {
				String mDeviceId = Register.getDeviceId();
				RegTip.processSingleTip(this, mDeviceId, Setting.getLicense());
			}
			break;
		case 2:
			Do_UpdateSoft();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored so that a recreated activity still routes the returned picture by the mode
		// chosen before it left.
		FILEBROWSER_DIRECTLY = savedInstanceState.getInt(
				"FILEBROWSER_DIRECTLY", 0);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("FILEBROWSER_DIRECTLY", FILEBROWSER_DIRECTLY);
		super.onSaveInstanceState(outState);
	}

	// 手动检测升级
	private void Do_UpdateSoft() {
		up = new UpdateSoft(this);
		// This progress dialog stays up until run() job 3 dismisses it on the worker thread.
		check_version_dialog = ProgressDialog.show(this, "",
				getString(update_soft_check), true);
		// The job id is set before start because run() reads it once, when it begins.
		this.THREAD_NAME_ID = 3;
		new Thread(this).start();
	}

	/**
	 * Maps the locale country to a language number (US 1, CN 2, TW 3) and stores it as both the
	 * system and the UI language. It saves only when the stored system language differs; other
	 * countries leave the settings as they are.
	 */
	private void updateSystemLanguage() {
		// get system language
		String country = getResources().getConfiguration().locale.getCountry();
		// get the setting language
		if (country.equals("US")) {
			if (Setting.getSysLanguage() != 1) {
				Setting.setSysLanguage(1);
				Setting.setUiLanguage(1);
				Setting.save();
			}
		} else if (country.equals("TW")) {
			if (Setting.getSysLanguage() != 3) {
				Setting.setSysLanguage(3);
				Setting.setUiLanguage(3);
				Setting.save();
			}
		} else if (country.equals("CN")) {
			if (Setting.getSysLanguage() != 2) {
				Setting.setSysLanguage(2);
				Setting.setUiLanguage(2);
				Setting.save();
			}
		}
	}

	/**
	 * Reassigns the resource-id fields and the title background, and hides the adTaobao container.
	 * It needs findViews to have run first.
	 */
	private void updateUiLanguage(int language) {
		mOcr.setBackgroundResource(R.drawable.mainpage_eng_title);
		update_soft_is_latest = R.string.update_soft_is_latest;
		update_soft_check = R.string.update_soft_check;
		NOT_EXISTED_ID = R.string.file_not_exist_or_removed;
		SIZE_SMALL_ID = R.string.size_is_too_small;
		STYLE_MUST_JPEG = R.string.pic_must_be_jpeg;
		adTaobao.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Needs findViews first, or every call here hits a null view. mMarket opens ABuySoft, and
	 * mLsnMarket is attached to mMarket_all_soft.
	 */
	private void setViews() {
		mCapDict.setOnClickListener(mLsnCapDict);
		mLoadDict.setOnClickListener(mLsnLoadDict);
		mSetting.setOnClickListener(mLsnSetting);
		mAbout.setOnClickListener(mLsnAbout);
		mPhotoManage.setOnClickListener(mLsnView);

		mMarket.setOnClickListener(mLsnBuy);
		mMarket_all_soft.setOnClickListener(mLsnMarket);
	}

	private void findViews() {
		mOcr = (LinearLayout) findViewById(R.id.navigation_ocr);
		mCapDict = (Button) findViewById(R.id.btn_cap_dict);
		mLoadDict = (Button) findViewById(R.id.btn_load_dict);
		mSetting = (Button) findViewById(R.id.btn_setting);
		mAbout = (Button) findViewById(R.id.btn_about);
		mPhotoManage = (Button) findViewById(R.id.btn_photo_manage);
		mMarket = (Button) findViewById(R.id.btn_market);
		mMarket_all_soft = (Button) findViewById(R.id.btn_market_allsoft);
		adTaobao = (LinearLayout) findViewById(R.id.ad_container);
	}

	// let the user pick the OCR mode, then launch the given intent
	private void createSelection(final Intent intent, final int which,
			final boolean flag) {
		String selectTitle = "OCR Option:";
		CharSequence[] items = { "Auto OCR", "Rectangular selection OCR",
				"Line OCR" };
		mChoosePicture = "choose picture";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(selectTitle);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				FILEBROWSER_DIRECTLY = item;
				Bundle bundle = new Bundle();
				bundle.putInt("isdirectly", item);
				intent.putExtras(bundle);
				if (flag) {
					startActivityForResult(
							Intent.createChooser(intent, mChoosePicture), which);
				} else {
					startActivityForResult(intent, which);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// capture a picture for recognition
	private View.OnClickListener mLsnCapDict = new View.OnClickListener() {
		public void onClick(View v) {
			Register.init(ANavigation.this);
			Setting.load();
			// License and trial are reloaded on every click, so a change made in settings or in
			// the registration tip applies at once. With external storage mounted the mode dialog
			// comes first; without it ACapture starts directly, with no mode extra.
			if (!Setting.getLicense().equals(Register.calcLicense())) {
				if (Setting.getTrialTimes() > 10) {
					RegTip.setreg();
					String mDeviceId = Register.getDeviceId();
					RegTip.processSingleTip(ANavigation.this, mDeviceId);
				} else {
					try {
						Intent intent = new Intent(ANavigation.this,
								ACapture.class);
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							createSelection(intent, REQUEST_CODE_CAP_DICT,
									false);
						} else
							startActivityForResult(intent,
									REQUEST_CODE_CAP_DICT);
					} catch (Exception ex) {
						Log.e("Exception", ex.getMessage());
					}
				}
			} else {
				try {
					Intent intent = new Intent(ANavigation.this, ACapture.class);
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						createSelection(intent, REQUEST_CODE_CAP_DICT, false);
					} else
						startActivityForResult(intent, REQUEST_CODE_CAP_DICT);
				} catch (Exception ex) {
					Log.e("Exception", ex.getMessage());
				}
			}
		}
	};

	// 选择图片进行识别（相册）
	private View.OnClickListener mLsnLoadDict = new View.OnClickListener() {
		public void onClick(View v) {
			// A click that passes the limit check adds to the save count before the license check
			// and before any image is chosen, so a pick that is later cancelled still counts.
			if (!LimitCfg.haveSave(ANavigation.this)) {
				showDialog(DIALOG_ID_LIMIT);
			} else {
				LimitCfg.addSaveCount(ANavigation.this);
				Register.init(ANavigation.this);
				Setting.load();
				if (!Setting.getLicense().equals(Register.calcLicense())) {
					if (Setting.getTrialTimes() > 10) {
						RegTip.setreg();
						String mDeviceId = Register.getDeviceId();
						RegTip.processSingleTip(ANavigation.this, mDeviceId);
					} else {
						try {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								createSelection(intent,
										REQUEST_CODE_LOAD_DICT, true);
							} else
								startActivityForResult(Intent.createChooser(
										intent, "choose picture"),
										REQUEST_CODE_LOAD_DICT);
						} catch (Exception ex) {
							Log.e("Exception", ex.getMessage());
						}
					}
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							createSelection(intent, REQUEST_CODE_LOAD_DICT,
									true);
						} else
							startActivityForResult(Intent.createChooser(intent,
									"choose picture"), REQUEST_CODE_LOAD_DICT);
					} catch (Exception ex) {
						Log.e("Exception", ex.getMessage());
					}
				}
			}
		}
	};

	private View.OnClickListener mLsnSetting = new View.OnClickListener() {
		public void onClick(View v) {
			// Same license and trial gate as capture. Settings returns under REQUEST_CODE_SETTING,
			// where the UI language is reapplied.
			Register.init(ANavigation.this);
			Setting.load();
			if (!Setting.getLicense().equals(Register.calcLicense())) {
				if (Setting.getTrialTimes() > 10) {
					RegTip.setreg();
					String mDeviceId = Register.getDeviceId();
					RegTip.processSingleTip(ANavigation.this, mDeviceId);
				} else {
					try {
						Intent intent = new Intent(ANavigation.this,
								ASetting.class);
						startActivityForResult(intent, REQUEST_CODE_SETTING);
					} catch (Exception ex) {
						Log.e("Exception", ex.getMessage());
					}
				}
			} else {
				try {
					Intent intent = new Intent(ANavigation.this, ASetting.class);
					startActivityForResult(intent, REQUEST_CODE_SETTING);
				} catch (Exception ex) {
					Log.e("Exception", ex.getMessage());
				}
			}
		}
	};

	private View.OnClickListener mLsnAbout = new View.OnClickListener() {
		public void onClick(View v) {
			// About opens without the license check. A failure to start is only logged.
			try {
				Intent intent = new Intent(ANavigation.this, AAbout.class);
				startActivity(intent);
			} catch (Exception ex) {
				Log.e("Exception", ex.getMessage());
			}
		}
	};

	private View.OnClickListener mLsnView = new View.OnClickListener() {
		public void onClick(View v) {
			// Same gate again. Thumbnail returns under REQUEST_CODE_VIEWING, which
			// onActivityResult ignores.
			Register.init(ANavigation.this);
			Setting.load();
			if (!Setting.getLicense().equals(Register.calcLicense())) {
				if (Setting.getTrialTimes() > 10) {
					RegTip.setreg();
					String mDeviceId = Register.getDeviceId();
					RegTip.processSingleTip(ANavigation.this, mDeviceId);
				} else {
					try {
						Intent intent = new Intent(ANavigation.this,
								Thumbnail.class);
						startActivityForResult(intent, REQUEST_CODE_VIEWING);
					} catch (Exception ex) {
						Log.e("Exception", ex.getMessage());
					}
				}
			} else {
				try {
					Intent intent = new Intent(ANavigation.this,
							Thumbnail.class);
					startActivityForResult(intent, REQUEST_CODE_VIEWING);
				} catch (Exception ex) {
					Log.e("Exception", ex.getMessage());
				}
			}
		}
	};

	private View.OnClickListener mLsnBuy = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ANavigation.this, ABuySoft.class);
			startActivity(intent);
		}
	};

	// open the market page of this app, or of all the publisher's apps
	private View.OnClickListener mLsnMarket = new View.OnClickListener() {
		public void onClick(View v) {
			String uri = "market://search?q=pname:" + getPackageName();
			if (v.equals(mMarket_all_soft)) {
				uri = "market://search?q=pub:\"Example Apps Studio\"";
			}
			try {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// Limiting the intent to the store app package makes startActivityForResult throw
				// when that app is missing, and the catch turns this into the no-market toast.
				// Request code 7 falls to the default case of onActivityResult.
				installIntent.setPackage("com.android.vending");
				installIntent.setData(Uri.parse(uri));
				startActivityForResult(installIntent, 7);
			} catch (Exception ex) {
				Toast.makeText(ANavigation.this, getNoMarketTip(),
						Toast.LENGTH_SHORT).show();
				Log.e("Exception", ex.getMessage());
			}
		}
	};

	/**
	 * Created as a field during construction on the main thread, so its messages run there.
	 * Workers send 0 after loading an image, 1 with an update AlertDialog, and 2 when the version
	 * is current.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Mode 0 shows the recognition dialog and starts job 2. Modes 1 and 2 hand the
				// image path and the manage path to ARectDict or ACamDict, and no OCR runs in this
				// class.
				if (ANavigation.this.FILEBROWSER_DIRECTLY == 0) {
					THREAD_NAME_ID = 2;
					showDialog();
					new Thread(ANavigation.this).start();
				} else if (ANavigation.this.FILEBROWSER_DIRECTLY == 1) {
					Intent intent = new Intent(ANavigation.this, ARectDict.class);
					Bundle bundle = new Bundle();
					bundle.putString("src_path", mManagePath);
					bundle.putString("file_path", filename);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (ANavigation.this.FILEBROWSER_DIRECTLY == 2) {
					Intent intent = new Intent(ANavigation.this, ACamDict.class);
					Bundle bundle = new Bundle();
					bundle.putString("src_path", mManagePath);
					bundle.putString("file_path", filename);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case 1:
				((AlertDialog) msg.obj).show();
				break;
			case 2:
				Toast.makeText(ANavigation.this,
						ANavigation.this.update_soft_is_latest,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Cancel button of the recognition dialog. It asks OcrAdapter to stop and raises the static
	 * flag; job 2 clears the flag after getocr returns.
	 */
	private DialogInterface.OnClickListener mLstProgressBarCancel = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			OcrAdapter.cancel();
			setcancel(true);
			if (dialog != null)
				dialog.dismiss();
		}
	};

	private int getNoMarketTip() {
		return R.string.nav_no_market;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataV) {
		super.onActivityResult(requestCode, resultCode, dataV);
		switch (requestCode) {
		case REQUEST_CODE_CAP_DICT:
			break;
		case REQUEST_CODE_LOAD_DICT:
			if (resultCode == RESULT_OK) {
				// mimeType starts empty, so a query that fails or returns no row ends in the JPEG
				// toast.
				String mimeType = "";
				Uri uriData = dataV.getData();
				String scheme = uriData.getScheme();
				// A content URI is resolved through the media store: the first row gives the MIME
				// type and the file path. Any other scheme, such as file, uses the URI path and
				// judges the type by its extension.
				if ("content".equals(scheme)) {
					ContentResolver localContentResolver = getContentResolver();
					String[] columns = { Media.MIME_TYPE, Media.DATA };
					Cursor rets = localContentResolver.query(uriData, columns,
							null, null, null);
					if (rets != null && rets.getCount() > 0) {
						rets.moveToFirst();
						mimeType = rets.getString(0); // mime type
						filename = rets.getString(1); // picture file path
					}
					if (rets != null) {
						rets.close();
					}
				} else {
					filename = uriData.getPath();
					mimeType = getMimeType(filename);
				}

				// Only image/jpeg passes. For "/sdcard/DCIM/a.jpg" the name becomes "a.jpg" and
				// mManagePath is built from it. The load dialog stays up until job 1 dismisses it.
				if ("image/jpeg".equals(mimeType)) {
					File file = new File(filename);
					if (!file.exists()) {
						showToast(NOT_EXISTED_ID);
					} else {

						Util util = Util.instance();
						if (!util.rightSize(filename)) {
							showToast(SIZE_SMALL_ID);
						} else {
							String name = filename.substring(filename
									.lastIndexOf("/") + 1);
							mManagePath = Global.completeManagePath(name);
							showDialog(DIALOG_LOAD);
							THREAD_NAME_ID = 1;
							// Here this is the activity, so the thread runs run() as job 1.
							new Thread(this).start();
						}
					}
				} else {
					showToast(STYLE_MUST_JPEG);
				}
			}
			break;
		case REQUEST_CODE_VIDEO:
			break;
		case REQUEST_CODE_SETTING:
			// A settings result reloads and reapplies the UI language, then saves the settings
			// back.
			if (resultCode == RESULT_OK) {
				Setting.load();
				updateUiLanguage(Setting.getUiLanguage());
				Setting.save();
			}
			break;
		case REQUEST_CODE_VIEWING:
			break;
		default:
			break;
		}
	}

	private String getMimeType(String filePath) {
		// With no dot, the index becomes 0 and the whole path is compared. The match ignores
		// case, so "a.JPG" is JPEG too.
		int dotPosition = filePath.lastIndexOf(".");
		dotPosition = dotPosition + 1;
		String end = filePath.substring(dotPosition).toLowerCase();
		if ("jpg".equals(end) || "jpeg".equals(end))
			return "image/jpeg";
		else
			return "";
	}

	/**
	 * Unmanaged recognition dialog, shown by the handler before job 2 starts. It is kept in
	 * myDialog so that job 2 can tell whether the user cancelled; progress starts at 1 of 100.
	 */
	private void showDialog() {
		int titleId = R.string.gal_progressbar_recog_single_title;
		int contentId = R.string.gal_progressbar_recog_single_content;
		int buttonId = R.string.cancel;
		myDialog = new ProgressDialog(this);
		myDialog.setButton(this.getString(buttonId), mLstProgressBarCancel);
		myDialog.setMax(100);
		myDialog.incrementProgressBy(1);
		myDialog.setTitle(titleId);
		myDialog.setMessage(getResources().getString(contentId));
		myDialog.setCancelable(false);
		myDialog.show();
	}

	public void setcancel(boolean cancel) {
		iscancel = cancel;
	}

	public static boolean iscancel() {
		return iscancel;
	}

	/**
	 * Reads the whole file into one array. read may return fewer bytes than asked, so the loop
	 * advances offset: a 10-byte file read as 4 then 6 fills the array, while end of stream at
	 * offset 4 throws. A length over Integer.MAX_VALUE cannot fit an array and is rejected first.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			// File is too large
			throw new IOException("File is to large " + file.getName());
		}
		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		is.close();
		return bytes;
	}

	/**
	 * Job selector for run(): 1 loads and scales, 2 runs OCR, 3 checks for an update, 4 sends the
	 * daily report.
	 */
	private int THREAD_NAME_ID;

	@Override
	public void run() {
		Message message = null;
		switch (this.THREAD_NAME_ID) {
		case 1:
			ImageAdapter adapter = new ImageAdapter();
			ImageAdapter.ImageProperty imgProperty = adapter.getProperty(filename);
			if (null != imgProperty) {
				int width = imgProperty.mWidth;
				int height = imgProperty.mHeight;
				// Images larger than 1600x1200 are shrunk to fit that box, keeping the aspect
				// ratio. For example, 3200x2400 gives a scale of 0.5 and a 1600x1200 copy,
				// 1700x1300 gives 1200/1300 and a 1569x1200 copy, and 1500x2000 gives 0.6 and a
				// 900x1200 copy. The float product is truncated by the int cast.
				if (width > 1600 || height > 1200) {
					float scale;
					// Landscape images must fit both limits, so the smaller ratio wins, and
					// 1920x1080 keeps the original file. In the other branch width never exceeds
					// height, so width times 1200/height is at most 1200 and only the height ratio
					// is needed. If scale fails, filename keeps the original path.
					if (width > height) {
						scale = Math.min((float) 1600 / width, (float) 1200 / height);
						if (width == 1920 && height == 1080) {
						} else if (adapter.scale(filename,
								Global.completeImagePath("tmp_src.jpg"),
								(int) (width * scale), (int) (height * scale))) {
							filename = Global.completeImagePath("tmp_src.jpg");
						}
					} else {
						scale = (float) 1200 / height;
						if (adapter.scale(filename,
								Global.completeImagePath("tmp_src.jpg"),
								(int) (width * scale), 1200)) {
							filename = Global.completeImagePath("tmp_src.jpg");
						}
					}
				}

				try {
					// dismissDialog throws IllegalArgumentException for an id that was never
					// shown. The exception is ignored so that the handler still gets message 0.
					dismissDialog(DIALOG_LOAD);
					removeDialog(DIALOG_LOAD);

				} catch (IllegalArgumentException iae) {
				}
				mHandler.sendEmptyMessage(0);

			}

			break;
		case 2:
			OcrReader ocrr = new OcrReader();
			Util util = Util.instance();
			File file = new File(filename);
			byte[] imgbuffer = null;
			try {
				// On a read failure imgbuffer stays null and no OCR runs.
				imgbuffer = getBytesFromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (imgbuffer != null) {
				ocrresult = ocrr.getocr(imgbuffer);
				// A "*cancel*" result marks a cancelled run: the flag is cleared and no editor
				// opens.
				if ("*cancel*".equals(ocrresult)) {
					setcancel(false);
					if (myDialog != null && myDialog.isShowing()) {
						myDialog.dismiss();
					}
					return;
				}
				setcancel(false);
				// The editor opens only while the dialog is still showing, so a run whose dialog
				// the cancel button dismissed ends here.
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
					Intent intent = new Intent(this, NoteEditor.class);
					Bundle bundle = new Bundle();

					String oldOcr = util.checkOcr(this, mManagePath);

					// Directboolean is set only when OCR returned text and checkOcr finds nothing
					// stored for mManagePath.
					if (ocrresult != null && oldOcr == null) {
						bundle.putBoolean("Directboolean", true);
					}
					bundle.putString("file_path", mManagePath);
					bundle.putString("src_path", filename);
					bundle.putString("ocr_result", ocrresult);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
			break;
		case 3:
			// A true result from checkSoftVersion hands the update AlertDialog to the handler as
			// message 1; false sends 2 for the up-to-date toast. The progress dialog is dismissed
			// either way.
			if (up.checkSoftVersion()) {
				check_version_dialog.dismiss();
				message = new Message();
				message.what = 1;
				message.obj = up.update_alert;
				mHandler.sendMessage(message);
			} else {
				check_version_dialog.dismiss();
				message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}
			break;
		case 4:
			// If today's yyMMdd string equals the stored one, nothing is sent. Only a 200 response
			// stores today's string, so a failed request is tried again on the next run of this
			// job.
			String lastReportDay = Setting.getInitTTID();
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			String todayStr = sdf.format(new Date());
			if (!todayStr.equals(lastReportDay)) {
				try {
					// The request URL carries the device id and the subscriber id read from
					// TelephonyManager.
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imei = tm.getDeviceId();
					String imsi = tm.getSubscriberId();
					String ttid = "YOUR_TTID";
					String url = "https://m.taobao.com/syscheck.htm?ttid=" + ttid
							+ "&imei=" + imei + "&imsi=" + imsi
							+ "&clt_act=startup";
					HttpGet httpRequest = new HttpGet(url);
					HttpResponse response = new DefaultHttpClient()
							.execute(httpRequest);
					if (response.getStatusLine().getStatusCode() == 200) {
						Setting.load();
						Setting.setInitTTID(todayStr);
						Setting.save();
					}
				} catch (ClientProtocolException e) {
					Log.e("initTTID", e.getMessage());
				} catch (IOException e) {
					Log.e("initTTID", e.getMessage());
				}
			}
		}
	}

	private LinearLayout adTaobao;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_RECOGNIZE) {
			int titleId = R.string.gal_progressbar_recog_single_title;
			int contentId = R.string.gal_progressbar_recog_single_content;
			int buttonId = R.string.cancel;
			myDialog = new ProgressDialog(this);
			myDialog.setButton(this.getString(buttonId), mLstProgressBarCancel);
			myDialog.setMax(100);
			myDialog.incrementProgressBy(1);
			myDialog.setTitle(titleId);
			myDialog.setMessage(getResources().getString(contentId));
			myDialog.setCancelable(false);
			return myDialog;
		} else if (id == DIALOG_LOAD) {
			int titleId = R.string.file_progressbar_load_title;
			int contentId = R.string.file_progressbar_load_content;
			ProgressDialog myDialog = new ProgressDialog(this);
			myDialog.setTitle(titleId);
			myDialog.setMessage(getResources().getString(contentId));
			myDialog.setIndeterminate(true);
			myDialog.setCancelable(false);
			return myDialog;
		} else if (id == DIALOG_ID_LIMIT) {
			// The limit dialog is built in the two-argument form; a host whose showDialog calls
			// only this form (Robolectric) gets it from there.
			return onCreateDialog(id, null);
		}

		return null;
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the recognition dialog and cancels the exit timer, so no timer task outlives
		// the activity.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		tExit.cancel();
		super.onDestroy();
	}

	Timer tExit = new Timer();

	public void quit() {
		// The first Back press shows a tip and arms a 2 s timer of its own. A second press while
		// isExit is still true finishes and ends the process.
		if (isExit == false) {
			isExit = true;
			showToast(R.string.exit_system);
			// A TimerTask can be scheduled only once, so each first press gets a new one.
			tExit.schedule(new TimerTask() {
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}
		// false is returned for every key, and super.onKeyDown is never called here.
		return false;
	}
}
