/*
 * Singleton that sends JSON POST requests with HttpURLConnection on a shared cached thread pool
 * and posts the outcome to the main thread through the given callback. post copies headers and
 * body out of the caller's maps on the calling thread; the pool task then runs execute, which
 * writes the body, rejects non-2xx status codes and reads the response as UTF-8 text. Any
 * exception while connecting, writing, checking the status or reading reaches onReqFailed.
 */
package com.zenreren.libnetwork.processor.impl;

import android.os.Handler;
import android.os.Looper;

import com.zenreren.libnetwork.callback.IJkHttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求：在子线程执行，结果在主线程回调
 */
public class JkHttpProcessor {

    private static volatile JkHttpProcessor sInstance;

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so concurrent
     * posts do not queue behind each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private JkHttpProcessor() {
    }

    public static JkHttpProcessor getInstance() {
        if (sInstance == null) {
            synchronized (JkHttpProcessor.class) {
                if (sInstance == null) {
                    sInstance = new JkHttpProcessor();
                }
            }
        }
        return sInstance;
    }

    /**
     * POST 请求。params 中空字符串 key 的值作为原始 JSON 请求体；headers 作为请求头
     */
    public void post(String url, Map<String, ?> headers, Map<String, ?> params, IJkHttpCallback callback) {
        // 在调用线程先取出参数，调用方传入的多为 WeakHashMap
        Map<String, String> headerValues = new LinkedHashMap<>();
        if (headers != null) {
            for (Map.Entry<String, ?> entry : headers.entrySet()) {
                // Null keys or values are dropped, and other values are turned into text, e.g.
                // Integer 3 becomes "3".
                if (entry.getKey() != null && entry.getValue() != null) {
                    headerValues.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // Only the entry under the empty-string key is sent, as the body: params {"":
        // "{\"id\":1}", "x": "y"} sends {"id":1}. Without that entry the body is empty.
        Object raw = params == null ? null : params.get("");
        String body = raw == null ? "" : String.valueOf(raw);
        mExecutor.execute(() -> {
            try {
                String result = execute(url, headerValues, body);
                runOnMain(() -> callback.onReqSuccess(result));
            } catch (Exception e) {
                // Some exceptions carry no message, so toString is used to give at least the
                // exception class.
                String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                runOnMain(() -> callback.onReqFailed(msg));
            }
        });
    }

    private String execute(String url, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Timeouts are in milliseconds: 15 s to connect, 30 s per read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Set before the caller's headers, so a caller-supplied Content-Type replaces it.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters, e.g. "你" is 3 bytes, and it
            // must match exactly what is written.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(bytes);
            }
            // Reading the status sends the request and waits for the response.
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, e.g. 404 or 500, becomes an exception and the
            // response body is not read.
            if (code / 100 != 2) {
                throw new Exception("请求失败: " + code + " " + connection.getResponseMessage());
            }
            try (InputStream inputStream = connection.getInputStream()) {
                return readText(inputStream);
            }
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    private static String readText(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        // The whole body is decoded as UTF-8, whatever charset the response declares.
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void runOnMain(Runnable task) {
        // A callback posted here runs later on the main thread, never on the pool thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
