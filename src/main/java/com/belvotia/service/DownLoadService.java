/*
 * Runs APK downloads in an Android service that is both started and bound. Clients call the static
 * bindService, then drive downloads through DownloadBinder, which queues a URL with the shared
 * DownLoadManager and posts an ongoing notification. The manager reports back through
 * DownloadManagerListener, which updates the cached TaskInfo list and pushes a JSON summary of
 * file names and progress to every registered OnDownloadNotifyListener. When a task succeeds, its
 * file goes to InstallUtils with the Activity last passed to start, and the install outcome is
 * broadcast for JsHookInstallReceiver. The manager and the listener list are static, and onDestroy
 * clears both.
 */
package com.belvotia.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belvotia.util.JsonUtils;
import com.belvotia.util.Util;
import com.belvotia.webview.downloader.DownLoadListener;
import com.belvotia.webview.downloader.DownLoadManager;
import com.belvotia.webview.downloader.DownloadTaskItemBean;
import com.belvotia.webview.downloader.TaskInfo;
import com.belvotia.webview.downloader.dbcontrol.FileHelper;
import com.belvotia.webview.downloader.dbcontrol.bean.SQLDownLoadInfo;
import com.belvotia.webview.downloader.installapk.AppUpdateUtils;
import com.belvotia.webview.downloader.installapk.InstallUtils;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DownLoadService extends Service{
	/**
	 * Set true by bindService and cleared in onUnbind and close.
	 */
	public static boolean isRunning = false;
	public interface OnDownloadNotifyListener{
		void onProgressChanged(String list);
	}
	/**
	 * Static, so it is shared by every instance. bindService appends without checking for
	 * duplicates, so a listener added twice receives each update twice. onDestroy empties the
	 * list.
	 */
	private static final List<OnDownloadNotifyListener> onDownloadNotifyListenerList = new ArrayList<>();
	private static final String TAG = "DownLoadService";
	/**
	 * Every download notification uses this one id, so each notify call replaces the previous
	 * notification instead of adding another.
	 */
	private static final int NOTIFY_ID = 0;
	private static final String CHANNEL_ID = "app_update_id";
	private static final String CHANNEL_NAME = "app_update_channel";
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	private DownloadBinder binder = new DownloadBinder();
	/**
	 * Created in onCreate, and created again in onStart if onDestroy has cleared it. Every binder
	 * call and startDownload go through it.
	 */
	private static DownLoadManager downLoadManager;
	/**
	 * Assigned only in DownloadBinder.start. It is the Context for installs and for their result
	 * broadcasts.
	 */
	private Activity targetActivity;
	/**
	 * A snapshot taken from getAllTask after a task is added or started. Listener callbacks find
	 * entries by task ID to update or remove them.
	 */
	private ArrayList<TaskInfo> downloadTaskList = new ArrayList<TaskInfo>();
	/**
	 * Reused buffer that notifyDataSetChanged clears and refills before it serializes the list.
	 */
	private final List<DownloadTaskItemBean> downloadTaskItemBeans = new ArrayList<>();

	/**
	 * Starts the service before binding so it keeps running after the client unbinds. The
	 * DownloadBinder arrives through conn. A null listener is skipped.
	 */
	public static void bindService(Context context, ServiceConnection conn, DownLoadService.OnDownloadNotifyListener listener){
		Intent intent = new Intent(context, DownLoadService.class);
		context.startService(intent);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		isRunning = true;
		if(listener != null)
			onDownloadNotifyListenerList.add(listener);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isRunning = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initDownloadManager();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mNotificationManager = null;
		// Stops running tasks before dropping the manager, so no callbacks reach a destroyed
		// service.
		downLoadManager.stopAllTask();
		onDownloadNotifyListenerList.clear();
		downLoadManager = null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Recreates the manager when a new start arrives after onDestroy has nulled it.
		if(downLoadManager == null)
			initDownloadManager();
	}
	/**
	 * 初始化下载器
	 */
	private void initDownloadManager() {
		// Every task is kept under the one user key "AllUsers". Breakpoint support lets a partial
		// download resume, and one listener receives events for all tasks.
		downLoadManager =new DownLoadManager(this);
		downLoadManager.changeUser("AllUsers");
		downLoadManager.setSupportBreakpoint(true);
		downLoadManager.setAllTaskListener(new DownloadManagerListener());
	}
	/**取消标题栏的下载信息*/
	private void cancelNotification() {
		// Reuses the builder from setUpNotification; if no builder exists yet, nothing is posted.
		// Assigning FLAG_AUTO_CANCEL replaces all the flags, including the ongoing flag, so the
		// finished notification can be dismissed.
		if(mBuilder != null){
			mBuilder.setContentTitle(AppUpdateUtils.getAppName(this))
					.setContentText("下载完成");
			Notification notification = mBuilder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFY_ID, notification);
		}
	}

	private void setUpNotification() {
		// NotificationChannel exists from API 26. Here it is resolved by reflection at run time.
		// Any reflection failure is only logged, and the builder below is still created with
		// CHANNEL_ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			/*创建 notification channel*/
			try{
				Class channelClass = Class.forName("android.app.NotificationChannel");
				// Low importance, with vibration and lights switched off before the channel is
				// registered.
				Object mChannel = channelClass.getConstructor(String.class,CharSequence.class,int.class)
						.newInstance(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
				Method mEnableVibrationMethod = channelClass.getMethod("enableVibration", new Class[]{boolean.class});
				Method mEnableLightsMethod = channelClass.getMethod("enableLights", boolean.class);
				Method mCreateNotificationChannelMethod = Class.forName("android.app.NotificationManager").getMethod("createNotificationChannel",channelClass);
				mEnableVibrationMethod.invoke(mChannel,false);
				mEnableLightsMethod.invoke(mChannel,false);
				mCreateNotificationChannelMethod.invoke(mNotificationManager,mChannel);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		Bitmap iconBitmap;

		// Falls back to the sdkicon2 drawable when no app icon is available. Both paths are
		// converted to a bitmap for the large icon.
		Drawable icon = AppUpdateUtils.getAppIcon(this);
		if(icon == null){
			icon = getResources().getDrawable(Util.getResID(this,"sdkicon2","drawable"));
			iconBitmap = AppUpdateUtils.drawableToBitmap(icon);
		}else {
			iconBitmap = AppUpdateUtils.drawableToBitmap(icon);
		}
		mBuilder.setContentTitle("演示应用").setContentText("正在下载")
		.setSmallIcon(Util.getResID(this,"ledi_notification_icon","drawable"))
		.setLargeIcon(iconBitmap)
		.setOngoing(true)
		.setAutoCancel(true)
		.setWhen(System.currentTimeMillis());
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	public class DownloadBinder extends Binder{
		/**
		 * Stores the Activity for later installs, then starts every queued task.
		 */
		public void start(Activity activity) {
			targetActivity = activity;
			startDownload();
		}
		public void stop(final String message) {
			DownLoadService.this.stop(message);
		}

		/**
		 * Returns false for an empty URL or an unusable file name; otherwise queues the download
		 * and returns true.
		 */
		public boolean downloadApk(String downloadUrl) {
			if (TextUtils.isEmpty(downloadUrl))
				return false;
			// Takes the text after the last slash and decodes it. For example,
			// ".../files/My%20App.apk" gives "My App.apk".
			String fileName = URLDecoder.decode(downloadUrl.substring(downloadUrl.lastIndexOf("/")+1));
			// Cuts the decoded name again after any slash or backslash, so an encoded separator
			// such as %2F cannot leave the base directory. Empty, "." and ".." names are rejected
			// next.
			fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
			if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName))
				return false;
			int taskId = downLoadManager.addTask(fileName, downloadUrl, fileName);
			// A task ID of -1 makes it install the file already at the base path instead of
			// waiting for a download.
			if(-1 == taskId)
				installApk(FileHelper.getBaseFilePath() + "/" + fileName,targetActivity);
			downloadTaskList = downLoadManager.getAllTask();
			// Posts the progress notification even when the install branch above was taken.
			setUpNotification();
			return true;
		}
	}
	/**
	 * Returns quietly when there is no manager or no queued task, and in that case posts no
	 * notification.
	 */
	private void startDownload() {
		if(downLoadManager == null)
			return;
		if(downLoadManager.getAllTask().isEmpty())
			return;
		setUpNotification();
		downLoadManager.startAllTask();
		downloadTaskList = downLoadManager.getAllTask();
	}
    /**
     * Rewrites the current notification with the given message, makes it dismissible, then stops
     * the service.
     */
    private void stop(String message) {
        if(mBuilder != null){
            mBuilder.setContentTitle("示例应用")
                    .setContentText(message);
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFY_ID, notification);
        }
        close();
    }
    private void close() {
        stopSelf();
        isRunning = false;
    }


	private class DownloadManagerListener implements DownLoadListener {

		/**
		 * Installs the finished file, then removes its task. The break right after the removal
		 * ends the loop, so the iterator is never advanced over the changed list. Once the list is
		 * empty, the completion notification is shown.
		 */
		public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {
			installApk(FileHelper.getBaseFilePath() + "/" + sqlDownLoadInfo.getFileName(),targetActivity);
			for (TaskInfo item_task : downloadTaskList) {
				if (item_task.getTaskID().equals(sqlDownLoadInfo.getTaskID())) {
					downloadTaskList.remove(item_task);
					notifyDataSetChanged();
					break;
				}
			}
			check2CancelNotification();
		}

		public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
		}

		public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSuccess) {
		}

		/**
		 * Copies the downloaded size and the total size into the matching task, so
		 * TaskInfo.getProgress reflects them in the next JSON push.
		 */
		public void onProgress(SQLDownLoadInfo sqlDownLoadInfo,
							   boolean apkSupportBreakpoint) {
			for (TaskInfo item_task : downloadTaskList) {
				if (item_task.getTaskID().equals(sqlDownLoadInfo.getTaskID())) {
					item_task.setDownFileSize(sqlDownLoadInfo.getDownloadSize());
					item_task.setFileSize(sqlDownLoadInfo.getFileSize());
					notifyDataSetChanged();
					break;
				}
			}
		}

		/**
		 * A failed task stays in the list, marked as not downloading.
		 */
		public void onError(SQLDownLoadInfo sqlDownLoadInfo) {
			for (TaskInfo item_task : downloadTaskList) {
				if (item_task.getTaskID().equals(sqlDownLoadInfo.getTaskID())) {
					item_task.setOnDownloading(false);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
	private void notifyDataSetChanged() {
		// Returns when nobody listens or no tasks remain, so removing the last task sends no final
		// empty update.
		if (onDownloadNotifyListenerList.size() <= 0 || downloadTaskList.isEmpty())
			return;
		// Rebuilds the whole list on each call, and every listener gets the same JSON array of
		// progress and file name.
		downloadTaskItemBeans.clear();
		for (TaskInfo task : downloadTaskList) {
			DownloadTaskItemBean itemBean = new DownloadTaskItemBean();
			itemBean.progress = task.getProgress();
			itemBean.fileName = task.getFileName();
			downloadTaskItemBeans.add(itemBean);
		}
		String list = JsonUtils.toJson(downloadTaskItemBeans);
		for (OnDownloadNotifyListener listener : onDownloadNotifyListenerList) {
			listener.onProgressChanged(list);
		}
	}

	private void check2CancelNotification() {
		// Shows completion only once every tracked task has been removed by onSuccess.
		if(downloadTaskList == null || downloadTaskList.size() <= 0){
			cancelNotification();
		}
	}

	/**
	 * 安装APK
	 *
	 */
	private void installApk(final String path,final Activity targetActivity) {
		// The installer's callback reports success or failure as a broadcast from targetActivity,
		// carrying the APK path and the result flag.
		InstallUtils.installAPK(targetActivity, path,
				new InstallUtils.InstallCallBack() {
					@Override
					public void onSuccess() {
						sendNotify(true);
					}

					@Override
					public void onFail(Exception e) {
						sendNotify(false);
					}

					private void sendNotify(boolean isInstall2BackSuccess){
						JsHookInstallReceiver.InstallInfo info = new JsHookInstallReceiver.InstallInfo();
						info.isInstall2BackSuccess = isInstall2BackSuccess;
						info.apkPath = path;
						targetActivity.sendBroadcast(JsHookInstallReceiver.getInstallIntent(targetActivity,info));
					}
				});
	}
}
