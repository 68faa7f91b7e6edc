/*
 * Shows one image at a time from the shared list Thumbnail.mHolderList and offers paging, zoom,
 * rotation, OCR, sharing and deletion for it. onCreate reads the start index from the intent extra
 * "position" and loads that image into an ImageEditorBcrX placed inside a ScrollFrameX. Arrow
 * keys, swipe messages sent to mHandler and button clicks all move mPicPosition with wraparound
 * and reload the image, in most cases through showNextView. mPicPosition, mPicCount and mFilePath
 * must stay in step with the shared list, which delete() shrinks. OCR runs on a worker thread
 * through run(), which uses Thread_ID to pick the progress dialog, and a static cancel flag is
 * reset after each OCR result.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvatia.weibo.Weibo;

import com.ixletra.Helper.Holder;
import com.ixletra.Helper.ImageEditorBcrX;
import com.ixletra.Helper.ImagedbUtil;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements click, item-click and Runnable itself, so one instance serves the buttons, the share
 * list and the OCR worker thread.
 */
public class NormalView extends ActivityDocReader implements View.OnClickListener, Runnable,
		AdapterView.OnItemClickListener {
	private Button edit_photo;
	private Button recog_photo;
	private Button lessen_photo;
	private Button enlarge_photo;
	private Button rotateleft_photo;
	private Button rotateright_photo;
	private Button share_photo;
	private Button delete_photo;

	/**
	 * String resource id set in updateUiLanguage and shown as a toast when the first load in
	 * onCreate fails.
	 */
	private int mFileRemovedId;
	/**
	 * Dialog ids handled by onCreateDialog; onClick opens ID_DELETE_CHECKED, and delete()
	 * dismisses and removes it so the next request builds it again.
	 */
	private final int DIALOG_LOAD = 1;
	private final int DIALOG_RECOG_FILE = 2;
	private final int ID_DELETE_CHECKED = 3;

	private String mFilePath;
	/**
	 * Index into Thumbnail.mHolderList of the image on screen, kept in [0, mPicCount) by the
	 * wraparound in every paging path.
	 */
	private int mPicPosition;
	/**
	 * Size of the shared list, read in onCreate and refreshed by delete(); a value of 0 or 1 turns
	 * paging off.
	 */
	private int mPicCount;

	static {
		// Runs once when the class loads, before any instance exists, and copies two OAuth
		// settings from constants of the imported Weibo class into system properties.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
	}
	/**
	 * Cancel handler shared by both OCR progress dialogs and by the DIALOG_RECOG_FILE dialog.
	 */
	DialogInterface.OnClickListener mLstProgressBarCancel;

	ProgressDialog mEditDialog;
	ProgressDialog mRecDialog;

	/**
	 * Static so other code can poll NormalView.iscancel() without an instance; startThread lowers
	 * it again after every OCR result.
	 */
	private static boolean iscancel = false;
	/**
	 * Request code for the WebViewActivity share fallback; onActivityResult reloads the current
	 * image when that activity returns.
	 */
	private static final int Share_Result = 10;
	private Context mContext;
	private Dialog mDialog;
	private ShareAdapter mAdapter;
	public Handler mHandler;

	private static final int Thread_Edit_Id = 101;
	private static final int Thread_Rec_Id = 102;
	/**
	 * Set just before new Thread(this).start() so that run() knows which progress dialog the
	 * worker should dismiss.
	 */
	private int Thread_ID;

	public ImageEditorBcrX mImageEdBcr;
	private ScrollFrameX mHScrollView;

	/**
	 * Alternates for MSG_ZOOM: true means the next message zooms in, false means it zooms out, so
	 * two messages in a row zoom in and then back out.
	 */
	private boolean mZoomTag = true;
	public boolean mFling;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Share_Result:
			showNextView();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public NormalView() {
		// A Handler built without a Looper binds to the thread that constructs the activity, the
		// main thread, so the UI updates below run there.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ScrollFrameX.MSG_PREVIOUS:
					// Paging needs at least two images; with 0 or 1 the message does nothing.
					if (mPicCount == 0 || 1 == mPicCount) {
						break;
					}
					if (Thumbnail.mHolderList.size() > 0) {
						mPicPosition -= 1;
						// Backward wrap: with mPicCount 4, position 0 becomes -1 and then 3.
						if (mPicPosition < 0) {
							mPicPosition = mPicCount - 1;

						}
						mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
						boolean flag = mImageEdBcr.load(mFilePath, mPicPosition);
						// Each picture is tried once at most.
						int tries = 1;
						// tries counts the first load, so with mPicCount 4 at most three more
						// loads follow, each one step further back, and a list with no readable
						// image stops after four attempts.
						while (!flag && tries++ < mPicCount) {
							mPicPosition -= 1;
							if (mPicPosition < 0) {
								mPicPosition = mPicCount - 1;

							}
							mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
							flag = mImageEdBcr.load(mFilePath, mPicPosition);
						}
						// Both zoom buttons hide when the image cannot zoom either way; otherwise
						// each is enabled only for the direction still possible. The
						// non-short-circuit | evaluates both calls.
						if (!(mImageEdBcr.zoomInAble() | mImageEdBcr.zoomOutAble())) {
							enlarge_photo.setVisibility(View.INVISIBLE);
							lessen_photo.setVisibility(View.INVISIBLE);
						} else {
							enlarge_photo.setVisibility(View.VISIBLE);
							lessen_photo.setVisibility(View.VISIBLE);
							enlarge_photo.setEnabled(mImageEdBcr.zoomInAble());
							lessen_photo.setEnabled(mImageEdBcr.zoomOutAble());
						}
					}
					break;
				case ScrollFrameX.MSG_NEXT:
					if (mPicCount == 0 || 1 == mPicCount) {
						break;
					}
					if (Thumbnail.mHolderList.size() > 0) {
						mPicPosition += 1;
						// Forward wrap: with four images, position 3 becomes 4 and then 0.
						if (mPicPosition == mPicCount) {
							mPicPosition = 0;
						}
						mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
						// Unlike MSG_PREVIOUS, which inlines its retry loop, forward paging reuses
						// showNextView, which retries forward.
						showNextView();
					}
					break;
				case ScrollFrameX.MSG_ZOOM:
					// Zooming is skipped until an image path has been set.
					if (mFilePath != null) {
						if (mZoomTag) {
							mImageEdBcr.zoomIn();
							mZoomTag = false;
						} else {
							mImageEdBcr.zoomOut();
							mZoomTag = true;
						}

						if (!(mImageEdBcr.zoomInAble() | mImageEdBcr.zoomOutAble())) {
							enlarge_photo.setVisibility(View.INVISIBLE);
							lessen_photo.setVisibility(View.INVISIBLE);
						} else {
							enlarge_photo.setEnabled(mImageEdBcr.zoomInAble());
							lessen_photo.setEnabled(mImageEdBcr.zoomOutAble());
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		mLstProgressBarCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stops the OCR engine first, then raises the flag that startThread clears, then
				// closes the dialog if one was passed.
				OcrAdapter.cancel();
				setcancel(true);
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		};
	}

	/**
	 * Loads the image at mPicPosition. On a failed load it steps forward, wrapping from mPicCount
	 * - 1 to 0, until a load succeeds or each image was tried once. Callers must set mPicPosition
	 * in [0, mPicCount) and mFilePath to match it first.
	 */
	private void showNextView() {
		boolean flag = mImageEdBcr.load(mFilePath, mPicPosition);
		// Each picture is tried once at most.
		int tries = 1;
		while (!flag && tries++ < mPicCount) {
			mPicPosition += 1;
			if (mPicPosition == mPicCount) {
				mPicPosition = 0;
			}
			mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
			flag = mImageEdBcr.load(mFilePath, mPicPosition);
		}

		if (!(mImageEdBcr.zoomInAble() | mImageEdBcr.zoomOutAble())) {
			enlarge_photo.setVisibility(View.INVISIBLE);
			lessen_photo.setVisibility(View.INVISIBLE);
		} else {
			// Makes both buttons visible again because an earlier image may have hidden them.
			enlarge_photo.setVisibility(View.VISIBLE);
			lessen_photo.setVisibility(View.VISIBLE);
			enlarge_photo.setEnabled(mImageEdBcr.zoomInAble());
			lessen_photo.setEnabled(mImageEdBcr.zoomOutAble());
		}

	}

	@Override
	protected void onRestart() {
		// On return to this activity, reloads the current image only when the editor holds none.
		if (mImageEdBcr.mImage == null) {
			showNextView();
		}
		super.onRestart();
	}

	/**
	 * Runs on the worker thread: reads the whole image at mPicPosition, runs OCR on the bytes,
	 * clears the cancel flag and dismisses the dialog, then opens NoteEditor with the path, the
	 * OCR text, the normal_view flag and the list position.
	 */
	private void startThread(ProgressDialog dialog) {
		byte[] buffer = null;
		OcrReader ocrr = new OcrReader();
		// The path is read when the thread runs, not when the button was pressed.
		String tempFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
		File srcFile = new File(tempFilePath);
		try {
			buffer = getBytesFromFile(srcFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (buffer != null) {
			String ocrResult = ocrr.getocr(buffer);
			// This marker result means the run was cancelled, so only the dialog is closed and no
			// editor opens.
			if ("*cancel*".equals(ocrResult)) {
				setcancel(false);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			} else {
				setcancel(false);
				// The editor opens only while the dialog is still showing, so a dialog already
				// closed by its cancel button stops the launch.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(NormalView.this, NoteEditor.class);
					Bundle bundle = new Bundle();
					bundle.putString("file_path", tempFilePath);
					bundle.putString("ocr_result", ocrResult);
					bundle.putBoolean("normal_view", true);
					bundle.putInt("list_position", mPicPosition);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}

	}

	public void run() {
		// Both ids take the same startThread path and differ only in which progress dialog they
		// dismiss.
		switch (Thread_ID) {
		case Thread_Edit_Id:
			startThread(mEditDialog);
			break;
		case Thread_Rec_Id:
			startThread(mRecDialog);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back releases the editor's resources before finishing with RESULT_OK; if finalize
			// throws, the error is logged and finish is skipped.
			setResult(RESULT_OK);
			try {
				mImageEdBcr.finalize();
				finish();
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			// Left and right use the same wraparound as the swipe messages and then reload through
			// showNextView.
			if (mPicCount == 0 || 1 == mPicCount) {
				break;
			}
			mPicPosition -= 1;
			if (mPicPosition < 0) {
				mPicPosition = mPicCount - 1;
			}
			mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
			showNextView();
		}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (mPicCount == 0 || 1 == mPicCount) {
				break;
			}
			mPicPosition += 1;
			if (mPicPosition == mPicCount) {
				mPicPosition = 0;
			}
			mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
			showNextView();
		}
			break;
		}
		// Every key, including the handled ones, is still passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets button labels from string resources, so it must run after findViews has filled the
	 * button fields.
	 */
	private void updateUiLanguage() {
		mFileRemovedId = R.string.file_not_exist_or_removed;
		rotateleft_photo.setText(R.string.norview_rotate_left);
		rotateright_photo.setText(R.string.norview_rotate_right);
		enlarge_photo.setText(R.string.norview_zoom_in);
		lessen_photo.setText(R.string.norview_zoom_out);
		edit_photo.setText(R.string.norview_edit);
		recog_photo.setText(R.string.norview_recognize);
		share_photo.setText(R.string.norview_share);
		delete_photo.setText(R.string.norview_delete);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: findViews fills the fields that setViews and updateUiLanguage use, and
		// the thumbnail bitmaps are recycled before the full image loads.
		setContentView(R.layout.x_normal_view);

		mContext = this;
		// The share adapter is built from a plain-text ACTION_SEND intent and later lists the
		// targets in shareMessage.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		mAdapter = new ShareAdapter(mContext, intent);
		Setting.load();

		mImageEdBcr = new ImageEditorBcrX(this, this);

		findViews();
		setViews();
		safeReleaseBitmap();
		updateUiLanguage();

		// The starting intent must carry an int extra "position" inside the list bounds.
		mPicPosition = getIntent().getExtras().getInt("position");

		if (Thumbnail.mHolderList != null) {
			mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
			mPicCount = Thumbnail.mHolderList.size();
		}

		boolean flag = mImageEdBcr.load(mFilePath, mPicPosition);

		// A failed first load shows a toast and finishes, but finish() does not return, so the
		// setup below still runs this time.
		if (!flag) {
			showToast(mFileRemovedId);
			finish();
		}

		if (!(mImageEdBcr.zoomInAble() | mImageEdBcr.zoomOutAble())) {
			enlarge_photo.setVisibility(View.INVISIBLE);
			lessen_photo.setVisibility(View.INVISIBLE);
		} else {
			enlarge_photo.setEnabled(mImageEdBcr.zoomInAble());
			lessen_photo.setEnabled(mImageEdBcr.zoomOutAble());
		}

		// Hands the scroll frame this activity, then adds the editor view to fill it.
		mHScrollView.setNormalV(this);
		mHScrollView.addView(mImageEdBcr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

	}

	/** Recycles the thumbnail bitmaps held by the gallery lists. */
	private void safeReleaseBitmap() {
		// Walks both shared lists and recycles each bitmap that is non-null and not yet recycled,
		// so a second call recycles nothing twice.
		Holder holder = null;
		int size = Thumbnail.mHolderList.size();
		int mSize = Thumbnail.mSubHolderList.size();

		for (int i = 0; i < size; i++) {
			holder = Thumbnail.mHolderList.get(i);
			if (holder.bit != null && !holder.bit.isRecycled()) {
				holder.bit.recycle();
			}
		}
		for (int j = 0; j < mSize; j++) {
			holder = Thumbnail.mSubHolderList.get(j);
			if (holder.bit != null && !holder.bit.isRecycled()) {
				holder.bit.recycle();
			}
		}
	}

	public void findViews() {
		rotateleft_photo = (Button) findViewById(R.id.xrotateleft);
		rotateright_photo = (Button) findViewById(R.id.xrotateright);
		enlarge_photo = (Button) findViewById(R.id.xenlarge);
		lessen_photo = (Button) findViewById(R.id.xlessen);
		edit_photo = (Button) findViewById(R.id.xedit);
		recog_photo = (Button) findViewById(R.id.xrecog);
		share_photo = (Button) findViewById(R.id.xphoto_share);
		delete_photo = (Button) findViewById(R.id.xdelete);

		mHScrollView = (ScrollFrameX) findViewById(R.id.xHScroll);

	}

	public void setViews() {
		rotateleft_photo.setOnClickListener(this);
		rotateright_photo.setOnClickListener(this);
		enlarge_photo.setOnClickListener(this);
		lessen_photo.setOnClickListener(this);
		edit_photo.setOnClickListener(this);
		recog_photo.setOnClickListener(this);
		share_photo.setOnClickListener(this);
		delete_photo.setOnClickListener(this);
	}

	/**
	 * Reads the whole file into one array. read may return fewer bytes than asked, so the loop
	 * advances offset, for example 4, 4 and then 2 bytes for a 10-byte file. Lengths above
	 * Integer.MAX_VALUE are rejected because array sizes are ints, and an early end of stream
	 * throws.
	 */
	public byte[] getBytesFromFile(File file) throws IOException {

		InputStream is = new FileInputStream(file);
		long length = file.length();

		if (length > Integer.MAX_VALUE) {
			throw new IOException("File is to large " + file.getName());
		}
		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		is.close();
		return bytes;
	}

	/**
	 * Builds and shows the dialog that the edit path's worker dismisses. It is kept in its own
	 * field so that run() can hand the right dialog to startThread, and setCancelable(false)
	 * leaves the cancel button as the only way to close it.
	 */
	private void showEidtDialog() {
		int mtitleId = R.string.gal_progressbar_recog_single_title;
		int mcontentId = R.string.gal_progressbar_recog_single_content;
		int mbuttonId = R.string.cancel;
		mEditDialog = new ProgressDialog(this);
		mEditDialog.setButton(getString(mbuttonId), mLstProgressBarCancel);
		mEditDialog.setMax(100);
		mEditDialog.incrementProgressBy(1);
		mEditDialog.setTitle(mtitleId);
		mEditDialog.setMessage(getResources().getString(mcontentId));
		mEditDialog.setCancelable(false);
		mEditDialog.show();
	}

	/**
	 * Same as the edit dialog, but stored in mRecDialog for the Auto OCR path.
	 */
	private void showRecDialog() {
		int mtitleId = R.string.gal_progressbar_recog_single_title;
		int mcontentId = R.string.gal_progressbar_recog_single_content;
		int mbuttonId = R.string.cancel;
		mRecDialog = new ProgressDialog(this);
		mRecDialog.setButton(getString(mbuttonId), mLstProgressBarCancel);
		mRecDialog.setMax(100);
		mRecDialog.incrementProgressBy(1);
		mRecDialog.setTitle(mtitleId);
		mRecDialog.setMessage(getResources().getString(mcontentId));
		mRecDialog.setCancelable(false);
		mRecDialog.show();
	}

	/**
	 * Builds a dialog the first time showDialog is called for an id; unknown ids return null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog tipDialog;
		switch (id) {
		case DIALOG_LOAD: {
			int titleId = R.string.file_progressbar_load_title;
			int contentId = R.string.file_progressbar_load_content;
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(titleId);
			dialog.setMessage(getResources().getString(contentId));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			tipDialog = dialog;
		}
			break;
		case DIALOG_RECOG_FILE: {
			int mtitleId = R.string.gal_progressbar_recog_single_title;
			int mcontentId = R.string.gal_progressbar_recog_single_content;
			int mbuttonId = R.string.cancel;
			ProgressDialog dialog = new ProgressDialog(this);
			tipDialog = dialog;
			dialog.setButton(getString(mbuttonId), mLstProgressBarCancel);
			dialog.setMax(100);
			dialog.incrementProgressBy(1);
			dialog.setTitle(mtitleId);
			dialog.setMessage(getResources().getString(mcontentId));
			dialog.setCancelable(false);
		}
			break;
		// Delete confirmation: the positive button runs delete(), and the negative button only
		// closes the dialog.
		case ID_DELETE_CHECKED: {
			int mTipTitleId = R.string.delete_progress_title;
			int mTipContentId = R.string.delete_progress_content;
			int mTipPoButtonId = R.string.delete_progress_button_positive;
			int mTipButtonId = R.string.delete_progress_button;
			FrameLayout frame = new FrameLayout(this);
			TextView tv = new TextView(this);
			tv.setTextColor(Color.WHITE);
			tv.setText(mTipContentId);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			frame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mTipTitleId);

			builder.setView(frame);

			builder.setPositiveButton(mTipPoButtonId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			});

			builder.setNegativeButton(mTipButtonId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			tipDialog = builder.create();
		}
			break;
		default: {
			tipDialog = null;
		}
		}
		return tipDialog;
	}

	public void setcancel(boolean b) {
		iscancel = b;
	}

	public static boolean iscancel() {
		return iscancel;
	}

	/**
	 * Every action returns early when the list is empty.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xenlarge:
			if (mPicCount == 0) {
				return;
			}
			mImageEdBcr.zoomIn();
			if (!(mImageEdBcr.zoomInAble() | mImageEdBcr.zoomOutAble())) {
				enlarge_photo.setVisibility(View.INVISIBLE);
				lessen_photo.setVisibility(View.INVISIBLE);
			} else {
				enlarge_photo.setEnabled(mImageEdBcr.zoomInAble());
				lessen_photo.setEnabled(mImageEdBcr.zoomOutAble());
			}
			break;
		case R.id.xlessen:
			if (mPicCount == 0) {
				return;
			}
			mImageEdBcr.zoomOut();
			if (!(mImageEdBcr.zoomInAble() | mImageEdBcr.zoomOutAble())) {
				enlarge_photo.setVisibility(View.INVISIBLE);
				lessen_photo.setVisibility(View.INVISIBLE);
			} else {
				enlarge_photo.setEnabled(mImageEdBcr.zoomInAble());
				lessen_photo.setEnabled(mImageEdBcr.zoomOutAble());
			}
			break;
		case R.id.xrotateleft:
			if (mPicCount == 0) {
				return;
			}
			mImageEdBcr.rotateLeftWithScale();
			break;
		case R.id.xrotateright:
			if (mPicCount == 0) {
				return;
			}
			mImageEdBcr.rotateRightWithScale();
			break;

		case R.id.xedit:
			if (mPicCount == 0) {
				return;
			}
			String recog = Thumbnail.mHolderList.get(mPicPosition).recog;
			String tFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
			// This marker means the image has not been recognized yet, so OCR runs first; any
			// other value is passed to NoteEditor as the stored OCR text.
			if ("NoOcrResult_first".equals(recog)) {
				showEidtDialog();
				Thread_ID = Thread_Edit_Id;
				new Thread(this).start();
			} else {
				Intent intent = new Intent();
				intent.setClass(NormalView.this, NoteEditor.class);
				Bundle bundle = new Bundle();
				bundle.putString("file_path", tFilePath);
				bundle.putString("ocr_result", recog);
				bundle.putBoolean("normal_view", true);
				bundle.putInt("list_position", mPicPosition);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		case R.id.xrecog:
			if (mPicCount == 0) {
				return;
			}
			createSelection();
			break;

		case R.id.xphoto_share:
			if (mPicCount == 0) {
				return;
			}
			shareMessage();
			break;

		case R.id.xdelete:
			// The extra size check guards delete(), which indexes the shared list directly.
			if (mPicCount == 0 || Thumbnail.mHolderList.size() <= 0) {
				return;
			}
			showDialog(ID_DELETE_CHECKED);
			break;

		default:
			break;
		}
	}

	/**
	 * Removes the database row, the thumbnail and image files, and both list entries, then shows a
	 * neighbouring image. For example, with three images, deleting position 2 leaves a count of 2,
	 * and since 2 > 1 the position wraps to 0.
	 */
	private void delete() {
		mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;
		String thumbPath = Thumbnail.mHolderList.get(mPicPosition).thumbPath;
		int tKeyId = Thumbnail.mHolderList.get(mPicPosition).id;
		ImagedbUtil mIdbUtil = new ImagedbUtil(this);
		// If open throws, the error is printed and the row delete is still attempted.
		try {
			mIdbUtil.open();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		mIdbUtil.delete(tKeyId);
		mIdbUtil.close();

		new File(thumbPath).delete();
		new File(mFilePath).delete();

		// The holder is fetched before removal so that the same object can be removed from
		// mSubHolderList.
		Holder holder = Thumbnail.mHolderList.get(mPicPosition);
		Thumbnail.mHolderList.remove(mPicPosition);
		Thumbnail.mSubHolderList.remove(holder);
		mPicCount = Thumbnail.mHolderList.size();

		// When the last image is gone, the view is cleared and the activity closes.
		if (mPicCount == 0) {
			mImageEdBcr.setImageDrawable(null);
			mFilePath = null;
			finish();
		} else {
			if (mPicPosition > mPicCount - 1) {
				mPicPosition = 0;
			}
			mFilePath = Thumbnail.mHolderList.get(mPicPosition).imagePath;

			dismissDialog(ID_DELETE_CHECKED);
			removeDialog(ID_DELETE_CHECKED);

			showNextView();
		}
	}

	/**
	 * Item 0 runs Auto OCR on the worker thread behind mRecDialog. Item 1 releases the editor's
	 * resources and opens ARectDict with the image path and the list position.
	 */
	private void createSelection() {
		String selectTitle = "OCR Option:";
		final CharSequence[] items = { "Auto OCR", "Rectangular selection OCR" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(selectTitle);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					showRecDialog();
					Thread_ID = Thread_Rec_Id;
					new Thread(NormalView.this).start();
					break;
				case 1:
					Intent intent = new Intent(NormalView.this, ARectDict.class);
					Bundle bundle = new Bundle();
					bundle.putString("file_path", Thumbnail.mHolderList.get(mPicPosition).imagePath);
					bundle.putBoolean("normal_view", true);
					bundle.putInt("list_position", mPicPosition);
					intent.putExtras(bundle);
					mImageEdBcr.finalize();
					startActivity(intent);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	// fun share start
	private void shareMessage() {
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = mAdapter.getIntentForPosition(position);
		File file = new File(mFilePath);
		Uri uri = Uri.fromFile(file);
		i.putExtra(Intent.EXTRA_STREAM, uri);
		i.setType("image/*");
		if (mAdapter.getResolveInfo(position) == null) {
			Intent intent2 = new Intent();
			intent2.putExtra(Intent.EXTRA_STREAM, uri);
			intent2.setClass(this, WebViewActivity.class);
			startActivityForResult(intent2, Share_Result);
		} else {
			startActivity(i);
		}
		mDialog.dismiss();
	}

}
