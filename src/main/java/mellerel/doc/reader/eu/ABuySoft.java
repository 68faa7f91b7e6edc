/*
 * A purchase screen with two routes. One button opens the web store page in a browser, with the
 * device id appended when it is known. The other opens this app's entry in the Play Store app and
 * shows a toast if that cannot start. Every label comes from string resources set in
 * updateUiLanguage after the views are bound.
 */
package mellerel.doc.reader.eu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mellerel.doc.reader.base.ActivityDocReader;

public class ABuySoft extends ActivityDocReader {
    private TextView mBuyDetail;
    private Button mBuyMarketButton;
    private TextView mBuyMarketNote;
    private Button mBuyCodeButton;
    private TextView mBuyCodeNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy);

        mBuyDetail = (TextView) findViewById(R.id.btn_buy_detail);
        mBuyMarketButton = (Button) findViewById(R.id.btn_buy_market);
        mBuyMarketButton.setOnClickListener(mBuyMarketListener);
        mBuyMarketNote = (TextView) findViewById(R.id.btn_buy_market_note);
        mBuyCodeButton = (Button) findViewById(R.id.btn_buy_code);
        mBuyCodeButton.setOnClickListener(mBuyCodeListener);
        mBuyCodeNote = (TextView) findViewById(R.id.btn_buy_code_note);


        updateUiLanguage();
    }
    /**
     * Both listeners are field initializers, so they already exist when onCreate, which runs after
     * construction, attaches them to the buttons.
     */
    private View.OnClickListener mBuyCodeListener = new View.OnClickListener() {
        public void onClick(View v) {
        	String ID = Register.getDeviceId(); 
        	// The query is the device id followed by a literal "R"; id 123 gives ?imei=123R. When
        	// the id is null, the whole query is dropped.
        	String uristr = "http://www.docreader.example/eng/market-ocrreader.htm?imei=" + ID + "R";
        	if(ID == null)
        		    uristr = "http://www.docreader.example/eng/market-ocrreader.htm" ;
        	Uri uri = Uri.parse(uristr);
        	Intent returnIt = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(returnIt);
        }
    };
    private View.OnClickListener mBuyMarketListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The search query names this app's own package, taken from getPackageName.
            String uri = "market://search?q=pname:" + getPackageName();

            try {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // setPackage limits the intent to the Play Store app. If it is not installed,
                // starting the activity throws, and the catch below shows the nav_no_market toast
                // instead.
                installIntent.setPackage("com.android.vending");
                installIntent.setData(Uri.parse(uri));
                startActivityForResult(installIntent , 7);
            } catch (Exception e) {
                Toast.makeText(ABuySoft.this, R.string.nav_no_market, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void updateUiLanguage() {
        mBuyDetail.setText(R.string.buy_detail);
        mBuyMarketButton.setText(R.string.buy_market);
        mBuyMarketNote.setText(R.string.buy_market_note);
        mBuyCodeButton.setText(R.string.buy_code);
        mBuyCodeNote.setText(R.string.buy_code_note);
    }
}
