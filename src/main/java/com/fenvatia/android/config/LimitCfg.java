/*
 * Keeps a save quota and per-package app states in SharedPreferences. The save count and the
 * credited install count live in the "config" file; each package's status and a service flag live
 * in "limit_apps". haveSave allows a save while the save count stays within 30, once three
 * installs are credited, or when Setting.isUnlock() is true. The add methods do not check the
 * limit, so callers ask haveSave first. Package status is stored under PREFIX plus the package
 * name as 0 (added), 1 (installed) or 2 (done).
 */
package com.fenvatia.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import mellerel.doc.reader.eu.Setting;

public class LimitCfg {
	public final static String BCR_CFG = "config";
	
	public final static String LIMIT_DOWNLOAD_COUNT = "limit_download_count";
	private final static String LIMIT_SAVE_COUNT = "limit_save_count";
	public final static String LIMIT_CFG = "limit_apps";
	public final static String SRVOPERATE_STATUS = "srvoperate_status";
	
	public final static int APP_STATUS_ADD = 0;
	public final static int APP_STATUS_INSTALLED = 1;
	public final static int APP_STATUS_DONE = 2;
	public final static String PREFIX = "limit_app_";
	
	public static int getSaveCount(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(BCR_CFG, 0);
		int saveCount=sp.getInt(LIMIT_SAVE_COUNT, 0);
		return saveCount;
	}
	
	public static void setSaveCount(Context mContext, int saveCount){
		SharedPreferences sp = mContext.getSharedPreferences(BCR_CFG, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(LIMIT_SAVE_COUNT, saveCount);
		edit.commit();
	}
	
	public static int getDownloadCount(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(BCR_CFG, 0);
		int downloadCount=sp.getInt(LIMIT_DOWNLOAD_COUNT, 0);
		return downloadCount;
	}
	
	public static void setDownloadCount(Context mContext, int downloadCount){
		SharedPreferences sp = mContext.getSharedPreferences(BCR_CFG, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(LIMIT_DOWNLOAD_COUNT, downloadCount);
		edit.commit();
	}
	
	public static int remainCount(Context mContext){
		// Example: with 12 saves recorded 18 remain; with 34 saves, 30 - 34 = -4 becomes 0.
		int remain = 30 - getSaveCount(mContext);
		if(remain < 0){
			remain = 0;	//如果超出限制次数, 则更正为0, 便于调用方的判断
		}
		return remain;
	}
	
	public static boolean haveSave(Context mContext){
		// Tests room for one more save: with 30 already saved, 31 <= 30 fails, so the result rests
		// on the install count or the unlock flag.
		return (getSaveCount(mContext) + 1 <= 30) 
			|| (getDownloadCount(mContext) >= 3)
			|| Setting.isUnlock();
	}
	
	public static boolean haveSave(Context mContext, int countToAdd){
		// The whole batch is judged at once: 28 saved plus 3 to add gives 31 > 30, so it is
		// refused unless three installs are credited or the app is unlocked.
		return (getSaveCount(mContext) + countToAdd <= 30) 
			|| (getDownloadCount(mContext) >= 3)
			|| Setting.isUnlock();
	}
	
	public static void addSaveCount(Context mContext){
		// Adds without checking the limit; commit() writes synchronously before returning.
		setSaveCount(mContext, getSaveCount(mContext) + 1);
	}
	
	public static void addSaveCount(Context mContext, int countToAdd){
		setSaveCount(mContext, getSaveCount(mContext) + countToAdd);
	}
	
	public static void addDownloadCount(Context mContext){
		setDownloadCount(mContext, getDownloadCount(mContext) + 1);
	}
	
	public static void addApp(Context mContext, String pkgName){
		SharedPreferences sp = mContext.getSharedPreferences(LIMIT_CFG, 0);
		SharedPreferences.Editor edit = sp.edit();
		//判断是否已经安装
		//已经安装,不需要修改
		if(getAppStatus(mContext, pkgName)!=LimitCfg.APP_STATUS_INSTALLED){
			edit.putInt(PREFIX+pkgName, APP_STATUS_ADD);
		}
		edit.commit();
	}
	
	public static void setAppStatus(Context mContext, String pkgName, int status){
		SharedPreferences sp = mContext.getSharedPreferences(LIMIT_CFG, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(PREFIX+pkgName, status);
		edit.commit();
	}
	
	public static int getAppStatus(Context mContext, String pkgName){
		SharedPreferences sp = mContext.getSharedPreferences(LIMIT_CFG, 0);
		// Returns -1 for a package never added, which matches none of the three status constants.
		return sp.getInt(PREFIX+pkgName, -1);
	}
	
	public static boolean isAppDone(Context mContext, String pkgName){
		return (getAppStatus(mContext, pkgName) == APP_STATUS_DONE);
	}
	
	/**
	 * The service flag lives in the per-app file, not the quota file, and reads false until set.
	 */
	public static boolean getSrvOperateStatus(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(LIMIT_CFG, 0);
		return sp.getBoolean(SRVOPERATE_STATUS, false);
	}
	
	public static void setSrvOperateStatus(Context mContext, boolean isDone){
		SharedPreferences sp = mContext.getSharedPreferences(LIMIT_CFG, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SRVOPERATE_STATUS, isDone);
		edit.commit();
	}
}
