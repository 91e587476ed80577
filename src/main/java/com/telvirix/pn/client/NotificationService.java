package com.telvirix.pn.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.dallanor.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds the push connection: IntentService binds it by the action
 * com.telvirix.pn.client.NotificationService and relays connect and disconnect; PNManager's alarm
 * sends it com.telvirix.pn.client.PING. PNManager's tasks run one at a time on its executor.
 */
public class NotificationService extends Service {

	private ExecutorService executorService;
	private TaskSubmitter taskSubmitter;
	private TaskTracker taskTracker;
	private PNManager pnManager;

	private final INotificationService.Stub binder = new INotificationService.Stub() {
		@Override
		public void connect() {
			pnManager.connect();
		}

		@Override
		public void disconnect() {
			pnManager.disconnect();
		}
	};

	@Override
	public void onCreate() {
		Log.createPNLog("NotificationService onCreate()...");
		// One thread, so tasks run one at a time in the order they were submitted.
		executorService = Executors.newSingleThreadExecutor();
		taskSubmitter = new TaskSubmitter();
		taskTracker = new TaskTracker();
		pnManager = new PNManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service.
		if (intent != null && "com.telvirix.pn.client.PING".equals(intent.getAction())) {
			pnManager.pingMyService();
		}
		// The system restarts the service after it is killed, with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.createPNLog("NotificationService onDestroy()...");
		// Disconnects before the shutdown, so any task it submits is still accepted. shutdown lets
		// queued tasks finish.
		pnManager.disconnect();
		executorService.shutdown();
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	/**
	 * Runs PNManager's tasks; null when the service is shutting down.
	 */
	public class TaskSubmitter {
		public Future<?> submit(Runnable task) {
			// Returns null rather than letting the executor throw RejectedExecutionException.
			if (executorService.isShutdown() || task == null) {
				return null;
			}
			return executorService.submit(task);
		}
	}

	/**
	 * Counts the tasks waiting or running.
	 */
	public class TaskTracker {
		/**
		 * Guarded by this object's lock.
		 */
		private int count;

		public synchronized void increase() {
			count++;
		}

		public synchronized void decrease() {
			count--;
		}
	}
}
