/*
 * Credits an install when the system reports an added package whose LimitCfg status is done. The
 * status becomes installed and the download count goes up by one. Removal broadcasts are only
 * logged.
 */
package com.fenvatia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.android.config.Debug;
import com.fenvatia.android.config.LimitCfg;

public class InstallReceiver extends BroadcastReceiver {	
	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.e("-------------------------"+intent.getAction());
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {  
			// strip the "package:" prefix from the data URI
			String packageName = intent.getDataString().substring(8);
			Debug.e("------android.intent.action.PACKAGE_ADDED------"+packageName);
			  // Because the status changes from done to installed, a repeated broadcast for the
			  // same package is not credited twice.
			  if(LimitCfg.isAppDone(context, packageName)){
				  LimitCfg.setAppStatus(context, packageName, LimitCfg.APP_STATUS_INSTALLED);
				  LimitCfg.addDownloadCount(context);
			  }
	    }  
	    if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {  
	    	Debug.e("******android.intent.action.PACKAGE_REMOVED******");
	    }  

	}
}
