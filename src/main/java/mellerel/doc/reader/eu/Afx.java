/*
 * Static helpers that show a one-button alert dialog or a short toast, each posted through
 * runOnUiThread so callers on worker threads can use them.
 */
package mellerel.doc.reader.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public final class Afx {
	public static void MessageBox(String msg, Activity Actv, final String lTitle,
			final String lOK) {
		
		final Context lContext = Actv;
		final String lMessage = msg;
		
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
		builder.setTitle(lTitle).setMessage(msg).setPositiveButton(lOK, null)
				.show();
	}
	
	/**
	 * id is a string resource id passed straight to Toast.makeText.
	 */
	public static void show(final Activity actv,final int id) {
		actv.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(actv,id,Toast.LENGTH_SHORT).show();
			}
		});
	}
}
