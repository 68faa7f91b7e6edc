/*
 * Stand-in for the Taobao ad SDK's AdRequest (com.taobao.ads.loader), which fetched an ad from the
 * Taobao ad server. It asks no server: it answers one text ad, in the JSON shape AdInfo reads,
 * that names the publisher id and width it was asked for. Its images are data: URLs.
 */
package com.taobao.ads.loader;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {
    /** A 16x16 orange PNG: the text ad's picture. */
    static final String TEXT_IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4n8ZAEmIY1TCqYfhqAADKHWUQKrGm/wAAAABJRU5ErkJggg==";
    /** A 16x16 red PNG: the logo. */
    static final String LOGO_IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4w8BAEmIY1TCqYfhqAABBZ8wBpACLEwAAAABJRU5ErkJggg==";

    /**
     * Returns the ad JSON: a text ad of requestWidth x 48 with a gradient background, picture,
     * logo, title and description, and no refresh.
     */
    public static String requestAds(Context context, String publisherId, int requestWidth) {
        int w = requestWidth;
        try {
            JSONObject ad = new JSONObject();
            ad.put("text", "Stand-in ad for " + publisherId);
            ad.put("url", "http://localhost/ads/click?pid=" + publisherId + "&w=" + w);
            ad.put("refresh_interval", 0);
            ad.put("d", new JSONArray().put(w).put(48));

            JSONObject parts = new JSONObject();
            parts.put("t", new JSONObject().put("u", TEXT_IMAGE));
            parts.put("a", new JSONObject().put("u", LOGO_IMAGE));

            JSONArray v = new JSONArray();
            v.put(new JSONObject().put("t", "bg").put("c1", "#ffd217").put("c2", "#ff9900")
                    .put("p", box(0, 0, w, 48)));
            v.put(new JSONObject().put("t", "i").put("$", "t").put("p", box(4, 4, 40, 40)));
            v.put(new JSONObject().put("t", "i").put("$", "a").put("p", box(w - 36, 8, 32, 32)));
            v.put(new JSONObject().put("t", "l").put("fw", 1).put("x", "Ad for publisher " + publisherId)
                    .put("fs", "13").put("fc", "#000000").put("bold", 1).put("p", box(48, 2, w - 88, 22)));
            v.put(new JSONObject().put("t", "l").put("x", "Requested width " + w)
                    .put("fs", "9").put("fc", "#333333").put("bold", 0).put("p", box(48, 24, w - 88, 22)));

            ad.put("markup", new JSONObject().put("$", parts).put("v", v));
            return ad.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** A bounds value as AdInfo reads it: "[x,y,w,h]". */
    private static String box(int x, int y, int w, int h) {
        return "[" + x + "," + y + "," + w + "," + h + "]";
    }
}
