package com.fenvatia.aipim.d.xinge;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

/**
 * Registers the device with the XinGe push service, whose messages carry the keys of Command.
 */
public class XinGeUtil {
	public static void register(Context context) {
		XGPushManager.registerPush(context.getApplicationContext());
	}
}
