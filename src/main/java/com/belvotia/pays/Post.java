/*
 * Sends a form-encoded POST with Commons HttpClient and returns the body decoded as UTF-8. It
 * returns null on a non-200 status or on any exception.
 */
package com.belvotia.pays;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 支付接口表单POST，失败时返回null
 */
public class Post {

    public static String getData(String url, NameValuePair[] params) {
        PostMethod post = new PostMethod(url);
        post.addRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        post.setRequestBody(params);
        try {
            // Only exactly 200 counts as success, so 201 or a redirect also returns null.
            if (new HttpClient().executeMethod(post) != 200) {
                return null;
            }
            InputStream in = post.getResponseBodyAsStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Copies the response stream in 4 KB chunks until read returns -1.
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every path, including the early null return, so the
            // connection is always released.
            post.releaseConnection();
        }
    }
}
