/*
 * Downloads a package file into the app cache directory on a background thread and reports its
 * state through broadcasts that all share one action. The four string parameters are a display
 * name, a package name, a numeric id and an expected CRC-32 value written in decimal. The download
 * passes only if the number of bytes read equals the reported length and checkFile, through
 * getCrc32Num, finds a matching checksum. Otherwise, and on any caught exception, the task
 * broadcasts "exit" and deletes the file. On success it broadcasts "succeed", may update the
 * stored app status and changes the file's permissions.
 */
package com.fenvatia.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenvatia.android.config.Debug;
import com.fenvatia.android.config.LimitCfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class DownloadTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	
	public DownloadTask(Context context){
		mContext = context;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		String appName = urls[0];
		String packageName = urls[1];
		// urls[2] must parse as an int, because Integer.valueOf throws NumberFormatException
		// otherwise, and that happens before any broadcast is sent.
		int id = Integer.valueOf(urls[2]).intValue();
		String cNum = urls[3];
		
    	String apkLocal = packageName + ".apk";
    	File localFile = new File(mContext.getCacheDir(), apkLocal);
    			
		// The base URL can be overridden by the download.server system property, and the file name
		// is the package name plus ".apk"; for example, package a.b ends in
		// /resources/3d_resources/a.b.apk.
		String apkURL = System.getProperty("download.server", "http://203.0.113.10:8080") + "/resources/3d_resources/" + packageName + ".apk";
	
        // One intent is reused for every broadcast, so extras added later (max, progress, exit,
        // succeed) pile up, and each later broadcast also carries all the earlier ones.
        Intent intent = new Intent();
        intent.setAction("com.fenvatia.android.doc.reader.eu.UPGRADE_DOWNLOAD");
        intent.putExtra("apkPath", localFile.getPath());		
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", packageName);
        intent.putExtra("id", id);
        // Each broadcast takes a copy, because this intent changes while earlier ones wait for
        // their receiver.
        mContext.sendBroadcast(new Intent(intent));
        try {
        	URL url = new URL(apkURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(7 * 1000);
			conn.setReadTimeout(10 * 1000);	
			String apkSize = conn.getHeaderField("content-Length");

	        int apkProgress = 0;
	        // A missing or empty Content-Length gives an expected size of 1, so the length check
	        // below then passes only for a one-byte download; a header of "2048" gives 2048.
	        int apkSizeInt = (apkSize == null || apkSize.length() == 0) ? 1 : Integer.valueOf(apkSize);
	        Debug.println("apkSize = " + apkSizeInt);
	        intent.putExtra("max", apkSizeInt);	        
			InputStream in = conn.getInputStream();	
			// The response code is only logged; the outcome rests on the byte count and the
			// checksum.
			int respondCode = conn.getResponseCode();
			Debug.println("respondCode = " + respondCode);

			FileOutputStream fout = new FileOutputStream(localFile);
			int ret = 0;
            byte[] buf = new byte[10 * 1024];
    	    // Reads in chunks of up to 10 KiB, with one progress broadcast per chunk carrying the
    	    // running total; for example, reads of 10240 and 2000 bytes report 10240, then 12240.
    	    while (-1 != (ret = in.read(buf))) {
    	    	fout.write(buf, 0, ret);
    	    	apkProgress += ret;
    	    	Debug.println("progress = " + apkProgress);
	            intent.putExtra("progress", apkProgress);
	            mContext.sendBroadcast(new Intent(intent));    	    	
    	    }
    	    in.close();
    	    fout.close();

			// If the expected size is 2048 and only 1024 bytes arrived, this branch sends exit and
			// deletes the partial file.
			if (apkProgress != apkSizeInt) {
	            intent.putExtra("exit", true);
	            mContext.sendBroadcast(new Intent(intent));
                if (localFile != null && localFile.exists()) {
                    localFile.delete();
                }	            
			} else if (!checkFile(localFile, Long.parseLong(cNum))){
	            intent.putExtra("exit", true);
	            mContext.sendBroadcast(new Intent(intent));
                if (localFile != null && localFile.exists()) {
                    localFile.delete();
                }
			} else {
	            intent.putExtra("succeed", true);
	            mContext.sendBroadcast(new Intent(intent));
	            // A stored status of 1 is left as it is, and any other value becomes 2.
	            if (LimitCfg.getAppStatus(mContext, packageName) != 1) {
	            	LimitCfg.setAppStatus(mContext, packageName, 2);
	            }
	            // chmod 604 gives the owner read and write, the group nothing and others read.
	            // waitFor blocks until the process exits, and an interruption there reaches the
	            // InterruptedException handler, which deletes the file even though "succeed" was
	            // already broadcast.
	            java.lang.Process pro = Runtime.getRuntime()
			              .exec("chmod 604 " + localFile.getPath());
				pro.waitFor();
			}
		} catch (MalformedURLException ex) {
			Debug.e("upgrade", ex);	
	        intent.putExtra("exit", true);
	        mContext.sendBroadcast(new Intent(intent));
            if (localFile != null && localFile.exists()) {
                localFile.delete();
            }
		} catch (IOException ex) {
			Debug.e("upgrade", ex);
	        intent.putExtra("exit", true);
	        mContext.sendBroadcast(new Intent(intent));
            if (localFile != null && localFile.exists()) {
                localFile.delete();
            }
		} catch (InterruptedException ex){
			Debug.e("upgrade", ex);
	        intent.putExtra("exit", true);
	        mContext.sendBroadcast(new Intent(intent));
            if (localFile != null && localFile.exists()) {
                localFile.delete();
            }
		}
		return null;
	}
	
    /**
     * Returns true only if the file exists and its CRC-32 equals crc32Num. A negative expected
     * value is rejected, and so is the -1 that getCrc32Num returns on failure.
     */
    private boolean checkFile(File localFile, long crc32Num) {
    	if (localFile == null || crc32Num < 0) {
    		return false;
    	}
    	
    	if (!localFile.exists()) {
    		return false;
    	}
    	
    	long localCrc32Num = getCrc32Num(localFile);
    	if (localCrc32Num == crc32Num) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Reads the whole file through a CheckedInputStream, which updates the CRC with every byte
     * read. Returns -1 if opening or reading fails, a value no real CRC-32 (0 to 2^32-1) can take.
     */
    private long getCrc32Num(File file) {
    	long ret = -1;
    	CheckedInputStream check = null;
    	try {
    	    check = new CheckedInputStream(new FileInputStream(file), new CRC32());
    	    
    	    byte[] buf = new byte[1024];
    	    while (check.read(buf) > 0); 
    	    ret = check.getChecksum().getValue();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			if (check != null) {
    				check.close();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    		
    	return ret;
    }
}
