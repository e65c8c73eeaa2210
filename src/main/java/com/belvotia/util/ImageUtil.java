/*
 * Fetches an image over HTTP into a Bitmap, and writes a Bitmap as a JPEG under the external
 * DCIM/Camera directory before asking the media scanner to index it. The two save methods run the
 * same steps. The two-argument one also shows a toast with the outcome; the three-argument one is
 * silent. Every method returns null instead of throwing when a step fails.
 */
package com.belvotia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtil {

    //根据图片的url路径获得bitmap对象
    public static Bitmap returnBitmap(String urlPath) {
        // Returns null for a malformed URL, for any I/O failure, and when BitmapFactory cannot
        // decode the bytes. The call does blocking network I/O, and Android throws on network
        // calls from the main thread, so call it from a worker thread.
        URL fileUrl = null;
        Bitmap bitmap = null;
        try {
            fileUrl = new URL(urlPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A null bitmap returns null before storage is touched. On success the written file is
     * returned. A failed compress returns null after the failure toast, and an IOException returns
     * null after the stack trace.
     */
    public static File saveImageToGallery(Bitmap bmp, Context context) {
        if (bmp == null) {
            return null;
        }
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

        // The name is the current millisecond count followed by .jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(storePath, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality is 60 on the 0 to 100 JPEG scale. compress returns false when encoding
            // fails, and that result picks the toast below.
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            // The scan broadcast goes out whether or not compress succeeded, so the gallery can
            // index the path straight away.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
                return file;
            } else {
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Runs the same steps as the overload above but shows no toast, and returns the file only when
     * compress reports success.
     */
    public static File saveImageToGallery(Bitmap bmp, Context context, int i) {
        if (bmp == null) {
            return null;
        }
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

        String fileName = System.currentTimeMillis() + ".jpg";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(storePath, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                return file;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



}
