/*
 * Talks to the platform API over HttpURLConnection. getString sends a form-encoded body by POST,
 * or appends it to the query string for GET, and returns the UTF-8 response text, or "-1" for any
 * non-200 status. The other helpers read fields from that JSON text: getResult turns failures into
 * -1, while getResultList and getResultMsg throw JSONException.
 */
package com.belvotia.biz;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 平台主接口：请求体为 k=v&k=v，返回JSON，r为结果码（0成功）
 */
public class FatherBiz {
    public static final String URL_API = "http://api.gamecenter.example/sdk/api";

    /** 发送请求并返回响应文本；isGet为true时以GET方式把参数拼在地址后 */
    public static String getString(String body, boolean isGet) throws IOException {
        // Values in body are sent exactly as given; encoding them is up to the caller.
        HttpURLConnection conn = (HttpURLConnection) new URL(isGet ? URL_API + "?" + body : URL_API).openConnection();
        // 10 s to connect and 15 s per read; going past either throws an IOException to the
        // caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        if (!isGet) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // getResult also maps this "-1" to -1, because the text is not a JSON object.
            return "-1";
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // Reads in 4 KB chunks until the end of the stream and decodes the whole buffer at once,
        // so a multi-byte character split across two chunks stays intact.
        while ((n = in.read(b)) != -1) {
            buffer.write(b, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    /** 结果码r，无法解析时为-1 */
    public static int getResult(String json) {
        try {
            return new JSONObject(json).getInt("r");
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /** 列表数据（JSON数组文本） */
    public static String getResultList(String json) throws JSONException {
        return new JSONObject(json).getJSONArray("list").toString();
    }

    public static String getResultMsg(String json) throws JSONException {
        // optString gives an empty string when msg is missing.
        return new JSONObject(json).optString("msg");
    }
}
