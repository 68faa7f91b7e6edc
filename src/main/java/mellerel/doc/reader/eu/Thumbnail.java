/*
 * Shows a grid of document images recorded in a local image database, and lets the user filter,
 * select, share and delete them. On creation it lists the image files in the managed directory and
 * passes files the database does not list to Util.save. It then loads every database row into a
 * Holder, and updateHolder decodes or rebuilds each holder's thumbnail bitmap. Two static lists
 * hold the rows: mSubHolderList is the unfiltered snapshot and mHolderList is what ImageAdapter
 * shows, so each filter reassigns mHolderList and calls notifyDataSetChanged. Both lists are
 * shallow ArrayList clones that share the same Holder objects, so a checked flag or bitmap set
 * through one list is seen through the other.
 */
package mellerel.doc.reader.eu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.Helper.Holder;
import com.ixletra.Helper.ImagedbUtil;
import com.ixletra.Helper.Util;

import mellerel.doc.reader.base.ActivityDocReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener so that onClick below can serve this screen's views; it acts only on
 * a view whose id is xsearch.
 */
public class Thumbnail extends ActivityDocReader implements OnClickListener {
    private Button search_input;
    private EditText input_keyword;

    private GridView gridView;
    /**
     * Rows currently shown by the grid. ImageAdapter reads this static field on every call, so
     * every filter takes effect by assigning a new list here and then calling
     * notifyDataSetChanged.
     */
    public static ArrayList<Holder> mHolderList;
    public static ArrayList<Holder> mSubHolderList;//储存搜索前的图片集合
    /**
     * Cache from a typed keyword to its non-empty result list, used by the text watcher. It is
     * cleared on restart and after a deletion, because a cached list could still hold stale or
     * removed holders.
     */
    private HashMap<String, ArrayList<Holder>> mHashmap;

    /**
     * Dialog id for the delete confirmation built in onCreateDialog and opened from the options
     * menu.
     */
    private final int ID_DELETE_CHECKED = 1;
    /**
     * Dialog id for the progress dialog built in onCreateDialog.
     */
    private final int ID_DELETE_PROGRESS = 2;


    /**
     * Created in onCreate only after the lists are loaded, since its count comes from mHolderList;
     * onDestroy releases its bitmap and sets it to null.
     */
    private ImageAdapter imageAdapter;
    /**
     * Choices made in the share dialog for image and text. onMenuShare resets both each time it
     * opens the dialog.
     */
    private boolean imagechecked=false;
    private boolean textchecked=false;
    /**
     * Text gathered for the share intent; it is reset when the dialog opens and again when OK is
     * pressed.
     */
    private String completeTxt="";


    /**
     * On return to this screen, cached search results are dropped and the full list is restored.
     * Clearing the keyword fires the text watcher, which also restores the full list from the
     * snapshot. updateHolder then runs on every holder, so a deleted original or missing thumbnail
     * is shown correctly and the bitmaps are decoded again. The snapshot is cloned at the end so
     * both lists refer to the refreshed holders.
     */
    @Override
    protected void onRestart() {
        mHashmap.clear();
        mHolderList = (ArrayList<Holder>) mSubHolderList.clone();
        input_keyword.setText("");
        for (int i=0, n=mHolderList.size(); i<n; i++){//检查原始图片是否还存在
            Holder holder = mHolderList.get(i);
            updateHolder(holder);
        }
        imageAdapter.notifyDataSetChanged();
        mSubHolderList = (ArrayList<Holder>) mHolderList.clone();
        super.onRestart();
    }

    //设置界面
    private void updateUiLanguage(){
        setTitle(R.string.thumb_screen_title);//-->titiel
        //-->搜索文本框
        input_keyword.setHint(R.string.thumb_input_hint);
        //-->搜索按钮
        search_input.setText(R.string.thumb_search_button);
    }


