/*
 * Downloads images over HttpURLConnection on a shared cached thread pool and hands results to the
 * main thread through a Handler. download yields a Bitmap, or null on any failure. The public
 * methods set that Bitmap on an ImageView, crop it to a circle first, or pass it to an
 * IImageLoaderCallback. Only loadImageNet tags the view with its URL to drop stale results, while
 * loadCircleImageNet sets whichever download finishes. One instance is created lazily with
 * double-checked locking.
 */
package com.zenreren.libcommon.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载
 */
public class JkImageLoader {

    private static volatile JkImageLoader sInstance;

    /**
     * The cached pool creates threads on demand and reuses idle ones; each load occupies one task.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * 图片加载回调
     */
    public interface IImageLoaderCallback {

        void onResourceReady(Bitmap bitmap);

        void onLoadFailed(Drawable drawable);
    }

    private JkImageLoader() {
    }

    public static JkImageLoader getInstance() {
        // sInstance is volatile, so double-checked locking publishes a fully constructed instance.
        if (sInstance == null) {
            synchronized (JkImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new JkImageLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 加载网络图片
     */
    public void loadImageNet(ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // 列表里复用的 ImageView 只显示最后一次请求的图片
        imageView.setTag(url);
        // Example: a recycled view asked for A and then B is tagged B. When A finishes later, its
        // url no longer matches the tag, so it is dropped.
        mExecutor.execute(() -> {
            Bitmap bitmap = download(url);
            // A failed download leaves the view's current image unchanged; no placeholder is
            // shown.
            if (bitmap != null) {
                runOnMain(() -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * 加载网络图片，裁成圆形
     */
    public void loadCircleImageNet(ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        mExecutor.execute(() -> {
            Bitmap bitmap = download(url);
            if (bitmap != null) {
                Bitmap circle = toCircle(bitmap);
                runOnMain(() -> imageView.setImageBitmap(circle));
            }
        });
    }

    /**
     * 显示 Bitmap
     */
    public void loadImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 下载网络图片为 Bitmap，在主线程回调
     */
    public void loadImageToBitmap(String url, IImageLoaderCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // The empty-URL case also answers through the main-thread Handler, so the callback
            // never runs inside this call.
            runOnMain(() -> callback.onLoadFailed(null));
            return;
        }
        mExecutor.execute(() -> {
            Bitmap bitmap = download(url);
            runOnMain(() -> {
                if (bitmap != null) {
                    callback.onResourceReady(bitmap);
                } else {
                    callback.onLoadFailed(null);
                }
            });
        });
    }

    private void runOnMain(Runnable task) {
        // A Handler on the main looper runs the task on the main thread, whichever thread posts
        // it.
        new Handler(Looper.getMainLooper()).post(task);
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // Integer division keeps only 2xx codes: 200 through 299 give 2, while 304 or 404
            // return null. getResponseCode also opens the connection.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream inputStream = connection.getInputStream()) {
                // decodeStream returns null when the data is not a decodable image, which callers
                // treat like a failed download.
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a timeout or an I/O error, yields null. The
            // finally block disconnects on every path.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Bitmap toCircle(Bitmap source) {
        // The side length is the shorter dimension. Example: a 300x200 source gives size 200 and a
        // shift of (-50, 0), so the middle 200x200 area sits under the circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (source.getWidth() != source.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        // A circle centred at (size/2, size/2) with radius size/2 fills the square. Pixels outside
        // it stay transparent in the ARGB_8888 output.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
