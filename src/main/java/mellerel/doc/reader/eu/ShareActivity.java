/*
 * Composes and posts a short status, with an optional picture, through the Weibo client. onCreate
 * fills the editor from one of two sources. The first is a data URI treated as the authorization
 * callback: its verifier is exchanged for an access token, and text and an image path are then
 * restored from the "uri_content" preferences. The second is a share intent's EXTRA_TEXT and
 * EXTRA_STREAM. imageFilePath is the state these share: it is set while loading, read by the send
 * button and cleared by the clear dialog. A counter tracks the 140-character limit and gates the
 * send button, and close, a successful send and the back key all leave through finishActivity.
 */
package mellerel.doc.reader.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvatia.weibo.OAuthConstant;
import cn.fenvatia.weibo.Status;
import cn.fenvatia.weibo.Weibo;
import cn.fenvatia.weibo.WeiboException;
import cn.fenvatia.weibo.http.AccessToken;
import cn.fenvatia.weibo.http.RequestToken;

import java.io.File;

public class ShareActivity extends Activity implements OnClickListener {
	private static final String TAG = "ShareActivity";
	private EditText mEdit;
	private ImageView mImageView;
	private TextView mTextNum;
	private Button mSend;

	private LinearLayout mShare_mblog_view_relativeLayout;
	
	/**
	 * Local path of the picture to attach; null or empty means a text-only post, and a value set
	 * by the callback path makes onCreate skip the share-intent extras.
	 */
	private String imageFilePath = null;

