/*
 * Stand-in for the Taobao ad SDK's AdImageView (com.taobao.ads.loader): a plain ImageView for the
 * text ad's picture.
 */
package com.taobao.ads.loader;

import android.content.Context;
import android.widget.ImageView;

public class AdImageView extends ImageView {
    public AdImageView(Context context) {
        super(context);
    }
}
