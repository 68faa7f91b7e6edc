/*
 * Stand-in for the Tencent XinGe push SDK's XGPushManager (com.tencent.android.tpush). There is no
 * push server: registering records the app's package name with a generated device token, which
 * tests read back through getToken.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XGPushManager {
    /** Device token per registered package name. */
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    /**
     * Registers the context's app; a second registration keeps the token already given.
     */
    public static synchronized void registerPush(Context context) {
        String packageName = context.getPackageName();
        if (!TOKENS.containsKey(packageName)) {
            TOKENS.put(packageName, UUID.randomUUID().toString().replace("-", ""));
        }
    }

    /**
     * The device token of the context's app, or null before it registered.
     */
    public static synchronized String getToken(Context context) {
        return TOKENS.get(context.getPackageName());
    }
}
