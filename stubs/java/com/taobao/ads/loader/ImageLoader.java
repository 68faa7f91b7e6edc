/*
 * Stand-in for the Taobao ad SDK's ImageLoader (com.taobao.ads.loader): loads a picture off the
 * main thread and sets it on the view on the main thread. It reads data: URLs (base64) itself
 * and any other URL through java.net.URL (file:, or the local stand-in server).
 */
package com.taobao.ads.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final Executor LOADER = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader() {
    }

    /**
     * Does nothing for a null url; a picture that cannot be read leaves the view as it is.
     */
    public void displayImage(final String url, final ImageView view) {
        if (url == null) {
            return;
        }
        LOADER.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        if (url.startsWith("data:")) {
            byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("ImageLoader", "cannot load " + url, e);
            return null;
        }
    }
}
