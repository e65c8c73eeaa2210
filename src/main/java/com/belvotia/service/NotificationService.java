/*
 * Polls a server for a notice on a background thread and shows it as a custom-layout notification.
 * Each poll sends the last saved publish time, stores the publish time of any notice it receives,
 * then sleeps two hours. A notice with a path opens that URI when tapped; one without a path
 * launches the Conet package's main activity. onDestroy ends the loop and, while stopService is
 * false, restarts the service five seconds later.
 */
package com.belvotia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvotia.biz.FatherBiz;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	/**
	 * Loop condition, cleared in onDestroy. The thread sees the change only when its current
	 * two-hour sleep ends.
	 */
	private boolean isUpdate = true;
	private String result;
	private SharedPreferences sp;
	/**
	 * Read only in onDestroy; while it is false, destruction schedules a restart.
	 */
	private boolean stopService = false;

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Starts polling before sp is assigned. getTime loads sp itself when it is still null, so
		// a thread that runs first still works.
		updateInfo();
		sp = getSharedPreferences("notice_time", Context.MODE_PRIVATE);
	}

	void updateInfo() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject j;
					while (isUpdate) {
						result = getNotificationInfo();
						if (!TextUtils.isEmpty(result)) {
							try {
								j = new JSONObject(result);
								// The data value is read as text and parsed again as its own
								// object. Any missing key throws JSONException, which skips this
								// notice until the next poll.
								JSONObject jData = new JSONObject(j.getString("data"));
								String title = jData.getString("title");
								String content = jData.getString("content");
								String time = jData.getString("pub_time");
								String url = jData.getString("path");
								// A notice needs a title. Its time is saved before it is shown, so
								// the next request carries it.
								if(!TextUtils.isEmpty(title)) {
									if(!TextUtils.isEmpty(time))
										setTime(time);
									if(!TextUtils.isEmpty(url))
										sendNotice(title, content,url);
									else
										sendNotice(Conet.packageName,Conet.mainActivity,title,content);
								}
							} catch (JSONException e) {
								// 本次通知无效，下次照常查询
								e.printStackTrace();
							}
						}
						// 1000*60*60*2 = 7,200,000 ms, which is two hours. The
						// InterruptedException catch sits outside the loop, so an interrupt ends
						// polling for good.
						Thread.sleep(1000*60*60*2);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}
	
	/**
	 * Builds a legacy Notification whose content is the ledi_notification layout. It launches the
	 * given package and activity as a launcher intent. The text turns white when
	 * Conet.PhoneinfoVERSION starts with "4".
	 */
	void sendNotice(String pName,String aName,String title,String content){
		NotificationManager mManager;
		Notification mNotification;
		
		int icon = Util.getResID(this, "ledi_notification_icon_little", "drawable");
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		mNotification = new Notification(icon, title, when);
		RemoteViews remoteView = new RemoteViews(getPackageName(), Util.getResID(this, "ledi_notification", "layout"));
		
		//设置remoteView中的文字
		remoteView.setTextViewText(Util.getResID(this, "tv_notice_icon_name", "id"), Conet.getP_icon_name);
		remoteView.setTextViewText(Util.getResID(this, "tv_notice_title", "id"), title);
		remoteView.setTextViewText(Util.getResID(this, "tv_notice_content", "id"), content);
		if(Conet.PhoneinfoVERSION.startsWith("4")){
			remoteView.setTextColor(Util.getResID(this, "tv_notice_icon_name", "id"), Color.WHITE);
			remoteView.setTextColor(Util.getResID(this, "tv_notice_title", "id"), Color.WHITE);
			remoteView.setTextColor(Util.getResID(this, "tv_notice_content", "id"), Color.WHITE);
		}
			
		//设置点击事件
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(new ComponentName(pName, aName));
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, and notify
		// id 1 replaces the previous notice.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(),1,i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		//关键的一步，设置启动的Intent
		mNotification.contentView = remoteView;
		mNotification.contentIntent = contentIntent;
		
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mManager.notify(1, mNotification);
	}
	
	/**
	 * Same as the launcher variant, except that tapping fires ACTION_VIEW on the parsed path URI.
	 */
	void sendNotice(String title,String content,String url){
		NotificationManager mManager;
		Notification mNotification;
		
		int icon = Util.getResID(this, "ledi_notification_icon_little", "drawable");
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		mNotification = new Notification(icon, title, when);
		Uri uri = Uri.parse(url);
		RemoteViews remoteView = new RemoteViews(getPackageName(), Util.getResID(this, "ledi_notification", "layout"));
		
		//设置remoteView中的文字
		remoteView.setTextViewText(Util.getResID(this, "tv_notice_icon_name", "id"), Conet.getP_icon_name);
		remoteView.setTextViewText(Util.getResID(this, "tv_notice_title", "id"), title);
		remoteView.setTextViewText(Util.getResID(this, "tv_notice_content", "id"), content);
		if(Conet.PhoneinfoVERSION.startsWith("4")){
			remoteView.setTextColor(Util.getResID(this, "tv_notice_icon_name", "id"), Color.WHITE);
			remoteView.setTextColor(Util.getResID(this, "tv_notice_title", "id"), Color.WHITE);
			remoteView.setTextColor(Util.getResID(this, "tv_notice_content", "id"), Color.WHITE);
		}
			
		//设置点击事件
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(),1,i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				//关键的一步，设置启动的Intent
		mNotification.contentView = remoteView;
		mNotification.contentIntent = contentIntent;
		
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mManager.notify(1, mNotification);
	}
	
	/**
	 * Sends g=msg, gid and the last saved time. When the first reply is not "-1", getString is
	 * called again with the same param, and that second reply is returned. An IOException leaves
	 * an empty string, which the polling loop skips.
	 */
	public String getNotificationInfo() {
		String result = "";
		HashMap<String, String> logMap = new HashMap<String, String>();
		logMap.put("g", "msg");
		logMap.put("gid", Conet.gid);
		logMap.put("time", getTime());
		String param;
		try {
			param = Util.SplitJointStr(logMap);
			if (!FatherBiz.getString(param, false).equals("-1")) {
				result = FatherBiz.getString(param, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 得到上次通知的时间
	 * 
	 */
	public String getTime() {
		if (sp == null) {
			sp = getSharedPreferences("notice_time", Context.MODE_PRIVATE);
		}
		// "0" is sent when no notice time has been saved yet.
		return sp.getString("time", "0");
	}

	/**
	 * 保存通知的时间
	 * 
	 * @param time 通知的发布时间
	 * 
	 */
	public void setTime(String time) {
		if (sp == null) {
			sp = getSharedPreferences("notice_time", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("time", time);
		// commit writes synchronously; here that happens on the polling thread.
		editor.commit();
	}

	@Override
	public void onDestroy() {
		isUpdate = false;
		if (!stopService) {
			Timer timer = new Timer();
			timer.schedule(task, 5000);
		}
		super.onDestroy();
	}
	
	/**
	 * Starting the service again runs onCreate, which begins a new polling thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Intent intent = new Intent(NotificationService.this,
					NotificationService.class);
			startService(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
