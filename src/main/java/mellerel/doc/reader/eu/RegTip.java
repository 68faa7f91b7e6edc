/*
 * Builds the registration dialogs in code and walks the user through entering an unlock number.
 * processSingleTip(Context, String) stores the context and device ID in static fields and shows
 * the entry dialog. The entry dialog's OK listener checks the typed number against
 * Register.calcLicense(). A match saves it through Setting and switches to the read-only
 * registered dialog; a miss alternates between an invalid-license notice and a fresh entry dialog.
 * The static isreg flag picks each dialog's OK label when the dialog is built. The button
 * listeners later read the static context, ID and input field, so the entry dialog must be shown
 * before any of its buttons can act.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class RegTip {
	/**
	 * Number field of the most recently built entry dialog. The OK listener reads it after the
	 * dialog exists, and each new entry dialog replaces it.
	 */
	private static EditText telicenseID;
	private static String ID;
	/**
	 * Set only by processSingleTip(Context, String). Every button listener uses it to start
	 * activities and rebuild dialogs, so it must be set before a dialog from dialogCreateTrial is
	 * clicked.
	 */
	private static Context context;
	/**
	 * Read by getOkId() while a dialog is being built. The OK listener flips it to alternate
	 * between the invalid notice and a new entry dialog, and the registered dialog sets it to
	 * false.
	 */
	private static boolean isreg = true;
	/**
	 * Suffix added to the device ID wherever the ID is shown or sent. It is not part of the value
	 * calcLicense() hashes.
	 */
	private static String mDeviceIdmark = "S" ;
	/**
	 * Restores the flag so the next dialog built gets the reg_ok label.
	 */
	public static void setreg()
	{
		isreg = true;
	}
	/**
	 * Entry point for an unregistered device. It saves the context and ID for the listeners, then
	 * fills in the fixed string resources for the entry dialog.
	 */
	public static void processSingleTip(Context ct,String textID) 
	{
		context = ct;
		ID = textID ;
		showSimpleDialog(R.string.reg_menu_register, R.string.reg_tv_tip, R.string.reg_tv_id, textID, R.string.reg_tv_license,ct);
	}
	/**
	 * Stacks three parts: the tip text, a row with the ID label and the ID plus suffix, and a row
	 * with the license label and a number-only field that stretches across the remaining width. It
	 * then puts them in the three-button dialog from dialogCreateTrial.
	 */
	public static void showSimpleDialog (int titleId,int reg_tip,int text,String textID,int textlicenseID,Context ct) {
		LinearLayout linearLayout = new LinearLayout(ct);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		TextView reg_t = new TextView(ct);
		reg_t.setGravity(Gravity.LEFT);
		reg_t.setPadding(5, 5, 5, 5);
		reg_t.setText(reg_tip);
		reg_t.setTextSize(15);
		reg_t.setTextColor(Color.WHITE);
		linearLayout.addView(reg_t,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		
		LinearLayout linearLayoutID = new LinearLayout(ct);
		linearLayoutID.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutID.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(ct);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(text);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		TextView tvID = new TextView(ct);
		tvID.setGravity(Gravity.LEFT);
		tvID.setPadding(5, 5, 5, 5);
		tvID.setText(textID + mDeviceIdmark);
		tvID.setTextSize(15);
		tvID.setTextColor(Color.WHITE);  
		
		linearLayoutID.addView(tv,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
		linearLayoutID.addView(tvID,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
		
		LinearLayout linearLayoutLicense = new LinearLayout(ct);
		linearLayoutLicense.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutLicense.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		TextView tvlicense = new TextView(ct);
		tvlicense.setGravity(Gravity.LEFT);
		tvlicense.setPadding(5, 5, 5, 5);
		tvlicense.setText(textlicenseID);
		tvlicense.setTextSize(15);
		tvlicense.setTextColor(Color.WHITE);
		telicenseID = new EditText(ct); 
		telicenseID.setInputType(InputType.TYPE_CLASS_NUMBER);
		telicenseID.setGravity(Gravity.LEFT);
		telicenseID.setInputType(InputType.TYPE_CLASS_NUMBER);
		telicenseID.setPadding(5, 5, 5, 5);
		
		linearLayoutLicense.addView(tvlicense,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutLicense.addView(telicenseID,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutID,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutLicense,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		AlertDialog alert = dialogCreateTrial(titleId,ct);
		alert.setView(linearLayout);
		alert.show();
	}
	/**
	 * The positive button checks the entered number, the neutral button opens the purchase page
	 * and the negative button drafts an email. getOkId() fixes the OK label when this method runs,
	 * not when the button is pressed.
	 */
	public static AlertDialog dialogCreateTrial(int titleId,Context ct) {
		return new AlertDialog.Builder(ct).setTitle(titleId).setPositiveButton(getOkId(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) 
						{
							// Compares the raw text with the expected license. If calcLicense()
							// returns null, equals() is false and the entry counts as invalid.
							if(telicenseID.getText().toString().equals(Register.calcLicense()))
							{
								// Settings are loaded before the license is set and saved
								// afterwards, so the save writes the current settings together
								// with the new license.
								Setting.load();
								Setting.setLicense(telicenseID.getText().toString());
								// Opens the registered dialog, which also sets isreg to false.
								RegTip.processSingleTip(context, ID, Setting.getLicense());
								Setting.save();
								dialog.dismiss();
							}
							else{
								// Trace of a wrong entry: isreg is true, so it becomes false and
								// the invalid notice is built with the plain ok label. Pressing OK
								// on the notice runs this same listener. isreg is now false, so it
								// becomes true and a new entry dialog appears with reg_ok.
								if(isreg)
								{
									isreg = !isreg?true:false;
									showSimpleDialog(context);	
								}
								else
								{
									isreg = !isreg?true:false;
									processSingleTip(context,ID);	
								}
							
							}
							
							
						}
					}
				}).setNeutralButton(getBuyId(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) 
						{
							String url = "http://www.vendor.example/eng/market-ocrreader.htm";
							// This local ID shadows the static field and comes from Register
							// rather than from processSingleTip. When Register has no identifier,
							// the bare page opens with no query parameter.
							String ID = Register.getDeviceId();
							String uristr;
							uristr = url + "?imei=" + ID + mDeviceIdmark;
							if(ID == null)
								uristr = url;
							Uri uri = Uri.parse(uristr);

							Intent returnIt = new Intent(Intent.ACTION_VIEW, uri);

							context.startActivity(returnIt);
						}
					}
				}).setNegativeButton(getSengId(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) 
						{
							Uri emailUri = Uri.parse("mailto:support@vendor.example");
							Intent returnIt = new Intent(Intent.ACTION_SENDTO, emailUri);
							// The body uses the static ID from processSingleTip plus the suffix.
							// It also carries the device model, SDK string and release version.
							returnIt.putExtra(Intent.EXTRA_TEXT,"UserNumber = "+ ID + mDeviceIdmark + "\n"
									+ "The Order number for payment from Google CheckOut is: " 
									+ " (Note: Please input Order Number here and send to us via email. We will reply the suited Unlock Code to you later!)"
									+ "\n" + "Product Model: " + android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);
							returnIt.putExtra(Intent.EXTRA_SUBJECT,"ScanDoc 2.1");
							context.startActivity(returnIt);
						}
					}
				}).create();
	}
	/**
	 * Returns reg_ok while isreg is true and ok otherwise. Each dialog takes its label once, at
	 * creation.
	 */
	static public int getOkId(){
		return isreg?R.string.reg_ok:R.string.ok;
	}
	static public CharSequence getBuyId() {
		{
			return "Buy now";
		}
	}
	static public String getSengId() {
		return "Send UserNumber";
	}
	/**
	 * Notice shown after a wrong number. It reuses dialogCreateTrial, so its Buy and Send buttons
	 * act as they do on the entry dialog, and its OK goes through the same license check.
	 */
	static public void showSimpleDialog (Context ct) {
		LinearLayout linearLayout = new LinearLayout(ct);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(ct);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		linearLayout.addView(tv,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
		tv.setText(R.string.reg_dlg_invalid_license);

		AlertDialog alert = dialogCreateTrial(R.string.reg_menu_register,ct);
		alert.setView(linearLayout); 
		alert.show();
	}
	
	/**
	 * Shows the dialog for an already registered device, with the stored license as plain text in
	 * place of an input field.
	 */
	public static void processSingleTip(Context ct,String deviceId,String license)
	{
		showSimpleDialog(R.string.reg_menu_register, R.string.regged_already, R.string.reg_tv_id, deviceId, R.string.reg_tv_license, license,ct);
	}

	public static void showSimpleDialog (int titleId,int reg_tip,int text,String textID,int textlicenseID,String license,Context ct) {
		// Cleared before dialogCreateRegged runs so that its single button gets the ok label
		// rather than reg_ok.
		isreg = false;
		LinearLayout linearLayout = new LinearLayout(ct);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		TextView reg_t = new TextView(ct);
		reg_t.setGravity(Gravity.LEFT);
		reg_t.setPadding(5, 5, 5, 5);
		reg_t.setText(reg_tip);
		reg_t.setTextSize(15);
		reg_t.setTextColor(Color.WHITE);
		linearLayout.addView(reg_t,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		
		LinearLayout linearLayoutID = new LinearLayout(ct);
		linearLayoutID.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutID.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tv = new TextView(ct);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(text);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		TextView tvID = new TextView(ct);
		tvID.setGravity(Gravity.LEFT);
		tvID.setPadding(5, 5, 5, 5);
		tvID.setText(textID + mDeviceIdmark);
		tvID.setTextSize(15);
		tvID.setTextColor(Color.WHITE);  
		
		linearLayoutID.addView(tv,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
		linearLayoutID.addView(tvID,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
		
		LinearLayout linearLayoutLicense = new LinearLayout(ct);
		linearLayoutLicense.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutLicense.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		TextView tvlicense = new TextView(ct);
		tvlicense.setGravity(Gravity.LEFT);
		tvlicense.setPadding(5, 5, 5, 5);
		tvlicense.setText(textlicenseID);
		tvlicense.setTextSize(15);
		tvlicense.setTextColor(Color.WHITE);
		TextView tvlicenseStr = new TextView(ct); 
		tvlicenseStr.setGravity(Gravity.LEFT);
		tvlicenseStr.setPadding(5, 5, 5, 5);
		tvlicenseStr.setText(license);
		tvlicenseStr.setTextSize(15);
		tvlicenseStr.setTextColor(Color.WHITE);
		
		linearLayoutLicense.addView(tvlicense,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutLicense.addView(tvlicenseStr,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutID,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutLicense,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		AlertDialog alert = dialogCreateRegged(titleId,ct);
		alert.setView(linearLayout);
		alert.show();
	}
	/**
	 * Has one OK button that only dismisses the dialog; no registration state changes here.
	 */
	public static AlertDialog dialogCreateRegged(int titleId,Context ct) {
		return new AlertDialog.Builder(ct).setTitle(titleId).setPositiveButton(getOkId(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) 
						{
							dialog.dismiss();
						}
					}
				}).create();
	}
	
}
