/*
 * Blocking GET on a shared client with a 10 s connect timeout and a 15 s read timeout. The current
 * Conet username and uid are merged with the caller's params, and the body text is returned. On
 * Android it must run off the main thread.
 */
package com.belvotia.http;

import com.belvotia.util.Conet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步GET请求，带上当前用户（username、uid）作为公共参数；失败时返回null
 */
public class HttpTool {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static String get(String url, Map<String, String> params) {
        Map<String, String> all = new HashMap<String, String>();
        all.put("username", Conet.userName);
        all.put("uid", Conet.uid);
        // Caller params are added last, so a caller's "uid" or "username" replaces the Conet
        // value.
        all.putAll(params);
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).build();
        // try-with-resources closes the response on every path.
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx reply returns null, the same as an I/O failure, so callers can't tell the
            // two apart.
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
