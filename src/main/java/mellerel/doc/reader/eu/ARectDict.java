/*
 * Lets the user mark a rectangle on an image, runs OCR on that region and opens NoteEditor with
 * the text. onCreate reads the paths and flags from intent extras and loads the image into a
 * BitmapEditor and into a full-size mBitmap. The Recognize button shows a progress dialog and
 * starts run on a new thread. run calls getImageBuffer, which maps the selection into bitmap
 * coordinates through getRect, writes the crop to a temporary JPEG and reads it back as bytes for
 * OcrReader. The dialog's Cancel button calls OcrAdapter.cancel and sets a static flag that run
 * clears again when it finishes.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.Helper.Util;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ARectDict extends ActivityDocReader implements Runnable {
	private String filename;
	private String mSrcFile;
	/**
	 * The layout's image view; it supplies the selected rectangle and the ratios between view and
	 * bitmap coordinates.
	 */
	private BitmapEditor mImgEditor = null;
	private Button mRec;
	private Button mCancel;
	private int mToastResId;
	/**
	 * The full-size decoded image that crops are cut from; Cancel and Back recycle it and set it
	 * to null.
	 */
	public Bitmap mBitmap = null;
	/**
	 * When both mNormalView and mCameraSave are false, run saves the image if no OCR result is
	 * stored for it yet.
	 */
	private boolean mNormalView   = false;

	private boolean mCameraSave   = false;
	/**
	 * Passed through to NoteEditor unchanged.
	 */
	private int mPicPosition;
	/**
	 * Captured from the editor just before each selection is mapped, so they match the current
	 * display scale.
	 */
	private float mRatioX, mRatioY;
	ProgressDialog myDialog;
	/**
	 * Static, so every instance shares one flag, and other classes can read it through iscancel().
	 */
	private static boolean iscancel=false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.rectdict);
		// initViews must come before setViews, which attaches listeners to the views it looks up,
		// and before mImgEditor.load below.
		initViews();
		setViews();
		
		Bundle bundle = getIntent().getExtras();

		filename      = bundle.getString("file_path");
		mSrcFile      = bundle.getString("src_path");
		mCameraSave   = bundle.getBoolean("camera_save");
		mNormalView   = bundle.getBoolean("normal_view");
		mPicPosition  = bundle.getInt("list_position");
		
		// finish() does not stop onCreate, so the lines after this still run even when loading
		// failed.
		if (!mImgEditor.load(filename, this)) {
			showToast(mToastResId);
			finish();
		}
		
        /* show the usage tip unless the user turned it off */
        if(Setting.load() && Setting.ismCamDictTipOn())
        	processSingleTip();
		
		// On a new instance mBitmap is null, so the file is decoded again at full size as the crop
		// source, apart from what the editor displays.
		if(mBitmap == null || mBitmap.isRecycled()) {
			mBitmap = BitmapFactory.decodeFile(filename);
		}
		// Removes a temporary crop left over from an earlier run.
		deleteFilePath("/sdcard/mellerel/images/tmp_scanpicture.jpg");
	}
	
	/**
	 * Builds a non-cancelable progress dialog with the same settings as showDialog and keeps it in
	 * myDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		myDialog = new ProgressDialog(this);
		int titleId = R.string.gal_progressbar_recog_single_title;
		int messageId = R.string.gal_progressbar_recog_single_content;
		int cancelId = R.string.cancel;

		// Because the dialog is not cancelable, this Cancel button is the way the user can stop
		// recognition.
		myDialog.setButton(getString(cancelId), mLstProgressBarCancel);
		myDialog.setMax(100);
		myDialog.incrementProgressBy(1);
		myDialog.setTitle(titleId);
		myDialog.setMessage(getResources().getString(messageId));
		myDialog.setCancelable(false);
		return myDialog;
	}
	private DialogInterface.OnClickListener mLstProgressBarCancel = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			OcrAdapter.cancel();
			setcancel(true);
		}
	};
	public void setcancel(boolean flag){
		iscancel=flag;
	}
	public static boolean iscancel(){
		return iscancel;
	}
    private void processSingleTip() {
        int titleId = R.string.pic_dialog_tip;
        int textId =R.string.choose_word_rect_eng;
        int textPsId =R.string.choose_wordps_rect_eng;
        int checkId = R.string.dont_show_again_eng;
        showSimpleDialog(titleId, textId,textPsId,checkId);
    }
    private void showSimpleDialog(int titleId, int textId,int textPsId, int checkBoxId) {
    	
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        
        TextView text = new TextView(this);
        text.setGravity(Gravity.LEFT);
        text.setPadding(5, 5, 5, 5);
        text.setText(textId);
        text.setTextSize(15);
        layout.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        TextView textPs = new TextView(this);
        textPs.setGravity(Gravity.LEFT);
        textPs.setPadding(5, 5, 5, 5);
        textPs.setText(textPsId);
        textPs.setTextSize(15);
        layout.addView(textPs, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final CheckBox cb = new CheckBox(this);
        cb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        cb.setText(checkBoxId);
        // Each click writes the opposite of the checkbox state to the tip setting, reloading the
        // settings before the change and saving them after it.
        View.OnClickListener mLstCheck = new View.OnClickListener() {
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

        layout.addView(cb, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The custom layout is placed into the dialog after it is built; its only button, OK, just
        // dismisses it.
        AlertDialog alert = TipdialogCreate(titleId);
        alert.setView(layout);
        alert.show();
    }
    private AlertDialog TipdialogCreate(int titleId) {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setPositiveButton(
                        getOkId(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();

        return dialog;
    }

    private int getOkId() {
        return R.string.ok;
    }
	private void initViews() {
		mRec = (Button) findViewById(R.id.to_rec);
		mCancel = (Button) findViewById(R.id.to_cancel);
		mImgEditor = (BitmapEditor) findViewById(R.id.cap_iv_image);
		mRec.setText(R.string.gal_menu_recognize);
		mCancel.setText(R.string.cancel);
		mToastResId= R.string.pic_problem;
	}
	private void setViews() {
		mImgEditor.setNotify(mNotify);
		mRec.setOnClickListener(mLsRec);
		mCancel.setOnClickListener(mLsCancel);
	}
    /**
     * Reads the whole file into an array sized from file.length(). The loop repeats reads until
     * the array is full or the stream ends; a 5000-byte file might arrive as 4096 then 904. Files
     * over Integer.MAX_VALUE bytes, or a stream that ends early, make it throw IOException.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
       
        // Get the size of the file
        long length = file.length();
       
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("File is to large "+file.getName());
        }
       
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];
       
        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }
       
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }
       
        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
	/**
	 * Returns null when there is no selection or the selection has zero width or height. Otherwise
	 * it writes the crop as a JPEG file and returns the file's bytes; if writing fails, the error
	 * is only printed and the read still runs on whatever is at that path.
	 */
	private byte[] getImageBuffer() {
		Rect inputRect;
		if (mImgEditor.getSelectRectangle() != null) {
			mRatioX = mImgEditor.getRatioX();
			mRatioY = mImgEditor.getRatioY();
			inputRect = getRect(mImgEditor.getSelectRectangle());
			
			if (inputRect != null) {
				String path = "/sdcard/mellerel/images/tmp_scanpicture.jpg";
				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(
							new FileOutputStream(path));
					
					// The mapped rectangle must lie inside mBitmap, because createBitmap throws
					// IllegalArgumentException otherwise, and that is not caught here.
					Bitmap tmp_bitmap = Bitmap.createBitmap(mBitmap,
							inputRect.left, inputRect.top,
							inputRect.right - inputRect.left,
							inputRect.bottom - inputRect.top);
					// JPEG quality 90 on a 0 to 100 scale.
					tmp_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					tmp_bitmap.recycle();
					bos.flush();
					bos.close();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				File file = new File(path);
				byte[] bytes = null;
				try {
					bytes = getBytesFromFile(file);
					// The temporary file is deleted only after a successful read.
					file.delete();
				} catch (IOException e) {
				    e.printStackTrace();
				}
				return bytes;
			}
		}
		return null;
	}
	@Override
	protected void onResume() {
		// Reloads the image when the editor has no drawable, for example after Cancel or Back
		// cleared it.
		if (mImgEditor.getDrawable() == null) {
			mImgEditor.load(filename, this);
		}
		super.onResume();
	}
	
	private void deleteFilePath(String sPath) {
		File file = new File(sPath);
		if(file.exists()) {
			file.delete();
		}
	}
	/**
	 * An empty notifier: releasing a drag has no effect here.
	 */
	private BitmapEditor.INotify mNotify = new BitmapEditor.INotify() {
		public void mouseUpNotify() {
		}
	};
	@Override
	protected void onDestroy() {
		if (myDialog!= null)
			myDialog.dismiss();
		deleteFilePath("/sdcard/mellerel/images/tmp_scanpicture.jpg");
		super.onDestroy();
	}
	private OnClickListener mLsCancel = new OnClickListener() {
		public void onClick(View v) {
			if (mImgEditor != null) {
				// Releases the editor and the bitmap before finishing, the same steps as the Back
				// key in onKeyDown.
				mImgEditor.finalize();
				mImgEditor.setImageBitmap(null);
			}
			if(mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			ARectDict.this.finish();
		}
	};
	private OnClickListener mLsRec = new OnClickListener() {
		public void onClick(View v) {
			showDialog();
			// Recognition runs off the UI thread while the dialog shown just before it is on
			// screen.
			Thread thread = new Thread(ARectDict.this);
			thread.start();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Frees the same resources as Cancel, then lets the superclass handle Back as usual.
			if (mImgEditor != null) {
				mImgEditor.finalize();
				mImgEditor.setImageBitmap(null);
			}
			if(mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Maps a selection in view coordinates to bitmap coordinates and orders the corners. With
	 * ratios 2.0 and 1.5, (10,20)-(110,70) becomes (20,30)-(220,105), and a selection dragged up
	 * and left is swapped so that left < right and top < bottom. A zero width or height returns
	 * null.
	 */
	private Rect getRect(Rect inputRect) {
		Rect imageRect = new Rect();
		if (Math.abs(inputRect.right - inputRect.left) <= 0
				|| Math.abs(inputRect.bottom - inputRect.top) <= 0) {
			imageRect = null;
		} else {
			if (inputRect.right > inputRect.left) {
				imageRect.left = (int) (inputRect.left * mRatioX);
				imageRect.right = (int) (inputRect.right * mRatioX);
			} else {
				imageRect.right = (int) (inputRect.left * mRatioX);
				imageRect.left = (int) (inputRect.right * mRatioX);
			}
			if (inputRect.bottom > inputRect.top) {
				imageRect.top = (int) (inputRect.top * mRatioY);
				imageRect.bottom = (int) (inputRect.bottom * mRatioY);
			} else {
				imageRect.bottom = (int) (inputRect.top * mRatioY);
				imageRect.top = (int) (inputRect.bottom * mRatioY);
			}
		}
		return imageRect;
	}
	/**
	 * Shows the progress dialog directly rather than through onCreateDialog; the dialog can be
	 * closed only by its Cancel button or by run.
	 */
	private void showDialog() {
		int titleId = R.string.gal_progressbar_recog_single_title;
		int messageId = R.string.gal_progressbar_recog_single_content;
		int cancelId = R.string.cancel;
		myDialog = new ProgressDialog(this);
		myDialog.setButton(getString(cancelId), mLstProgressBarCancel);
		myDialog.setMax(100);
		myDialog.incrementProgressBy(1);
		myDialog.setTitle(titleId);
		myDialog.setMessage(getResources().getString(messageId));
		myDialog.setCancelable(false);
		myDialog.show();
	}
	/**
	 * Runs on the thread started by the Recognize button. ocrresult starts empty, so if there is
	 * no crop, NoteEditor receives an empty result. A "*cancel*" result only clears the flag and
	 * dismisses the dialog. Any other result is forwarded only if the dialog is still showing.
	 */
	public void run(){
		OcrReader ocrr=new OcrReader();
		byte[] imgbuffer = getImageBuffer();
		
		String ocrresult = "";
		if(imgbuffer!=null){
			ocrresult = ocrr.getocr(imgbuffer);
		}
		
		if(ocrresult.equals("*cancel*")){
			setcancel(false);
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
		}else{
			setcancel(false);
			if (myDialog!= null &&myDialog.isShowing()){
				myDialog.dismiss();
				Util util = Util.instance();
				/* save the image if it has no OCR result stored yet */
				if (!mNormalView && !mCameraSave) {
					String oldOcr = util.checkOcr(ARectDict.this,mSrcFile);
					if (oldOcr == null) {
						util.saveImage(filename, mSrcFile);
					}
				}
				Intent intent = new Intent(ARectDict.this, NoteEditor.class);
				Bundle bundle = new Bundle();
				// NoteEditor gets the source path when one was given, and the working image path
				// otherwise.
				if (mSrcFile == null) {
					bundle.putString("file_path", filename);
				} else {
					bundle.putString("file_path", mSrcFile);
				}
				bundle.putString("ocr_result", ocrresult);
				bundle.putBoolean("ARectDict", true);
				bundle.putBoolean("normal_view", mNormalView);
	            bundle.putInt("list_position", mPicPosition);	
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
