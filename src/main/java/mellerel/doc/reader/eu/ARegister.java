/*
 * Registration screen that shows the device id and a license field, with two menu actions that
 * each end the activity with RESULT_OK. Register accepts a typed license only if it equals
 * Register.calcLicense(), marks it registered and sets Register.mMode to 1. Try marks it expired
 * and sets mMode to 2. A wrong license keeps the screen open and shows an error dialog through the
 * nested Dialog helper.
 */
package mellerel.doc.reader.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import mellerel.doc.reader.base.ActivityDocReader;

public class ARegister extends ActivityDocReader {

	private TextView mUserId = null;
	private TextView mLicense = null;
	private EditText mEtUserId = null;
	private EditText mEtLicense = null;

	private static final int MENU_REGISTER_ID = Menu.FIRST;
	private static final int MENU_TRY_ID = Menu.FIRST + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		initComponents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_REGISTER_ID, Menu.NONE, R.string.reg_menu_register)
				.setIcon(R.drawable.register_ok);

		menu.add(Menu.NONE, MENU_TRY_ID, Menu.NONE + 1, R.string.reg_menu_try)
				.setIcon(R.drawable.tryout);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_REGISTER_ID: {
			onMenuRegister();
			break;
		}
		case MENU_TRY_ID: {
			onMenuTry();
			break;
		}
		}

		// Handled items and unknown ones alike still reach the base class handler, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		// Titles are reapplied each time the menu opens so they follow the current string
		// resources.
		menu.findItem(MENU_REGISTER_ID).setTitle(R.string.reg_menu_register);
		menu.findItem(MENU_TRY_ID).setTitle(R.string.reg_menu_try);
		return super.onMenuOpened(featureId, menu);
	}

	protected void onMenuRegister() {
		String strLicense = mEtLicense.getText().toString().trim();
		// An empty or all-blank license skips the check entirely and still falls through to mode 1
		// and finish.
		if (strLicense.length() > 0) {
			if (!strLicense.equals(Register.calcLicense())) {
				String msg = getString(R.string.reg_dlg_invalid_license);
				String title = getString(R.string.error);
				String ok = getString(R.string.ok);
				Dialog.AfxMessageBox(msg, this, title, ok);

				return;
			} else {
				Register.setRegisted(true);
			}
		}

		Register.mMode = 1;
		setResult(RESULT_OK);
		finish();
	}

	protected void onMenuTry() {
		Register.setExpired(true);
		Register.mMode = 2;
		setResult(RESULT_OK);
		finish();
	}

	private void initComponents() {
		mUserId = (TextView) findViewById(R.id.reg_tv_id);
		mLicense = (TextView) findViewById(R.id.reg_tv_license);
		mEtUserId = (EditText) findViewById(R.id.reg_et_id);
		mEtLicense = (EditText) findViewById(R.id.reg_et_license);

		mUserId.setText(R.string.reg_tv_id);
		mLicense.setText(R.string.reg_tv_license);
		// The user id field is prefilled with Register.getDeviceId(); the license field is left
		// empty.
		mEtUserId.setText(Register.getDeviceId());
	}

	public static final class Dialog {

		/**
		 * shows a message box on the UI thread
		 */
		public static void AfxMessageBox(String msg, Activity Actv,
				final String lTitle, final String lOK) {
			final Context lContext = Actv;
			final String lMessage = msg;
			// Posting to the UI thread lets callers on background threads show the dialog; it
			// appears later, not before this method returns.
			Actv.runOnUiThread(new Runnable() {
				public void run() {
					errorMessageString(lMessage, lContext, lTitle, lOK);
				}
			});
		}

		/**
		 * creates an alert dialog
		 */
		private static void errorMessageString(String msg, Context cxt,
				final String lTitle, final String lOK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
			// A null listener on the positive button means pressing it only dismisses the dialog.
			builder.setTitle(lTitle).setMessage(msg)
					.setPositiveButton(lOK, null).show();
		}
	}
}
