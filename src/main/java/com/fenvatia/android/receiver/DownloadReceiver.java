/*
 * Turns download progress broadcasts into a per-package notification. Extras supply progress, max,
 * APK path, app name, package name and id. Package name plus id key the notification, so later
 * broadcasts update the same entry. A successful finish shows the done view and makes a tap open
 * the installer. An error cancels the notification and shows a toast instead.
 */
package com.fenvatia.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvatia.android.config.Debug;

import mellerel.doc.reader.eu.R;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    public final static String ACTION_DOWNLOAD = "com.fenvatia.android.doc.reader.eu.UPGRADE_DOWNLOAD";
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	Debug.println("onReceive()---" + intent.getAction());
        // The error flag is carried in the "exit" extra.
        boolean error = intent.getBooleanExtra("exit", false);
        // If the extra is absent, max defaults to 1, and the percentage below divides by it.
        int max = intent.getIntExtra("max", 1);
        int progress = intent.getIntExtra("progress", 0);
        String apkPath = intent.getStringExtra("apkPath");
        String appName = intent.getStringExtra("appName");
        String packageName = intent.getStringExtra("packageName");
        int id = intent.getIntExtra("id", 1001);
        
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new Notification(R.drawable.icon, context.getString(R.string.download_ing), System.currentTimeMillis());
        // Cannot be swiped away while in progress; only the success branch switches to
        // auto-cancel.
        notify.flags = Notification.FLAG_NO_CLEAR;
        Intent mIntent = new Intent();

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.bcr_notification_remoteview_download);
        rv.setTextViewText(R.id.notification_download_title, appName);
        // Success needs progress at max and the succeed extra; progress at max without it falls to
        // the next branch and shows 100%.
        if (progress == max && intent.getBooleanExtra("succeed", false)) {
	        notify.flags = Notification.FLAG_AUTO_CANCEL;
	        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        mIntent.setAction(Intent.ACTION_VIEW);  
	        
	        Debug.println("apkPath = " + apkPath);
	        mIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");  
            rv.setViewVisibility(R.id.notification_download_progress_percent, View.GONE);
            rv.setViewVisibility(R.id.notification_download_progress, View.GONE);
            rv.setViewVisibility(R.id.notification_download_done, View.VISIBLE);
        } else if (!error) {
            // The 100L multiply comes first, so the math is done in long: progress 512 of max 2048
            // gives 51200 / 2048 = 25%.
            rv.setTextViewText(R.id.notification_download_progress_percent, (progress * 100L) / max + "%");
            rv.setProgressBar(R.id.notification_download_progress, max, progress, false);
        }
        
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap uses the intent built
        // for this broadcast.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The empty title and text only attach contentIntent; the custom contentView set next
        // supplies the visible layout.
        notify.setLatestEventInfo(context, "", "", contentIntent);
        notify.contentView = rv;
        
        if (!error) {
            nm.notify(packageName, id, notify);
        } else {
            // Uses the same tag and id as notify, so it removes this package's progress
            // notification.
            nm.cancel(packageName, id);
            Toast.makeText(context, appName + "  " + context.getString(R.string.download_receiver_error_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
