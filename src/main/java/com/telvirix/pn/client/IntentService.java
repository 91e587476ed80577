/*
 * Relays connect, disconnect and rebind commands to the notification service through a binder
 * proxy. It binds on creation and stores the proxy in iService once onServiceConnected runs, and
 * onStart then calls connect or disconnect on that proxy. Until binding completes, or after the
 * bound service goes away, iService is null and those commands are dropped without retry.
 */
package com.telvirix.pn.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.com.dallanor.util.Log;

public class IntentService extends Service {
	public IntentService() {
	}

	@Override
	public void onCreate() {
		Log.createPNLog("IntentService onCreate()...");
		startAndBindService();
	}

	@Override
	public void onDestroy() {
		// Drops the binding held through conn.
		unbindService(conn);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service, so it is driven only by start
		// intents.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.createPNLog("IntentService onStart()...");
		if (intent != null) {
			String action = intent.getAction();
			if ("com.telvirix.pn.client.CONNECT".equals(action)) {
				try {
					if (iService != null) {
						iService.connect();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if ("com.telvirix.pn.client.DISCONNECT".equals(action)) {
				try {
					if (iService != null) {
						iService.disconnect();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if ("com.telvirix.pn.client.PACKAGE_REMOVED".equals(action)) {
				// Binds again with the same conn, so a later onServiceConnected replaces iService.
				startAndBindService();
			}
		}
	}

	private INotificationService iService = null;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so that onStart skips remote calls while the bound service is gone.
			iService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.createPNLog("IntentService onServiceConnected()...");
			iService = INotificationService.Stub.asInterface(service);
		}
	};

	private void startAndBindService() {
		Intent i = new Intent("com.telvirix.pn.client.NotificationService");
		// Android 5 and later refuse a service intent that names no package
		i.setPackage(getPackageName());
		bindService(i, conn, BIND_AUTO_CREATE);
	}
}
