/*
 * Lists a fixed first row for Sina Weibo, followed by the apps that accept an intent, which are
 * queried once in the constructor. Row n, for n of 1 or more, maps to mApps.get(n-1).
 * getIntentForPosition turns a row into an intent aimed at that app, and a null from
 * getResolveInfo marks the Weibo row.
 */
package mellerel.doc.reader.eu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a share list: first the in-app Sina Weibo row, which has no ResolveInfo, then every
 * app that takes the base intent.
 */
public class ShareAdapter extends BaseAdapter {
    private final Context mContext;
    private final Intent mIntent;
    private final List<ResolveInfo> mApps;

    public ShareAdapter(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
        // The list is fixed here, so apps installed later do not appear until a new adapter is
        // built.
        mApps = context.getPackageManager().queryIntentActivities(intent, 0);
    }

    @Override
    public int getCount() {
        // One more than the app count, for the Weibo row: e.g. 3 apps give 4 rows, and position 3
        // reads mApps.get(2).
        return mApps.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getResolveInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * null for the Weibo row.
     */
    public ResolveInfo getResolveInfo(int position) {
        return position == 0 ? null : mApps.get(position - 1);
    }

    /**
     * A copy of the base intent, aimed at the row's app.
     */
    public Intent getIntentForPosition(int position) {
        // Copying keeps the base intent unaimed, so each row's intent carries only its own
        // component; the Weibo row gets the plain copy.
        Intent intent = new Intent(mIntent);
        ResolveInfo info = getResolveInfo(position);
        if (info != null) {
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return intent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.share_item, parent, false);
        }
        // Both branches below set the icon and the text, so a recycled view never shows the
        // previous row's app.
        ImageView icon = (ImageView) view.findViewById(R.id.share_item_icon);
        TextView text = (TextView) view.findViewById(R.id.share_item_text);
        ResolveInfo info = getResolveInfo(position);
        if (info == null) {
            icon.setImageResource(R.drawable.sina);
            text.setText(R.string.about_sina_weibo);
        } else {
            PackageManager pm = mContext.getPackageManager();
            icon.setImageDrawable(info.loadIcon(pm));
            text.setText(info.loadLabel(pm));
        }
        return view;
    }
}
