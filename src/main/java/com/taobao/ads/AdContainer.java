/*
 * Bare RelativeLayout subclass; AdView builds one per rendered ad and animates it as a single
 * layer.
 */
package com.taobao.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 
 * 广告的容器，充当动画的层次
 *
 */
public class AdContainer extends RelativeLayout {
	public AdContainer(Context context) {
		super(context);
	}
}
