/*
 * Receives this app's SHOW_NOTIFICATION broadcast, reads the notification fields from its extras
 * and passes them to the Notifier that PushAgent holds for the context. Without a Notifier the
 * broadcast is only logged.
 */
package com.telvirix.pn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.dallanor.api.PushAgent;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.Log;

public final class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.createPNLog("NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		// The expected action is prefixed with the app's own package name, so a broadcast built
		// with another package's name is ignored.
		String showNotificationAction = CommonUtil
				.getPackageName(context) + ".SHOW_NOTIFICATION";
		if (showNotificationAction.equals(action)) {
			String notificationType  = intent.getStringExtra("NOTIFICATION_TYPE");
			// A missing id reads as 0; missing string extras come back null and are passed on
			// unchanged.
			int notificationId       = intent.getIntExtra("NOTIFICATION_ID", 0);
			String title  = intent.getStringExtra("NOTIFICATION_TITLE");
			String content = intent.getStringExtra("NOTIFICATION_CONTENT");
			String detail = intent.getStringExtra("NOTIFICATION_DETAIL");
			Log.createPNLog("notificationType=" + notificationType);
			Log.createPNLog("notificationId=" + notificationId);
			Log.createPNLog("notificationTitle=" + title);
			Log.createPNLog("notificationContent=" + content);
			Log.createPNLog("notificationDetail=" + detail);
			Notifier notifier = PushAgent.getInstance(context).getNotifier();
			if(notifier != null ){
				notifier.notify(notificationType, notificationId, title, content, detail);
			}
		}
	}
}
