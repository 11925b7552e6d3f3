/*
 * bindBitmap downloads and decodes the image on a ThreadManager worker. onResult then posts to the
 * main-thread handler, which either sets the bitmap on the view or, when there is none, tells the
 * listener. An empty url skips the download and goes straight to that failure path.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ThreadManager;

/**
 * Loads an image from a url on a worker thread and shows it in an ImageView on the main thread.
 * May be called from any thread.
 */
public class JyImageUtil {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static JyImageUtil build(Context context) {
        // The context is not used; each call makes a new loader with its own main-thread handler.
        return new JyImageUtil();
    }

    public void bindBitmap(final String url, final ImageView imageView, final ImageLoderListener listener) {
        if (TextUtils.isEmpty(url)) {
            onResult(null, imageView, listener);
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status but 200 leaves bitmap null, which ends as a load failure.
                    // decodeStream also returns null for data it cannot decode.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    // Errors, timeouts included, are only logged; the null bitmap still reaches
                    // onResult.
                    FLogger.e("jy_sdk", "image load error:" + url + " " + e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
                onResult(bitmap, imageView, listener);
            }
        });
    }

    private void onResult(final Bitmap bitmap, final ImageView imageView, final ImageLoderListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        });
    }

    public interface ImageLoderListener {
        void onLoadFailed();
    }
}
