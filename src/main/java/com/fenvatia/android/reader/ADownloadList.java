/*
 * Activity that shows a fixed list of apps. For each app it either opens the installer for a
 * cached APK or starts a background download. initViews binds the adapter, fills appInfoList with
 * hardcoded entries, and then notifies the adapter so the list redraws. Each row's button carries
 * its row index as a tag, which one shared click listener turns back into an AppInfo. An APK goes
 * to the installer only when the file exists in the cache directory and LimitCfg marks the package
 * as done. Otherwise the package is recorded as added and a DownloadTask is run.
 */
package com.fenvatia.android.reader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.config.AppInfo;
import com.fenvatia.android.config.Debug;
import com.fenvatia.android.config.LimitCfg;
import com.fenvatia.android.task.DownloadTask;

import mellerel.doc.reader.eu.R;

import java.io.File;
import java.util.ArrayList;

public class ADownloadList extends Activity {
    /**
     * onCreateDialog answers this id with a progress dialog; any other id falls through to the
     * default.
     */
    private final static int DIALOG_ID_GET_APPS = 1;
    
    private ListView mDownloadList;    
    private LayoutInflater mLayoutInflater;    
    private AppsAdapter mAppsAdapter;

    /**
     * Static, so one list is shared by every instance of this activity and outlives each of them.
     */
    public static ArrayList<String> downloadingApp = new ArrayList<String>();
    /**应用商店的应用列表**/
    private ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_download_list);
        initViews();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ID_GET_APPS:
            ProgressDialog pg = new ProgressDialog(this);
            dialog = pg;
            pg.setMessage(getString(R.string.download_get_apps));
            // Not cancelable, so the back key cannot dismiss it; it has to be dismissed in code.
            pg.setCancelable(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    private void initViews() {
        mDownloadList = (ListView) findViewById(R.id.download_list);
        // The adapter's constructor also sets the outer mLayoutInflater, which getView depends on.
        if (mAppsAdapter == null) {
            mAppsAdapter = new AppsAdapter(this);
        }
        // Binding before the list is filled works because the adapter reads appInfoList on every
        // call.
        mDownloadList.setAdapter(mAppsAdapter);
        
        /**美丽说 com.meilishuo*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_meilishuo,
        		"美丽说",
        		"com.meilishuo",
        		"1497770121"));
        /**艺龙无线 com.dp.android.elong*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_dp_android_elong,
        		"艺龙无线",
        		"com.dp.android.elong",
        		"4239701253"));
		/**淘宝 com.taobao.taobao*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_taobao_taobao,
        		"淘宝",
        		"com.taobao.taobao",
        		"1331408329"));
		/**Viva手机杂志   viva.reader*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_viva_reader,
        		"viva手机杂志",
        		"viva.reader",
        		"2779660521"));
        /**office办公软件   com.mobisystems.editor.office_with_reg*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_mobisystems_editor_office_with_reg,
        		"office办公软件",
        		"com.mobisystems.editor.office_with_reg",
        		"2010655616"));
        /**安卓优化大师    cn.opda.a.phonoalbumshoushou */
        appInfoList.add(new AppInfo(R.drawable.download_icon_cn_opda_a_phonoalbumshoushou,
        		"安卓优化大师",
        		"cn.opda.a.phonoalbumshoushou",
        		"3530710168"));
        /**解压缩文件专家    com.asrazpaid*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_asrazpaid,
        		"解压缩文件专家",
        		"com.asrazpaid",
        		"2476825779"));
        /**进程杀手    com.rechild.advancedtaskkillerpro */
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_rechild_advancedtaskkillerpro,
        		"进程杀手",
        		"com.rechild.advancedtaskkillerpro",
        		"3528256780"));
        /**同花顺手机炒股票软件    com.hexin.plat.android  */
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_hexin_plat_android,
        		"同花顺手机炒股票软件",
        		"com.hexin.plat.android",
        		"3558300816"));
        /**挖财记账理财   com.wacai365 */
        appInfoList.add(new AppInfo(R.drawable.download_icon_com_wacai365,
        		"挖财记账理财",
        		"com.wacai365",
        		"3726071630"));
        /**携程无线     ctrip.android.view*/
        appInfoList.add(new AppInfo(R.drawable.download_icon_ctrip_android_view,
        		"携程无线",
        		"ctrip.android.view",
        		"2992599241"));
        
        // Each entry holds a drawable id, display name, package name and cNum; this notify makes
        // the list show them.
        mAppsAdapter.notifyDataSetChanged();
    }

/**
 * Adapter over the outer appInfoList; each position is both the list index and the item id.
 */
private class AppsAdapter extends BaseAdapter {

    public AppsAdapter(Context context) {
        // Sets the enclosing activity's inflater field rather than a field of the adapter.
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return appInfoList.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return appInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	AppInfo appInfo = getItem(position);

        // convertView is not reused: a fresh row is inflated on every call, with no parent passed.
        View view = mLayoutInflater.inflate(R.layout.bcr_list_item_download, null);
        
        ImageView mIcon = (ImageView) view.findViewById(R.id.download_list_icon);
        TextView mName = (TextView) view.findViewById(R.id.download_list_name);
        Button mAction = (Button) view.findViewById(R.id.download_list_action);
        
        mIcon.setImageResource(appInfo.rId);
        mName.setText(appInfo.name);
        // The stored position lets the single shared listener tell which row's button was pressed.
        mAction.setTag(Integer.valueOf(position));
        mAction.setOnClickListener(mLsnOnClick);
        
        return view;
    }

    /**
     * One listener instance serves every row button and finds its app through the button's tag.
     */
    private OnClickListener mLsnOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	int position = ((Integer) v.getTag()).intValue();
            AppInfo appInfo = getItem(position);
            
            // The expected file is <cache dir>/<package>.apk, so package a.b maps to a.b.apk.
            File apkFile = new File(getCacheDir(), appInfo.pageageName + ".apk");
            // Both conditions must hold; a cached file without done status, or done status without
            // the file, leads to a new download.
            if(apkFile.exists() && LimitCfg.isAppDone(ADownloadList.this, appInfo.pageageName)){
            	Intent mIntent = new Intent();
		        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        mIntent.setAction(Intent.ACTION_VIEW);  
		        
    	        Debug.println("apkPath = " + apkFile.getPath());
		        // A file Uri with the package-archive MIME type hands the APK to the system
		        // installer; NEW_TASK is added to the intent.
		        mIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");  
		        startActivity(mIntent);
            }else{
            	LimitCfg.addApp(ADownloadList.this, appInfo.pageageName);
            	// Before the download starts, the package is marked added unless it is already
            	// installed. execute takes only strings, so the drawable id goes through
            	// String.valueOf.
            	new DownloadTask(ADownloadList.this).execute(appInfo.name, appInfo.pageageName, String.valueOf(appInfo.rId), appInfo.cNum);
            }
        }
    };
}

}