    /**
     * Recycles the bitmap held by the adapter, then the bitmap of every holder in both lists. The
     * two lists share holders, so the isRecycled check stops a bitmap from being recycled twice.
     * Any error is printed, and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            imageAdapter.safeReleaseBitmap();
            imageAdapter = null;
            for (int i=0, n=mHolderList.size(); i<n; i++){
                Holder holder = mHolderList.get(i);
                Bitmap bit = holder.bit;
                if (bit != null && !bit.isRecycled()) {
                    bit.recycle();
                }
            }

            for (int i=0, n=mSubHolderList.size(); i<n; i++){
                Holder holder = mSubHolderList.get(i);
                Bitmap bit = holder.bit;
                if (bit != null && !bit.isRecycled()) {
                    bit.recycle();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Order matters here. prepare creates the directory and the search cache. The views and
     * listeners are set up next. Files are checked against the database, and getArrayList fills
     * both lists before the adapter that reads them is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_main);

        prepare();

        this.gridView = (GridView) findViewById(R.id.xgrid);
        input_keyword = (EditText) findViewById(R.id.xinput_keyword);
        // Filters live as the keyword changes. Each new keyword is searched against the full
        // snapshot, not the previous result. For example, typing "a" and then "ab" runs two
        // independent searches and caches each one that matches. An empty field restores the full
        // list.
        input_keyword.addTextChangedListener(new TextWatcher() {
            //内容改变的接口,每当内容改变，执行该方法
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                input_keyword.setTextColor(getResources().getColor(R.color.solid_black));//设置搜索时，字体为黑色
                String string = s.toString();
                if ("".equals(string)) {						//当搜索框内容为空，则返回全部结果
                    mHolderList = (ArrayList<Holder>) mSubHolderList.clone();
                    imageAdapter.notifyDataSetChanged();
                }
                else {
                    // A keyword seen before reuses its cached list. A new keyword is matched
                    // against a fresh clone of the unfiltered snapshot, so every search covers all
                    // rows.
                    if (!mHashmap.containsKey(string)) {		//当map键值中没有，执行搜索
                        mHolderList = (ArrayList<Holder>) mSubHolderList.clone();
                        ArrayList<Holder> tempList = new ArrayList<Holder>();
                        String regex = getRegex(string);
                        for (int i = 0, n = mHolderList.size(); i < n; i++) {
                            if (match(mHolderList.get(i).recog, regex))
                                tempList.add(mHolderList.get(i));
                        }
                        // Only non-empty results are cached. A keyword with no match empties the
                        // grid and is searched again the next time it is typed.
                        if (tempList.size() > 0) {
                            mHolderList = new ArrayList<Holder>();
                            for (int i = 0; i < tempList.size(); i++) {
                                mHolderList.add(tempList.get(i));
                            }
                            mHashmap.put(string, mHolderList);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            mHolderList = new ArrayList<Holder>();
                            imageAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The cached list object becomes the shown list, so checking boxes in it
                        // also marks the same shared holders in the snapshot.
                        mHolderList = mHashmap.get(string);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The button's label is set in updateUiLanguage, and onClick handles a view with this id.
        this.search_input = (Button) findViewById(R.id.xsearch);
        this.updateUiLanguage();

        ArrayList<String> list = new ArrayList<String>();
        // When external storage is not mounted, the list stays empty and an alert is shown. check
        // then compares the database count against zero files.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            list = Global.listImages(Global.getManageDir(), list);
        }else{
            int titleId = R.string.thumb_sdcard_check_title;
            int contentId = R.string.thumb_sdcard_check_content;
            int buttonId = R.string.thumb_sdcard_check_button;
            new AlertDialog.Builder(Thumbnail.this).setTitle(titleId).setMessage(contentId)
                    .setPositiveButton(buttonId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
        // check may pass unknown files to Util.save before getArrayList reads the database. The
        // path list is then cleared, because only database rows are used from here on.
        check(list);
        safeReleaseArrayList(list);

        getArrayList();
        imageAdapter = new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);
        // The grid background is made transparent only when there is at least one row.
        if (mHolderList.size()>0){
            gridView.setCacheColorHint(Color.TRANSPARENT);
            gridView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void prepare(){
        // Creates the managed directory through Global, and creates the empty search cache that
        // the text watcher and deleteSelected use.
        Global.makeDir();
        mHashmap = new HashMap<String, ArrayList<Holder>>();
    }

    //Function:calling this function when the system creates the dialog

    @Override
    public Dialog onCreateDialog(int id) {
        // Builds the dialog that showDialog asks for by id. An id other than the two constants
        // returns null.
        Dialog dialog = null;
        int mtitleId;
        int mcontentId;
        int mPoButtonId;
        int mbuttonId;
        switch (id) {
            case ID_DELETE_CHECKED:
                mtitleId = R.string.delete_progress_title;
                mcontentId = R.string.delete_progress_content;
                mPoButtonId = R.string.delete_progress_button_positive;
                mbuttonId = R.string.delete_progress_button;

                // The message is a centered white TextView inside a FrameLayout, set as the
                // dialog's view rather than through setMessage.
                FrameLayout frame = new FrameLayout(this);
                TextView tv = new TextView(this);
                tv.setTextColor(Color.WHITE);
                tv.setText(mcontentId);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                frame.addView(tv, new FrameLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(mtitleId);
                builder.setView(frame);
                // Confirming deletes every checked item in the shown list. deleteSelected also
                // dismisses and removes this dialog.
                builder.setPositiveButton(mPoButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                });
                builder.setNegativeButton(mbuttonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            case ID_DELETE_PROGRESS:
                // A progress dialog with a range of 0 to 100, starting at 1.
                ProgressDialog mDialog = new ProgressDialog(this);
                mDialog.setMax(100);
                mDialog.incrementProgressBy(1);
                dialog = mDialog;
                break;
        }
        return dialog;
    }

    //Function: search the recognized text when the search button is clicked
    @Override
    public void onClick(View v) {
        // Unlike the text watcher, the search button filters mHolderList, the currently shown
        // list, rather than the snapshot, and its result is not cached. A keyword made only of
        // whitespace does nothing, and an empty shown list does nothing. Rows with null text are
        // skipped. When nothing matches, a toast appears and the grid keeps its current rows.
        switch (v.getId()) {
            case R.id.xsearch:
                String tRecog = input_keyword.getText().toString();
                if (!Pattern.matches("[\\s]*", tRecog)) {//搜索框不为空
                    final ArrayList<Holder> tHolderList = new ArrayList<Holder>();
                    String regex = getRegex(tRecog);
                    int size = mHolderList.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            String temp = mHolderList.get(i).recog;
                            if (temp != null && match(temp, regex)) {
                                tHolderList.add(mHolderList.get(i));

                            }
                        }
                        if (tHolderList.size() > 0) {
                            mHolderList = tHolderList;
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            //搜索结果为空
                            int id = R.string.thumb_has_found_nothing;
                            Toast.makeText(Thumbnail.this, id, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }
    //Function: call for the system to create the option menu

    @Override
    public boolean  onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and sets each item's title from string resources.
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem checkAll_item = menu.findItem(R.id.checkedAll);
        MenuItem cancelAll_item = menu.findItem(R.id.cancelAll);
        MenuItem deleteSe_item = menu.findItem(R.id.delete_selected);
        MenuItem share_item = menu.findItem(R.id.menu_share);

        int checkAll_id = R.string.thumb_menu_checkall;
        int cancelAll_id = R.string.thumb_menu_cancelall;
        int delete_id = R.string.thumb_menu_deleteSel;
        int share_id = R.string.thumb_menu_share;

        checkAll_item.setTitle(checkAll_id);//全选
        cancelAll_item.setTitle(cancelAll_id);
        deleteSe_item.setTitle(delete_id);//删除所选
        share_item.setTitle(share_id);//分享

        return super.onCreateOptionsMenu(menu);
    }

    //Function: call for the system to prepare the option menu


    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Clear-all, delete and share are visible only while at least one row of the shown list is
        // checked. This method leaves the select-all item as it is.
        boolean visible = getCheckedSum(mHolderList) > 0;
        menu.findItem(R.id.cancelAll).setVisible(visible);
        menu.findItem(R.id.delete_selected).setVisible(visible);
        menu.findItem(R.id.menu_share).setVisible(visible);
        return super.onMenuOpened(featureId, menu);
    }

    //Function: call for the system to choose of option menu and do something

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Select-all and clear-all are passed to the Util singleton and the grid is then redrawn.
        // Delete only opens the confirmation dialog, and its positive button performs the
        // deletion. Share opens the share dialog.
        switch (item.getItemId()) {
            case R.id.checkedAll:
                Util.instance().checkAll();
                imageAdapter.notifyDataSetChanged();
                break;
            case R.id.cancelAll:
                Util.instance().cancelAll();
                imageAdapter.notifyDataSetChanged();
                break;
            case R.id.delete_selected:
                showDialog(ID_DELETE_CHECKED);
                break;
            case R.id.menu_share:
                onMenuShare();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. An exception from finish is logged, and the key event still
        // goes to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    finish();
                } catch (Exception e) {
                    Log.e("Thumbnail.java", e.getMessage());
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toastDb(){
        // Shows a short toast with the open_database string.
        int openDbTip = R.string.open_database;
        Toast.makeText(this, openDbTip, Toast.LENGTH_SHORT).show();
    }
    /**
     * Compares the number of stored image paths with the number of files in list. Only when the
     * counts differ does it scan the files for ones the database lacks, and each such file is
     * passed to Util.save under the key "NoOcrResult_first". Equal counts skip the scan entirely.
     */
    public void check(ArrayList<String> list) {
        ImagedbUtil mIdbUtil = new ImagedbUtil(this);
        mIdbUtil.open();
        // check whether the databases are damaged,
        Cursor tCursor = mIdbUtil.getCursor(mIdbUtil.getIMG_PATH());
        // Only the row count is needed here, so the cursor and database are closed before the
        // comparison.
        int count = tCursor.getCount();
        tCursor.close();
        mIdbUtil.close();

        if (count != list.size()) {
            // All stored paths are joined, each between newlines. A file counts as known when its
            // full path stands between two newlines in this string.
            String imageString = "\n";
            ImagedbUtil IdbUtil = new ImagedbUtil(this);
            IdbUtil.open();
            Cursor cursor = IdbUtil.getCursor(IdbUtil.getKEY(),IdbUtil .getIMG_PATH()) ;
            if (cursor.getCount() > 0){
                int index = cursor.getColumnIndex(IdbUtil.getIMG_PATH());
                do{
                    String string = cursor.getString(index);
                    imageString = imageString.concat(string).concat("\n");
                }while(cursor.moveToNext());
            }
            cursor.close() ;
            // Example: stored paths "/d/a.jpg" and "/d/b.jpg" build "\n/d/a.jpg\n/d/b.jpg\n". The
            // file "/d/a.jpg" is found there. A file "/d/a" is not found, because "\n/d/a\n" does
            // not occur, so it is passed to Util.save.
            for (int i=0; i<list.size(); i++){
                String fullPath = list.get(i);
                if (!imageString.contains("\n" + fullPath + "\n")){
                    Util.instance().save("NoOcrResult_first", fullPath, this);
                }
            }
            IdbUtil.close();
        }
    }


