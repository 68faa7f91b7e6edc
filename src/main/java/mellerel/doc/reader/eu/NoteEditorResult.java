/*
 * Shows recognised text in an editable field, lets the user share it, with the source image
 * optionally attached, and returns the edited text to the caller on Back. onCreate reads the image
 * path and text from the launching intent. The Share button either asks whether to attach the
 * image (ShareDialog) or goes straight to the target list (shareMessage). A tap in that list
 * (onItemClick) builds the outgoing intent from the shared fields file and isAddJpg, so those
 * fields must be set before the list is shown. The static init overloads only assemble result
 * strings in a shared static field.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.fenvatia.weibo.Weibo;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.File;

/**
 * Registered as the item-click listener of the share target list built in shareMessage.
 */
public class NoteEditorResult extends ActivityDocReader implements
        AdapterView.OnItemClickListener {
    protected static final int REQUEST_CODE_WEBSEARCH = 0;
    static {
        // Runs once when the class loads, so the OAuth consumer properties exist before any
        // instance is created.
        System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
        System.setProperty("weibo4j.oauth.consumerSecret",
                Weibo.CONSUMER_SECRET);
    }
    /**
     * Shared by both init overloads; each call overwrites it, so a returned string is only valid
     * until the next call.
     */
    private static String resultStr;
    private EditText mText;
    private Button mShare;
    private Intent ShareIntent;
    /**
     * Lists the targets for a plain-text ACTION_SEND, and maps a list position back to an intent
     * or resolve info in onItemClick.
     */
    private ShareAdapter mAdapter;
    private Dialog mDialog;
    private Context mContext;
    private CharSequence sharetitle = "";
    /**
     * Set from filepath on each Share click; onItemClick reads it only when isAddJpg is true,
     * which can only happen after this assignment.
     */
    private File file;
    private String filepath;
    private Button mView_iamge;

    /**
     * Dialog texts filled in by updateUiLanguage and read later by ShareDialog.
     */
    private CharSequence Title;
    private CharSequence Message;
    private CharSequence Ybutton;
    private CharSequence Nbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.note_editor_result);
        mContext = this;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        mAdapter = new ShareAdapter(mContext, intent);

        // findViews must run first, because setViews and updateUiLanguage both dereference the
        // button fields it assigns.
        findViews();
        setViews();
        updateUiLanguage(Setting.getUiLanguage());

        // The launching intent must carry both extras; file_path is read later by both button
        // listeners.
        Bundle b = getIntent().getExtras();
        filepath = b.getString("file_path");
        String ocr_result = b.getString("ocr_result");
        mText.setText(ocr_result);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setViews() {
        mShare.setOnClickListener(mLsnShare);
        mView_iamge.setOnClickListener(mLsnViewImage);
    }

    private void findViews() {
        mText = (EditText) findViewById(R.id.note_result);
        mShare = (Button) findViewById(R.id.share_result_button);
        mView_iamge = (Button) findViewById(R.id.view_result_image_button);
    }

    /**
     * Sets the title, the button labels and the texts that ShareDialog later shows. It must run
     * after findViews because it writes to the buttons.
     */
    private void updateUiLanguage(int type) {
        this.setTitle("OCR Reader");
        mShare.setText(R.string.menu_share_eng);
        mView_iamge.setText(R.string.view_image);
        sharetitle = "Send to";
        Title = "Tips";
        Message = "Attach the image in Email or SMS?\nNote: SMS support only OCR text or only image!";
        Ybutton = "Attach";
        Nbutton = "No need";
    }

    /**
     * EditText that underlines every text line, giving a ruled-paper look.
     */
    public static class LinedEditText extends EditText {
        private Rect mRect;
        private Paint mPaint;

        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);

            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            // Half-transparent blue, in ARGB form.
            mPaint.setColor(0x800000FF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getLineCount();
            Rect r = mRect;
            Paint paint = mPaint;

            // getLineBounds fills r with the line's box and returns its baseline; the rule is
            // drawn one pixel below the baseline across the box's full width.
            for (int i = 0; i < count; i++) {
                int baseline = getLineBounds(i, r);

                canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1,
                        paint);
            }

            // Called last so the text is painted over the rules.
            super.onDraw(canvas);
        }
    }

    private View.OnClickListener mLsnShare = new View.OnClickListener() {
        public void onClick(View v) {
            file = new File(filepath);
            ShareIntent = new Intent();
            ShareIntent.setAction(Intent.ACTION_SEND);
            String text = mText.getText().toString();
            ShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            ShareIntent.setType("text/plain");
            // With an image on disk, the user first chooses whether to attach it. Otherwise
            // attaching is switched off and the target list opens directly.
            if (file.exists())
                ShareDialog();
            else {
                isAddJpg = false;
                shareMessage();
            }
        }
    };

    private View.OnClickListener mLsnViewImage = new View.OnClickListener() {
        public void onClick(View v) {
            File file = new File(filepath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Passes a raw file URI typed as JPEG, so the viewer receives the path directly.
            intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "image/jpeg");
            startActivity(intent);
        }
    };

    /**
     * Joins str_ocr and each array entry, each followed by a newline; for example "abc" and
     * {"x","y"} give "abc\nx\ny\n".
     */
    public static String init(String str_ocr, String[] str_content_array) {
        resultStr = "";
        resultStr = str_ocr + "\n";
        // The else belongs to the inner length test: a null array gives str_ocr plus "\n", while
        // an empty non-null array gives "".
        if (str_content_array != null)
            if (str_content_array.length != 0)
                for (int i = 0; i < str_content_array.length; i++) {
                    resultStr += str_content_array[i] + "\n";
                }
            else
                resultStr = "";
        return resultStr;
    }

    /**
     * Null yields an empty string rather than null.
     */
    public static String init(String text) {
        resultStr = "";
        if (text != null) {
            resultStr = text;
        }
        return resultStr;

    }

    /**
     * Chosen in ShareDialog or the Share listener just before shareMessage; onItemClick reads it
     * to decide whether an image URI goes with the shared text.
     */
    private Boolean isAddJpg = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back hands the current, possibly edited, text to the caller under "result" with
        // RESULT_OK instead of the default finish. All other keys use default handling.
        case KeyEvent.KEYCODE_BACK:
            Intent intent = new Intent();
            intent.putExtra("result", mText.getText().toString());
            this.setResult(RESULT_OK, intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both buttons record the choice in isAddJpg before opening the target list. Dismissing the
     * dialog without a button shares nothing.
     */
    private void ShareDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                NoteEditorResult.this);
        builder.setTitle(Title)
                .setMessage(Message)
                .setCancelable(true)
                .setPositiveButton(Ybutton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isAddJpg = true;
                                shareMessage();
                            }
                        })
                .setNegativeButton(Nbutton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                isAddJpg = false;
                                shareMessage();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void shareMessage() {
        // A new list and dialog are made on each call, and mDialog always refers to the latest one
        // so onItemClick can dismiss it.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        ListView listView = new ListView(mContext);
        // A transparent cache colour hint keeps the list background transparent while it scrolls.
        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        alert.setTitle(getString(R.string.about_share_title));
        alert.setView(listView);
        mDialog = alert.create();

        mDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // The adapter's intent for the tapped row receives the text and stream extras below.
        Intent i = mAdapter.getIntentForPosition(position);
        Uri uri = null;
        if (isAddJpg) {
            uri = Uri.fromFile(file);
        }
        String content = null;
        // Text longer than 140 characters after trimming is cut to its first 137 characters plus
        // "...", exactly 140. For example, 200 characters become 137 + 3. Empty text leaves
        // content null.
        int length = 140;
        if (mText.getText() != null && !mText.getText().toString().equals("")) {
            // Because the trimmed length exceeds 140, the untrimmed string is at least as long, so
            // substring(0, 137) cannot go out of range.
            if (mText.getText().toString().trim().length() > length) {
                content = mText.getText().toString().substring(0, length - 3)
                        + "...";
            } else
                content = mText.getText().toString();
        }
        i.putExtra(Intent.EXTRA_TEXT, content);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // A row with no resolve info opens WebViewActivity with the same text and image extras
        // instead of an external app.
        if (mAdapter.getResolveInfo(position) == null) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setClass(NoteEditorResult.this, WebViewActivity.class);
            startActivity(intent);
        } else {
            startActivity(i);
        }
        // Closes the target list after either branch has started its activity.
        mDialog.dismiss();
    }

}
