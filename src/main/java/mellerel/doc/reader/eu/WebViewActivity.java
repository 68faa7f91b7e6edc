/*
 * Opens a Weibo OAuth authorization page in a WebView for content handed in by a share intent.
 * onCreate copies the intent's stream and text extras into static fields, shows a wait dialog and
 * loads the address built by getUrl. getUrl fetches a request token, keeps it in OAuthConstant,
 * saves the shared extras to the "uri_content" preferences and builds the page address.
 * AcceptBroadcastReceiver closes the activity when a broadcast arrives.
 */
package mellerel.doc.reader.eu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.fenvatia.weibo.OAuthConstant;
import cn.fenvatia.weibo.Weibo;
import cn.fenvatia.weibo.WeiboException;
import cn.fenvatia.weibo.http.RequestToken;

public class WebViewActivity extends Activity {
	private WebView mWebView;
	private static final String TAG = "WebViewActivity";
	/**
	 * Replaced on every onCreate; AcceptBroadcastReceiver unregisters whatever instance this field
	 * holds when it fires.
	 */
	public static BroadcastReceiver acceptBroadcastReceiver = null;
	/**
	 * Static, so the shared stream and text outlive the activity instance, and a launch without
	 * extras keeps the previous launch's values.
	 */
	private static Object mUri = null;
	private static String mContent = null;
	private ProgressDialog mProgressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		acceptBroadcastReceiver = new AcceptBroadcastReceiver();
		Intent mIntent = getIntent();
		if(mIntent != null){
			Bundle mBundle = mIntent.getExtras();	
			if(mBundle != null){				
				// Only a String stream equal to "" counts as empty; any other non-null object,
				// such as a Uri, is kept.
				if(mBundle.get(Intent.EXTRA_STREAM) == null || mBundle.get(Intent.EXTRA_STREAM).equals("")){
					mUri = null;
				} else {
					mUri = mBundle.get(Intent.EXTRA_STREAM);
				}
				// Missing or empty text is stored as "" rather than null.
				if(mBundle.getString(Intent.EXTRA_TEXT) == null || 
						mBundle.getString(Intent.EXTRA_TEXT).equals("")){
					mContent = "";
				} else {
					mContent = mBundle.getString(Intent.EXTRA_TEXT);
				}
			}
		}
		// Dismissed when page progress reaches 100, or when there is no page to load.
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.about_wait));
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.requestFocusFromTouch();
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					mProgressDialog.dismiss();
				}
			}
		});
		// getUrl runs first and returns "" when the token request fails, and by then it has
		// already dismissed the wait dialog.
		mWebView.loadUrl(getUrl());
	}

	private String getUrl() {
		String url = "";
		try {
			Weibo weibo = new Weibo();
			RequestToken requestToken = weibo
					.getOAuthRequestToken("fenvatia://ShareActivity");
			Log.i(TAG, "token:" + requestToken.getToken());
			// Kept in the shared OAuthConstant instance so that code outside this activity can
			// reach the token.
			OAuthConstant.getInstance().setRequestToken(requestToken);
			SharedPreferences tempShare = getSharedPreferences("uri_content",
					Context.MODE_PRIVATE);
			// Both keys are rewritten after each successful token request, with "" for missing
			// values, so a previous share's image path or text does not linger.
			if(mUri == null || mUri.toString().equals("") ){
				tempShare.edit().putString("imagePath", "").commit();
			}else{
				tempShare.edit().putString("imagePath", mUri.toString()).commit();
			}
			if(mContent == null || mContent.equals("")){
				tempShare.edit().putString("content", "").commit();
			} else {
				// Surrounding whitespace is trimmed from the saved text.
				tempShare.edit().putString("content", mContent.trim()).commit();
			}
			// The "&display=mobile" parameter is appended to the authentication URL.
			Uri uri = Uri.parse(requestToken
					.getAuthenticationURL() + "&display=mobile");			
			url = uri.toString();
			Log.i(TAG, "url:" + url);
		} catch (WeiboException e) {
			Toast.makeText(WebViewActivity.this, getString(R.string.about_fialure), Toast.LENGTH_SHORT).show();
			// No page loads, so nothing would end the wait.
			mProgressDialog.dismiss();
			Log.d(TAG, e.getStatusCode() + ":" + e.getMessage(), e);
		}
		return url;
	}

	class AcceptBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself before finishing, so it acts on at most one
			// broadcast.
			context.unregisterReceiver(acceptBroadcastReceiver);
			finish();
		}
	}
}