	/**
	 * Name of the preferences file holding the saved token pair; the next two constants are its
	 * keys.
	 */
	public static final String ACCESS_TOKEN = "ACCESSTOKEN";
	public static final String ACCESS_TOKEN_TOKEN = "ACCESSTOKEN_TOKEN";
	public static final String ACCESS_TOKEN_SECRET = "ACCESSTOKEN_SECRET";
	/**
	 * Character limit; longer prefilled text is cut to 137 characters plus "...", which is exactly
	 * this length.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_mblog_view);
		mEdit = (EditText) findViewById(R.id.etEdit);
		mImageView = (ImageView) findViewById(R.id.imageView);

		Button close = (Button) findViewById(R.id.btnClose);
		close.setOnClickListener(this);
		mSend = (Button) findViewById(R.id.btnSend);
		mSend.setOnClickListener(this);
		
		LinearLayout total = (LinearLayout) findViewById(R.id.ll_text_limit_unit);
		total.setOnClickListener(this);
		
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		
		mShare_mblog_view_relativeLayout = (LinearLayout)findViewById(R.id.share_mblog_view_relativeLayout);
		
		//get oauth verifier
		Uri uri = null;
		// A WeiboException from the token exchange is swallowed, so nothing below it in this block
		// runs, imageFilePath stays null and the share-intent path further down still fills the
		// screen.
		try {
			uri = this.getIntent().getData();
			if (uri != null) {
				RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
				AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
				// The token is persisted for later launches, where getAccessToken reads it back on
				// send, and is also set on the OAuthConstant singleton for this session.
				saveAccessToken(accessToken);
				OAuthConstant.getInstance().setAccessToken(accessToken);

				// Each restored key is blanked once read, so a later callback does not restore the
				// same text or picture a second time.
				SharedPreferences mShare = getSharedPreferences("uri_content", Context.MODE_PRIVATE);
				String mUri = mShare.getString("imagePath", null);
				String mContent = mShare.getString("content", null);
				if(mUri != null && !mUri.equals("")){
					mShare.edit().putString("imagePath", "").commit();
					Uri parseU = Uri.parse(mUri);
					imageFilePath = parseU.getPath();
					System.out.println("imageFilePath:ShareActivity-->" +imageFilePath);

					Bitmap pic = BitmapFactory.decodeFile(imageFilePath);
					mImageView.setImageBitmap(pic);
					
					mShare_mblog_view_relativeLayout.setVisibility(View.VISIBLE);
				}else{
					mShare_mblog_view_relativeLayout.setVisibility(View.GONE);
				}
				
				if(mContent != null && !mContent.equals("")){
					mShare.edit().putString("content", "").commit();
					
					//判断text长度是否大于140，大于则截断并加...
					if (mContent.length() > ShareActivity.WEIBO_MAX_LENGTH) {
						mContent = mContent.substring(0, 137) + "...";
					}
					
					mEdit.setText(mContent);
				}
			}
		} catch (WeiboException e) {
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			// Extras are read only when no picture path was set above; a restored text without a
			// picture can still be replaced here by EXTRA_TEXT.
			if(imageFilePath == null){
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					
					String strContent = bundle.getString(Intent.EXTRA_TEXT);
					if(strContent != null && !strContent.equals("")){
						//判断text长度是否大于140，大于则截断并加...
						if (strContent.length() > ShareActivity.WEIBO_MAX_LENGTH) {
							strContent = strContent.substring(0, 137) + "...";
						}
						
						mEdit.setText(strContent);
					}
					
					Object oUri = bundle.get(Intent.EXTRA_STREAM);// 获取图片地址
					if(oUri != null && !oUri.toString().equals("")){
						Uri u = Uri.parse(oUri.toString());
						// For a file URI the path is used directly; a content URI is resolved
						// through the media store below, keeping the URI's own path when the query
						// yields no row.
						imageFilePath = u.getPath();
						if ("content".equals(u.getScheme())) {
							// A content link names a gallery row, whose file path is its DATA column.
							Cursor cursor = getContentResolver().query(u, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							if (cursor != null && cursor.moveToFirst()) {
								imageFilePath = cursor.getString(0);
							}
							if (cursor != null) {
								cursor.close();
							}
						}
						System.out.println("imageFilePath:ShareActivity-->" +imageFilePath);
						// decodeFile returns null for a path it cannot decode, which leaves the
						// image view empty.
						Bitmap pic = BitmapFactory.decodeFile(imageFilePath);
						
						mImageView.setImageBitmap(pic);
					}else{
						mShare_mblog_view_relativeLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole current text instead of using the change arguments, so pastes
				// and deletions of any size give the same count.
				String str = mEdit.getText().toString();
				int textLen = str.length();
				
				// Within the limit the counter shows characters left, in gray, and send is
				// enabled; over it, the counter shows the excess in red and send is disabled.
				// Example: 150 characters show 10 in red.
				if (textLen <= WEIBO_MAX_LENGTH) {
					textLen = WEIBO_MAX_LENGTH - textLen;
					mTextNum.setTextColor(getResources().getColor(R.color.text_num_gray));//灰色
					if (!mSend.isEnabled()) {
						mSend.setEnabled(true);
					}
				} else {
					
					textLen = textLen - WEIBO_MAX_LENGTH;
					
					mTextNum.setTextColor(Color.RED);//红色,文字超出限制
					if (mSend.isEnabled()) {
						mSend.setEnabled(false);
					}
				}
				mTextNum.setText(String.valueOf(textLen));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The counter shows what the prefilled text leaves, before any edit.
		mTextNum.setText(String.valueOf(WEIBO_MAX_LENGTH - mEdit.getText().length()));
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.btnClose) {
			finishActivity();
		} 
		else if (viewId == R.id.btnSend) {
			try {
				// A token saved by an earlier authorization takes precedence; without one, the
				// session's client and token from OAuthConstant are used.
				AccessToken accessToken = getAccessToken();
				Weibo weibo = null;
				if (accessToken == null) {
					weibo = OAuthConstant.getInstance().getWeibo();
					weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
				} else {
					weibo = new Weibo();
					weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
				}
				Status status;
				// Without a picture path the text is posted alone; otherwise the file at
				// imageFilePath is uploaded with it.
				if (imageFilePath == null || imageFilePath.equals("")) {
					status = weibo.updateStatus(mEdit.getText().toString());
				} else {
					status = weibo.uploadStatus(mEdit.getText().toString(), new File(imageFilePath));
				}
				Log.i(TAG, "id:" + status.getId() + ",user" + status.getUser());
				Toast.makeText(this, getString(R.string.about_success), Toast.LENGTH_SHORT).show();
				finishActivity();
			} catch (WeiboException e) {
				Log.d(TAG, "StatusCode:" + e.getStatusCode(), e);
				// Status 400 is reported as a repeated post; any other failure gets the generic
				// failure toast, and in both cases the screen stays open for another try.
				if (e.getStatusCode() == 400) {// 此处是判断是否重复发送
					Toast.makeText(this, getString(R.string.about_repeat_msg), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.about_fialure), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(viewId == R.id.ll_text_limit_unit){
			// Tapping the counter asks before clearing the text, the preview and imageFilePath, so
			// the next send is text-only.
			AlertDialog d = new AlertDialog.Builder(ShareActivity.this)
			.setTitle(R.string.attention)
			.setMessage(R.string.delete_all)
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEdit.setText("");
						mImageView.setImageBitmap(null);
						mShare_mblog_view_relativeLayout.setVisibility(View.GONE);
						imageFilePath = null;
					}
				}).setNegativeButton(R.string.cancel, null).create();
			d.show();	
		}
	}

	private void saveAccessToken(AccessToken accessToken) {
		// commit() writes synchronously, so the token pair is stored before onCreate goes on.
		getSharedPreferences(ACCESS_TOKEN, Context.MODE_PRIVATE).edit().putString(ACCESS_TOKEN_TOKEN, accessToken.getToken()).putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret()).commit();
	}

	private AccessToken getAccessToken() {
		SharedPreferences s = getSharedPreferences(ACCESS_TOKEN, Context.MODE_PRIVATE);
		String token = s.getString(ACCESS_TOKEN_TOKEN, null);
		String tokenSecret = s.getString(ACCESS_TOKEN_SECRET, null);
		// null when no token was saved, so that the session's token is used.
		return token == null ? null : new AccessToken(token, tokenSecret);
	}
	
	//capture back key to finish
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_flag = true;
		// Back finishes through finishActivity and returns false instead of passing the key to the
		// default handler; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return_flag = false;
		} else {
			return_flag = super.onKeyDown(keyCode, event);
		}
		return return_flag;
	}

	private void finishActivity() {
		// Registers WebViewActivity's shared connectivity receiver just before finishing.
		IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(WebViewActivity.acceptBroadcastReceiver, iFilter);
		finish();
	}

}