    /**
     * Empties the given list; a null or already empty list is left alone.
     */
    private void safeReleaseArrayList(ArrayList list){
        if (null!= list && list.size() != 0){
            list.clear();
        }
    }

    /**
     * Loads every database row into a new Holder list and decodes each holder's bitmap through
     * updateHolder. It then clones the result into mSubHolderList as the unfiltered snapshot.
     * Column indexes are looked up once, and only when rows exist; getColumnIndexOrThrow throws if
     * a column is absent.
     */
    private void getArrayList() {
        ImagedbUtil db = new ImagedbUtil(this);
        db.open();
        int keyindex;
        int imageindex;
        int thumbindex;
        int recogindex;
        int angleindex;
        int createdindex;

        mHolderList = new ArrayList<Holder>();
        Cursor tCursor = db.getCursor(db.getKEY(), db.getIMG_PATH(),db.getTHUMB_PATH(),db.getRECOG(),db.getANGLE(),db.getCREATED());

        if (tCursor.getCount() > 0) {
            keyindex = tCursor.getColumnIndexOrThrow(db.getKEY());
            imageindex = tCursor.getColumnIndexOrThrow(db.getIMG_PATH());
            thumbindex = tCursor.getColumnIndexOrThrow(db.getTHUMB_PATH());
            recogindex = tCursor.getColumnIndexOrThrow(db.getRECOG());
            angleindex = tCursor.getColumnIndexOrThrow(db.getANGLE());
            createdindex = tCursor.getColumnIndexOrThrow(db.getCREATED());

            do {
                Holder holder = new Holder();
                holder.id = tCursor.getInt(keyindex);
                String thumbPath = tCursor.getString(thumbindex);
                holder.imagePath = tCursor.getString(imageindex);
                holder.thumbPath = thumbPath;
                holder.recog = tCursor.getString(recogindex);
                holder.angle = tCursor.getInt(angleindex);
                holder.createdTime = tCursor.getString(createdindex);
                mHolderList.add(holder);
            } while (tCursor.moveToNext());
        }
        tCursor.close();
        db.close();

        // Runs after the database is closed, so decoding or rebuilding thumbnails does not keep
        // the database open.
        for (int i = 0; i < mHolderList.size(); i++) {
            updateHolder(mHolderList.get(i));
        }
        mSubHolderList = (ArrayList<Holder>) mHolderList.clone();
    }

