package com.lanveto.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.utorrent.R;

/**
 * Posts download notifications under fixed ids: 20 for the ongoing download, 21 for completion and
 * 22 for storage removal. Each show method posts only while enabled is true; otherwise it returns
 * null.
 */
public class NotificationHelper {
	private static NotificationHelper instance;
	private Context context;
	private NotificationCompat.Builder storageBuilder, downloadingBuilder, finishedBuilder;
	private NotificationManager notificationManager;
	private PendingIntent emptyIntent;
	private boolean enabled = false;
	private NotificationHelper(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadingBuilder = new NotificationCompat.Builder(context);
		finishedBuilder = new NotificationCompat.Builder(context);
		storageBuilder = new NotificationCompat.Builder(context);
		enabled = false;
		emptyIntent= PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * The context from the first call is kept for the life of the instance. Later calls ignore
	 * their argument.
	 */
	public synchronized static NotificationHelper getInstance(Context context) {
		if (instance == null)
			instance = new NotificationHelper(context);
		return instance;
	}

	private PendingIntent getPlayerIntent() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Targets the class "com.lanveto.player" inside this app's own package.
		ComponentName componentName = new ComponentName(context.getPackageName(), "com.lanveto.player");
		intent.setComponent(componentName);
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getWirelessSettingsIntent(){
		Intent intent = new Intent(
				Settings.ACTION_WIRELESS_SETTINGS);
		return PendingIntent.getActivity(context,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public Notification showDownloadProgress(DownloadTask task) {
        Notification notification=null;
		if (enabled) {
			// Sizes are clamped so the text never shows a negative or overshooting count. A
			// totalSize of -5 becomes 0, and 150 downloaded of 100 shows as 100/100.
			long totalSize = Math.max(0,task.totalSize);
			long downloadSize = Math.min(Math.max(0,task.getDownloadedSize()),totalSize);
			// The percentage is task.progress truncated. It is not derived from the clamped sizes,
			// so the two can disagree.
			int percent = (int) task.progress;
			String status = StringUtil.formatSize(downloadSize)
					+ "/" + StringUtil.formatSize(totalSize) + " (" + percent + "%)";
			// This uses a fixed timestamp of 0. The completion and storage notifications stamp the
			// current time instead.
			downloadingBuilder
					.setWhen(0)
					.setSmallIcon(R.mipmap.di)
					.setTicker(task.getFileName() + " 开始缓存")
					.setContentTitle(task.getFileName())
					.setContentText("正在缓存 " + status)
					.setOngoing(true)
					.setPriority(Notification.PRIORITY_HIGH);//当有新消息时，横幅提示
			downloadingBuilder.setContentIntent(getPlayerIntent());
			// If build throws, the method returns null. If only notify throws, it still returns
			// the built notification.
			try {
				notification = downloadingBuilder.build();
				// ongoing download notification id
				notificationManager.notify(20,
						notification);
			} catch (Exception e) {
			}
		}
		return notification;
	}
	
	public void cancelDownloadNotification() {
		notificationManager.cancel(20);
	}
	
	public Notification showStorageRemovedNotification() {
        Notification notification=null;
		if (enabled) {
			storageBuilder
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.mipmap.di)
					.setTicker("存储提醒")
					.setContentTitle( "存储提醒")
					.setContentText("存储卡已经移除")
					.setOngoing(false)
					.setAutoCancel(true);
			try{
			    storageBuilder.setContentIntent(getWirelessSettingsIntent());
				notification = storageBuilder.build();
				// storage removed notification id
				notificationManager.notify(22,
						notification);
			}catch(Exception e){
			}
		}
		return  notification;
	}
	
	/**
	 * Shares downloadingBuilder and id 20 with showDownloadProgress, so it replaces the same
	 * entry. It clears the ticker and sets no content intent, so the builder keeps whatever intent
	 * it last held.
	 */
	public Notification showDownloadProgressSimple(DownloadTask task){
	    Notification notification=null;
		if (enabled) {
			long totalSize = Math.max(0,task.totalSize);
			long downloadSize = Math.min(Math.max(0,task.getDownloadedSize()),totalSize);
			int percent = (int) task.progress;
			String status = StringUtil.formatSize(downloadSize)
					+ "/" + StringUtil.formatSize(totalSize) + " (" + percent + "%)";
			downloadingBuilder
					.setWhen(0)
					.setSmallIcon(R.mipmap.di)
					.setTicker(null)
					.setContentTitle(task.getFileName())
					.setContentText("正在缓存 " + status)
					.setOngoing(true)
					.setPriority(Notification.PRIORITY_HIGH);//当有新消息时，横幅提示
			try {
				notification = downloadingBuilder.build();
				notificationManager.notify(20,
						notification);
			} catch (Exception e) {
			}
		}
		return notification;
	}
	
	public Notification showDownloadComplete(DownloadTask task){
	    Notification notification=null;
		if (enabled) {
			finishedBuilder
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.mipmap.di)
					.setTicker(task.getFileName() + "缓存完成")
					.setContentTitle(task.getFileName())
					.setContentText("缓存完成")
					.setOngoing(false)
					.setAutoCancel(true);
			finishedBuilder.setContentIntent(getPlayerIntent());
			try {
				notification = finishedBuilder.build();
				// download complete notification id
				notificationManager.notify(21,
						notification);
			} catch (Exception e) {
			}
		}
		return notification;
	}
	
	public void cancelStorageNotification(){
		notificationManager.cancel(22);
	}

}
