/*
 * Checks whether a newer build of the app is published and, if the user agrees, fetches it.
 * checkSoftVersion compares the installed versionCode with one looked up by package name in a
 * remote comma-separated list. The update dialog's OK button calls startDownLoad, which opens a
 * market search for the package. When no activity can handle that search, it downloads the package
 * file on a worker thread with resume support. Progress text reaches the dialog through myHandler,
 * and cancelling the dialog sets isCancel to stop the copy loop. A finished file must carry the
 * installed app's signatures before the installer is launched.
 */
package mellerel.doc.reader.eu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;

public class UpdateSoft {
	
	Context mContext;
	ProgressDialog progressDialog;
	Intent Un_updateIntent;
	AlertDialog update_alert;
	String PackageName;
	boolean isCancel = false;
	/**
	 * Created at construction, so it is bound to the constructing thread's looper. what=1 sets the
	 * progress text from obj and what=2 shows the dialog, so progressDialog must exist before
	 * either message arrives.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.setMessage((CharSequence)msg.obj);
				break;
			case 2:
				progressDialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set when the progress dialog is cancelled and read by the download loop after each chunk,
	 * which then stops and leaves the partial .tmp file in place for a later resume.
	 */
	public DialogInterface.OnCancelListener LstProgressDialog= new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
			}
		};
	
	private int update_soft_message = R.string.update_soft_message;
	private int update_soft_ok = R.string.update_soft_ok;
	private int update_soft_later = R.string.update_soft_later;
	
	public UpdateSoft(Context context){
		mContext = context;
		createUpdateDialog();
	}

	/**
	 * @return true:need update
	 *         false:no need update
	 */
	public boolean checkSoftVersion(){
		// Also stores the package name that startDownLoad and the signature check use, so this
		// method has to run before them.
		PackageName = mContext.getPackageName();
		PackageManager myPackageMgr = mContext.getPackageManager(); 
		  PackageInfo pkgInfo;
		try {
			pkgInfo = myPackageMgr.getPackageInfo(PackageName, 0);
			int versionCode = pkgInfo.versionCode;
			  String online_version_str = DirectInfo(PackageName);
			  // A missing entry makes DirectInfo return null and a non-numeric one gives text
			  // parseInt rejects; both throw NumberFormatException and are reported as no update.
			  int online_versionCode = Integer.parseInt(online_version_str);
			  if(versionCode < online_versionCode){
				  return true;
			  } else {
				  return false;
			  }
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		} 
		
	}
	
	public String DirectInfo(String packageName) { 
		String result = null; 
		String all_versionCode = "";
		try { 
			URL url = new URL("http://downloads.example/publicfiles/versionCode.txt"); 
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// An HTTP status of 400 or more, like an I/O error, yields null.
			if (httpConn.getResponseCode() >= 400) { 
				return result; 
			} else { 
				InputStreamReader inStreamReader = new InputStreamReader(httpConn.getInputStream());

				BufferedReader bufReader = new BufferedReader(inStreamReader);
				while (true) { 
					String line = bufReader.readLine();
					if (line == null) 
						break; 
					// Lines are joined without a separator, so entries are split only on commas.
					all_versionCode += line; 
				} 
			}
		} catch (IOException e) {
			return result;
		}
		if(all_versionCode.length() > 0){
			// Entries alternate package name and version code: for "a.b,12,c.d,7" and package
			// "c.d", the entry after it, "7", is returned.
			String[] versionCode = all_versionCode.split(",");
			for(int i=0; i<versionCode.length; i++){
				if(versionCode[i].equals(packageName)){
						return versionCode[i+1];
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Returns the bytes received in this call; -1 on an I/O, URL or indexing failure or a
	 * signature mismatch; and -2 when cancelled.
	 */
	public int duandianxuchuan(String fullFileName, String httpUrl){ 
		isCancel = false;
		// A finished file from an earlier run is removed, and progress lives only in the .tmp
		// sibling, whose length is the resume offset.
		File oldFile = new File(fullFileName); 
		if(oldFile.exists()){ 
			oldFile.delete(); 
		} 
		File tmpFile = new File(fullFileName + ".tmp");
		int currSize;
		RandomAccessFile tmpAccess;
		String contentLengthStr;
		URL url;
		try {
			if (tmpFile.createNewFile()) {
				currSize = 0;
			} else {
				currSize = (int) tmpFile.length();
			}
			// Mode "rwd" writes content through to storage on each write, so the .tmp length stays
			// a usable resume point.
			tmpAccess = new RandomAccessFile(tmpFile, "rwd");
			tmpAccess.seek(currSize);
			// Gives the partial file mode 604 so other processes can read it; waitFor blocks until
			// chmod exits.
			Process process = Runtime.getRuntime().exec("chmod 604 "+fullFileName+".tmp");
			process.waitFor(); 
			url=null; 
		} catch (IOException e) { 
			e.printStackTrace(); 
			return -1; 
		} catch (InterruptedException e) { 
			e.printStackTrace(); 
			return -1;
		} 
		try { 
			url=new URL(httpUrl); 
		} catch (MalformedURLException ex){ 
			Log.e("DEBUG_TAG", "MalformedURLException");
			ex.printStackTrace(); 
		} 
		// bytes received in this call
		int downloaded = 0;
		if(url!=null){ 
			try { 
				HttpURLConnection urlConn=(HttpURLConnection) url.openConnection(); 
				// Requests only the bytes past what the .tmp file holds. A server that honours the
				// range answers 206 with the remainder, and one that ignores it answers 200 with
				// the whole file.
				urlConn.setRequestProperty("RANGE", "bytes=" + currSize + "-"); 
				int totalSize=0; 
				contentLengthStr = urlConn.getHeaderField("content-Length"); 
				if(contentLengthStr!=null&&contentLengthStr.length()!=0){ 
					// Content-Length covers only the remainder, so the total adds the resume
					// offset: 3000 bytes remaining after 1000 already held gives 4000.
					totalSize = Integer.valueOf(contentLengthStr) + currSize;
				}
				InputStream input = urlConn.getInputStream(); 
				int count=0; 
				switch(urlConn.getResponseCode()){
					// After the reset below, execution falls through into the copy loop.
					case HttpURLConnection.HTTP_OK:
						// The server sent the whole file: it is written from the start.
						totalSize -= currSize;
						currSize = 0;
						tmpAccess.setLength(0);
						tmpAccess.seek(0);
					case HttpURLConnection.HTTP_PARTIAL: 
						byte[] buffer = new byte[1024]; 
						while(-1!=(count=input.read(buffer))){ 
							Message message = new Message();
							message.what = 1;
							// Progress is sent before the chunk is counted, so it reflects bytes
							// held before this read: 1024 of 4096 shows 25.00% in an English
							// locale.
							message.obj = percent(currSize, totalSize);
						    myHandler.sendMessage(message); 
							tmpAccess.write(buffer, 0, count);
							currSize+=count;//必須要在 write之後
							tmpAccess.seek(currSize); 
							downloaded += count;
							
							if(isCancel == true){
								break;
							}
						} 
						input.close(); 
						break;
				} 
				urlConn.disconnect(); 
				
				// Only a run that was not cancelled replaces the final file and goes on to
				// install.
				if(isCancel == false){
					if(oldFile.exists()){ 
						oldFile.delete(); 
					}
					if(tmpFile.renameTo(oldFile)){
						progressDialog.dismiss();
						// The renamed package is deleted unless its package name and signatures
						// match the installed app, so only a build signed the same way reaches the
						// installer.
						if(!isSignedLikeInstalled(oldFile)){
							Log.e("DEBUG_TAG", "Package signature mismatch");
							oldFile.delete();
							return -1;
						}
						Intent intent=new Intent(); 
						// NEW_TASK is required because mContext may not be an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						intent.setAction("android.intent.action.VIEW"); 
						intent.setDataAndType(Uri.fromFile(oldFile), "application/vnd.android.package-archive");
						mContext.startActivity(intent); 
					} else {
						// This runs on the download thread, so the toast is shown on the main thread.
						myHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "\ufffd\u013c\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\u0574\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show(); 
							}
						});
					}
				} else {
					return -2;
				}
				
			} catch (NullPointerException e) { 
				Log.e("DEBUG_TAG", "NullPointerException"); 
				e.printStackTrace(); 
				return -1; 
			} catch(IndexOutOfBoundsException e){ 
				Log.e("DEBUG_TAG", "IndexOutOfBoundsException"); 
				e.printStackTrace();
				return -1;
			} catch (IOException e) { 
				Log.e("DEBUG_TAG","IOException"); 
				e.printStackTrace(); 
				return -1; 
			} 
		} else { 
			Log.e("DEBUG_TAG", "Url NULL");
			return -1; 
		}
		return downloaded; 
	}
	
	private boolean isSignedLikeInstalled(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, carries no signatures or names another
		// package; the installed signatures must then equal the archive's as arrays, with the same
		// order and count.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !PackageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(PackageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static String percent(double part,double whole){ 
		// Formats part/whole as a percentage with at least two fractional digits in the default
		// locale: 1 of 3 gives 33.33%.
		double fraction = part/whole;
		NumberFormat nf = NumberFormat.getPercentInstance(); 
		nf.setMinimumFractionDigits( 2 ); 
		return nf.format(fraction); 
	} 
	
	public void DownLoad(final String fullFileName, final String httpUrl){ 
		try { 
			Runnable r = new Runnable() { 
				public void run() { 
					duandianxuchuan(fullFileName,httpUrl); 
				} 
			}; 
			// The transfer runs on a new thread so the caller returns at once; its result code is
			// discarded.
			new Thread(r).start();
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
	}
	
	public void startDownLoad(){
		try {
			// The market search is tried first, and the direct download starts only when no
			// activity can handle it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("market://search?q=pname:"+PackageName));
		    mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if(FsAdapter.makeSureDirExist("/sdcard/mellerel/")){
				String fullFileName = "/sdcard/mellerel/"+PackageName+".apk";
				String httpUrl = "http://downloads.example/publicfiles/"+PackageName+".apk";
				// The dialog is created before the show message is queued, because the handler's
				// what=2 case calls show on it.
				createProgressDialog();
				Message message = new Message();
				message.what = 2;
			    myHandler.sendMessage(message);
				DownLoad(fullFileName, httpUrl);
			} else {
				Toast.makeText(mContext, R.string.no_storage, Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	public void createProgressDialog() {
    	progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
		// Cancelable by the back key, which fires LstProgressDialog and stops the download loop.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(LstProgressDialog);
    }
	
	private void updateUiLanguage() {
		update_soft_message = R.string.update_soft_message; 
		update_soft_ok = R.string.update_soft_ok;
		update_soft_later = R.string.update_soft_later;
    }
	
	public void createUpdateDialog() {
		updateUiLanguage();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog cannot be dismissed with back, and it is stored in update_alert without being
		// shown by this method. OK starts the download path, while Later only closes it.
		builder.setMessage(update_soft_message)
		       .setCancelable(false)
		       .setPositiveButton(update_soft_ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                startDownLoad();
		           }
		       })
		       .setNegativeButton(update_soft_later, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		
		update_alert = builder.create();
	}
}