    /**
     * Sets holder.bit in one of three cases. If the original image is gone, its thumbnail file is
     * deleted and the no_image drawable is used. If only the thumbnail is gone, Util rebuilds it
     * from the original and the new file is decoded. Otherwise the thumbnail is decoded and
     * rotated by holder.angle.
     */
    private void updateHolder(Holder holder){
        if (!new File(holder.imagePath).exists()) {
            new File(holder.thumbPath).delete();
            holder.bit = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
        } else if (!new File(holder.thumbPath).exists()) {
            Util util = Util.instance();
            util.updateThumbImage(holder.imagePath, holder.thumbPath, this);
            holder.bit = BitmapFactory.decodeFile(holder.thumbPath);
        } else {// 在缩略图目录之中存在这个图片
            int rotate = holder.angle;
            // Example: an angle of 90 or -90 leaves a non-zero remainder, so the image is rotated.
            // An angle of 0, 360 or 720 leaves remainder 0, so the decode is used as it is. After
            // rotation the unrotated decode is recycled, and only the rotated copy is kept.
            if (rotate % 360 != 0) {
                Bitmap temp = BitmapFactory.decodeFile(holder.thumbPath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                int width = temp.getWidth();
                int height = temp.getHeight();
                holder.bit = Bitmap.createBitmap(temp, 0, 0, width,height, matrix, true);
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                }
            } else {
                holder.bit = BitmapFactory.decodeFile(holder.thumbPath);
            }
        }
    }
    //返回对应于aString的正则表达式
    private String getRegex(String aString) {
        // Each space becomes ".", which matches any one character: "a b" gives "a.b" and matches
        // "a-b". Every other character is matched literally, so "(" or "?" can be searched.
        StringBuffer aRegex = new StringBuffer();
        // Example: "a(" becomes "\Qa\E\Q(\E", and "x y" becomes "\Qx\E.\Qy\E".
        for (int i = 0; i < aString.length(); i++) {
            String ch = String.valueOf(aString.charAt(i));
            if (" ".equals(ch)) {
                aRegex.append(".");
            } else {
                aRegex.append(Pattern.quote(ch));
            }
        }
        return aRegex.toString();
    }
    //判断给定的aString是否被给定的aRegex所匹配
    private boolean match(String aString, String aRegex) {
        // Rows with no text, or only the no-text marker, match nothing.
        if (aString == null || Global.NO_OCR_RESULT.equals(aString)) {
            return false;
        }
        // The pattern is compiled again on every call. find accepts a match anywhere in the text,
        // so "ab" matches "cabd".
        Pattern patttern = Pattern.compile(aRegex);
        Matcher matcher = patttern.matcher(aString);
        return matcher.find();
    }
    //返回大小为list.size()的holder中，处于选中状态的holder的个数
    private int getCheckedSum(ArrayList<Holder> list) {
        // Counts from the last index down to 0; an empty list gives 0.
        int i = 0;
        int n = list.size();
        for (; n-- > 0;) {
            if (list.get(n).checked) {
                i++;
            }
        }
        return i;
    }

