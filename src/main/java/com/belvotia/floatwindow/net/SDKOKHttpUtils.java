/*
 * Builds a GET URL from a base plus query params and enqueues it on one shared OkHttp client. A
 * main-looper Handler then passes the outcome to the callback on the main thread. A non-2xx reply
 * becomes onFailure with an IOException whose message is "HTTP" plus the code.
 */
package com.belvotia.floatwindow.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步GET请求，结果回到主线程
 */
public class SDKOKHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void okHttpGet(String url, HashMap<String, String> params, final SDKCallBackUtil.CallBackString callBack) {
        // A malformed url makes HttpUrl.get throw at once, on the caller's thread, before any
        // request is made. params must not be null.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, because reading it is I/O. A
                // null body becomes an empty string.
                final String body = response.body() == null ? "" : response.body().string();
                final boolean ok = response.isSuccessful();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callBack.onResponse(body);
                        } else {
                            // For example, a 404 reply reaches the caller as onFailure with
                            // message "HTTP 404", and the body is dropped.
                            callBack.onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }
}
