/*
 * Shows images from URLs in ImageViews, keeping decoded bitmaps in an in-memory LRU cache keyed by
 * URL. showImageByAsyncTask checks the cache first and sets a cached bitmap directly. On a miss it
 * starts an AsyncTask that downloads and decodes on a background thread, caches a non-null result,
 * and sets it on the target view on the UI thread.
 */
package com.belvotia.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GameQuiteImage {
	private ImageView mImageView ;
	private LruCache<String, Bitmap> mCache;
	private String mUrl ;

	@SuppressLint("NewApi")	
	public GameQuiteImage() {
		// maxMemory is in bytes; a quarter of it bounds the cache, e.g. 256 MB gives a 64 MB
		// limit, and sizeOf counts each bitmap by its byte count so the limit is in bytes.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 4;

		mCache = new LruCache<String,Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@SuppressLint("NewApi")
	public void addBitmapToCache(String url, Bitmap bitmap){
		// Stores only when the URL is absent, so an existing entry is kept.
		if(getBitmapFromCache(url) == null){
			mCache.put(url, bitmap);
		}
	} 

	@SuppressLint("NewApi")
	public Bitmap getBitmapFromCache(String url){
		return mCache.get(url);
	}
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//从消息携带的数据获得bitmap对象
			Bitmap  bitmap = (Bitmap) msg.obj;
			//再将bitmap对象填充到imageview中
			mImageView.setImageBitmap(bitmap);
			Log.i("LOG", "图片异步加载完成.......");
		};
	};

	/**
	 * Returns null on any exception, such as a malformed URL or network failure; decodeStream can
	 * also yield null when the data is not an image.
	 */
	private Bitmap getBitmapFromURL(String urlString) {
		Bitmap bitmap;
		InputStream is = null;
		try {


			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			is = new BufferedInputStream(connection.getInputStream());
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			connection.disconnect();
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap>{
		private ImageView mImageViews ;
		public LoadImageTask(ImageView imageViews) {
			mImageViews = imageViews ;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0] ;
			Bitmap bitmap = getBitmapFromURL(url) ;

			if (bitmap != null) {
				addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// result may be null after a failed download, which clears the view.
			mImageViews.setImageBitmap(result);
		}
	}

	public void showImageByAsyncTask(ImageView imageView, String url){
		Bitmap bitmap = getBitmapFromCache(url);
		if(bitmap == null){
			// Every miss starts its own task, so two calls for one URL before the first finishes
			// download twice; the cache keeps whichever stores first.
			new LoadImageTask(imageView).execute(url);
		}else{
			imageView.setImageBitmap(bitmap);
		}				
	}
}