    /**
     * Opens a dialog with two checkboxes, image and text, and sends the checked rows of the shown
     * list through an ACTION_SEND intent. Both choices start unticked each time.
     */
    private void onMenuShare(){
        imagechecked=false;
        textchecked=false;
        completeTxt="";
        AlertDialog.Builder builder = new AlertDialog.Builder(Thumbnail.this);
        final CharSequence[] items=new CharSequence[]{getString(R.string.thumb_menu_share_image),
                getString(R.string.thumb_menu_share_text)};
        builder.setTitle(R.string.thumb_menu_share_title);
        int okId = R.string.thumb_menu_share_button;
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                switch(which){
                    case 0:
                        imagechecked=isChecked;
                        break;
                    case 1:
                        textchecked=isChecked;
                        break;
                }
                // OK is enabled while at least one box is ticked, and disabled again when both are
                // cleared.
                if(imagechecked==false && textchecked==false){
                    ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }else{
                    ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        }).
                setPositiveButton(okId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        completeTxt="";
                        List<Uri> Uris=new ArrayList <Uri> ();
                        Intent it=new Intent(Intent.ACTION_SEND);
                        // The intent starts as a single-item text/plain send. Attached images may
                        // change its action and type below.
                        it.setType("text/plain");
                        //图片
                        if(imagechecked==true && mHolderList!=null){
                            for (int i=0, n=mHolderList.size(); i<n; i++){
                                Holder holder = mHolderList.get(i);
                                if(holder.checked){
                                    File file = new File(holder.imagePath);
                                    Uri uri = Uri.fromFile(file);
                                    Uris.add(uri);
                                }
                            }
                        }
                        // Example: two checked rows give two file URIs, so the action becomes
                        // ACTION_SEND_MULTIPLE with type multipart/alternative, and the URI list
                        // goes in EXTRA_STREAM. One row attaches a single URI and keeps
                        // text/plain. No rows attach no stream.
                        if(Uris.size()>1){
                            it.setAction(Intent.ACTION_SEND_MULTIPLE);
                            it.setType("multipart/alternative");
                            it.putExtra(Intent.EXTRA_STREAM,(ArrayList)Uris);
                        }else if(Uris.size()==1){
                            it.putExtra(Intent.EXTRA_STREAM, Uris.get(0));
                        }
                        //文本
                        if(textchecked==true ){
                            if (mHolderList!=null) {
                                int size = mHolderList.size();
                                StringBuffer sb=new StringBuffer();
                                sb.append(completeTxt);
                                for (int i = 0; i < size; i++) {
                                    Holder holder = mHolderList.get(i);
                                    if (holder.checked) {
                                        sb.append(holder.imagePath + ":\r\n");
                                        if (!Global.NO_OCR_RESULT.equals(holder.recog)) {
                                            sb.append(holder.recog);
                                        }
                                    }
                                }
                                completeTxt=sb.toString();
                            }
                            it.putExtra(Intent.EXTRA_TEXT, completeTxt);
                        }
                        // Started with request code 2.
                        Thumbnail.this.startActivityForResult(it, 2);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Disabled right after show, so the dialog opens with OK off until a box is ticked.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Deletes every checked row of the shown list: its database row, its original file and its
     * thumbnail. The holder is also removed from both lists. Checked rows hidden by the current
     * filter are not touched.
     */
    public void deleteSelected() {
        int i, j, count = 0;
        ImagedbUtil db = new ImagedbUtil(this);
        db.open();
        for (i = 0, j = mHolderList.size(); i < j; i++) {
            Holder holder = mHolderList.get(i);
            if (holder.checked) {
                db.delete(holder.id);
                new File(holder.imagePath).delete();
                new File(holder.thumbPath).delete();
                // Removing index i moves the next row into i, so i and the end bound j both drop
                // by one. Example: with [A, B, C] where A and B are checked, A is removed at i=0,
                // and i returns to 0 to remove B. C then sits at 0, unchecked, and the loop ends
                // with j=1.
                mHolderList.remove(i);
                mSubHolderList.remove(holder);
                i--;
                j--;
                count++;

                // Cached search lists may still hold the deleted holder, so the whole cache is
                // dropped.
                if (mHashmap.size() != 0)
                    mHashmap.clear();
            }
        }
        db.close();
        imageAdapter.notifyDataSetChanged();
        String str = "Delete " + count + " successfully!";//提示信息
        // removeDialog discards the built dialog, so the next showDialog for this id calls
        // onCreateDialog again.
        dismissDialog(ID_DELETE_CHECKED);
        removeDialog(ID_DELETE_CHECKED);
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Grid adapter over Thumbnail.mHolderList. The count and items are read from that static field
     * on every call, and the position is used as the item id.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context context;
        private boolean mCheckedState;
        /**
         * Bitmap of the most recently bound cell. safeReleaseBitmap recycles only this one; the
         * other cells' bitmaps are recycled through the holders in onDestroy.
         */
        private Bitmap mBitmap;

        public ImageAdapter(Context mContext) {
            context = mContext;
            mLayoutInflater = LayoutInflater.from(context);
        }

        private void safeReleaseBitmap(){
            if (null != mBitmap && !mBitmap.isRecycled()){
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        public int getCount() {
            return Thumbnail.mHolderList.size();
        }

        public Object getItem(final int position) {
            return Thumbnail.mHolderList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through their ViewHolder tag. Each newly inflated cell is a third
         * of the screen width wide and three eighths of it tall; for example, a 720 px wide screen
         * gives 240 by 270.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.x_grid_view, null);// 导入布局

                holder = new ViewHolder();
                holder.mLinear = (LinearLayout) convertView.findViewById(R.id.xgridview_linear);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.xgridview_imageview);
                holder.mLinear.setLayoutParams(new RelativeLayout.LayoutParams(Util.getScreenWidth(Thumbnail.this) / 3,Util.getScreenWidth(Thumbnail.this)*3/8));
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.xgridview_checkbox);
                holder.mTextView = (TextView) convertView.findViewById(R.id.xgridview_showtime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // The cell and its child views take the position as their id. The checkbox
                // listener reads it back with getId to find its row.
                convertView.setId(position);
                holder.setId(position);
                mCheckedState = Thumbnail.mHolderList.get(position).checked;
                mBitmap = Thumbnail.mHolderList.get(position).bit;
                // A missing or recycled bitmap is rebuilt with updateHolder before it is
                // displayed.
                if (mBitmap == null || mBitmap.isRecycled()){
                    updateHolder(Thumbnail.mHolderList.get(position));
                    mBitmap = Thumbnail.mHolderList.get(position).bit;
                }
                holder.mImageView.setImageBitmap(mBitmap);
                holder.mTextView.setText(Thumbnail.mHolderList.get(position).createdTime);
                holder.mImageView.setAdjustViewBounds(true);
                holder.mImageView.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // Tapping the image opens NoteEditor when the original file is gone,
                            // passing the path, the text, the position and a thumbnail flag.
                            // Otherwise it opens NormalView with only the position. Any exception
                            // is printed.
                            if (!new File(Thumbnail.mHolderList.get(position).imagePath).exists()) {
                                Intent intent = new Intent();
                                intent.setClass(context, NoteEditor.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("file_path", mHolderList.get(position).imagePath);
                                bundle.putString("ocr_result", mHolderList.get(position).recog);
                                bundle.putInt("list_position", position);
                                bundle.putBoolean("thumbnail", true);
                                intent.putExtras(bundle);
                                ((Activity) context).startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(context, NormalView.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                intent.putExtras(bundle);
                                ((Activity) context).startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The box shows the holder's state. A click writes the new state back to the
                // holder found by the box's id.
                holder.mCheckBox.setChecked(mCheckedState);
                holder.mCheckBox.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        CheckBox box = (CheckBox) v;
                        int position = box.getId();
                        Thumbnail.mHolderList.get(position).checked = box
                                .isChecked();
                    }
                });
                holder.mCheckBox.setFocusable(false);
            }
            return convertView;
        }

        /**
         * Keeps a cell's child views so that getView looks them up only when the cell is first
         * inflated.
         */
        private final class ViewHolder {
            public LinearLayout mLinear;
            public ImageView mImageView;
            public CheckBox mCheckBox;
            public TextView mTextView;

            /**
             * Gives all three child views the row position as their id.
             */
            public void setId(int position) {
                mImageView.setId(position);
                mCheckBox.setId(position);
                mTextView.setId(position);
            }
        }
    }
}
