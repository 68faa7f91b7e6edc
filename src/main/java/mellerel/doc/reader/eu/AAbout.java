/*
 * Shows a bundled HTML help page in a WebView with Back and Done buttons. Back steps through the
 * WebView history and Done closes the activity. After each page load, HelpClient copies the page
 * title into the activity title and enables Back only when there is history to go back to.
 */
package mellerel.doc.reader.eu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import mellerel.doc.reader.base.ActivityDocReader;

public class AAbout extends ActivityDocReader {
    private static final String DEFAULT_URL = "file:///android_asset/help/en/bcr_android_help.htm";
    private WebView mWebView;
    private Button mBackButton;
    private Button mDoneButton;

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The canGoBack guard makes Back do nothing on the first page.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    };

    private View.OnClickListener mDoneListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);
        
        mWebView = (WebView) findViewById(R.id.help_contents);

        mWebView.setWebViewClient(new HelpClient());

        mBackButton = (Button) findViewById(R.id.back_button);
        mBackButton.setOnClickListener(mBackListener);

        mDoneButton = (Button) findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(mDoneListener);
        
        
        // This runs after all three views are looked up, because updateUiLanguage dereferences
        // each of them.
        updateUiLanguage(Setting.getUiLanguage());
    }

    private void updateUiLanguage(int index) {
        mBackButton.setText("Back");
        mDoneButton.setText("Done");
        mWebView.loadUrl(DEFAULT_URL);
    }
    /**
     * Runs after every finished load, including links followed inside the page, so the title and
     * the Back state track the page currently shown.
     */
    final class HelpClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        	setTitle(view.getTitle());
            mBackButton.setEnabled(view.canGoBack());
        }
    }
}
