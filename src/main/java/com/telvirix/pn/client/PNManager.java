/*
 * Runs the push connection for NotificationService and serializes connection jobs through one task
 * queue. connect, disconnect and pingMyService wrap their work in a Runnable and pass it to
 * addTask, which submits the Runnable at once when idle or queues it. The tasks defined here end
 * by calling runTask, which submits the next queued one. The running flag, futureTask and taskList
 * are changed only while holding taskList's lock. A repeating wakeup alarm sends a PING start
 * intent to NotificationService and is cancelled when the connection closes.
 */
package com.telvirix.pn.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import cn.com.dallanor.util.Log;

import com.telvirix.pn.ConnectionListener;
import com.telvirix.pn.PNConfiguration;
import com.telvirix.pn.PNConnection;
import com.telvirix.pn.PacketListener;
import com.telvirix.pn.ReconnectionManager;
import com.telvirix.pn.client.packet.HeartbeatIntervaListener;
import com.telvirix.pn.client.packet.HeartbeatIntervaPacket;
import com.telvirix.pn.client.packet.HeartbeatIntervaProvider;
import com.telvirix.pn.client.packet.NotificationPacket;
import com.telvirix.pn.client.packet.NotificationPacketListener;
import com.telvirix.pn.client.packet.NotificationPacketProvider;
import com.telvirix.pn.client.packet.PongProvider;
import com.telvirix.pn.client.packet.PushAddPacket;
import com.telvirix.pn.client.packet.PushAddPacketListener;
import com.telvirix.pn.client.packet.PushAddPacketProvider;
import com.telvirix.pn.filter.PacketTypeFilter;
import com.telvirix.pn.ping.ServerPingTask;
import com.telvirix.pn.provider.ProviderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class PNManager {
	private Context context;
	
	private PacketListener notificationPacketListener;
	private Handler handler;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	
	private PNConnection connection;
	private ReconnectionManager reconnectionManager;
	private ConnectionListener connectionListener;

	/**
	 * Holds the Runnables waiting behind the current task; it is also the lock guarding running
	 * and futureTask.
	 */
	private List<Runnable> taskList;
	/**
	 * True from the moment a task is submitted until that task calls runTask; while it is true,
	 * addTask queues instead of submitting.
	 */
	private boolean running = false;
	private Future<?> futureTask;

	private NotificationService.TaskSubmitter taskSubmitter;
	private NotificationService.TaskTracker taskTracker;

	public PNManager(NotificationService notificationService) {
		this.context = notificationService;
		this.taskSubmitter = notificationService.getTaskSubmitter();
		this.taskTracker = notificationService.getTaskTracker();
		this.notificationPacketListener = new NotificationPacketListener(this);
		this.taskList = new ArrayList<Runnable>();
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotificationService.class);
		i.setAction("com.telvirix.pn.client.PING");
		// Request code 0 with the same intent yields a PendingIntent matching any earlier one, so
		// the cancel in maybeSchedulePingServerTask removes an alarm set before.
		this.pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// Created on the constructing thread and bound to that thread's Looper.
		this.handler = new Handler();
		// Only closing events matter here: a clean close and an error close both cancel the ping
		// alarm, while the reconnection callbacks do nothing.
		this.connectionListener = new ConnectionListener() {
			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				maybeStopPingServerTask();		
			}

			@Override
			public void connectionClosed() {
				maybeStopPingServerTask();
			}
		};
	}
	
	
	public Context getContext(){
		return context;
	}

	public void connect() {
		Log.createPNLog("PNManager connect()...");
		addTask(new ConnectTask());
	}

	public void disconnect() {
		Log.createPNLog("PNManager disconnect()...");
		terminatePersistentConnection();
	}

	@SuppressWarnings("unused")
	private class ConnectTask implements Runnable {
		public void run() {
			Log.createPNLog("ConnectTask.run()...");
			// A connection that is already up is reused; the task still calls runTask below so the
			// queue moves on.
			if (!isConnected()) {
				// While a reconnection manager is running, no new connection is built in this run.
				if(reconnectionManager != null && reconnectionManager.isRunning()){
					Log.createPNLog("reconnectionThread..isAlive..return");
				}else{
					// Each attempt builds a new connection and a new ReconnectionManager for it,
					// replacing both fields; listeners and providers are registered before connect
					// is called.
					PNConnection pnConnection = new PNConnection(getContext(),true);
					setConnection(pnConnection);
					setReconnectionManager(new ReconnectionManager(pnConnection));
					// add PushAdd packet listener
					ProviderManager.getInstance().addPacketProvider("1", new PushAddPacketProvider());
					PushAddPacketListener pushAddPacketListener = new PushAddPacketListener(PNManager.this);
					PacketTypeFilter pushAddPacketFilter = new PacketTypeFilter(PushAddPacket.class);
					pnConnection.addPacketListener(pushAddPacketListener, pushAddPacketFilter);
					// add HBI packet listener
					ProviderManager.getInstance().addPacketProvider("3", new HeartbeatIntervaProvider());
					HeartbeatIntervaListener heartbeatIntervaListener = new HeartbeatIntervaListener(PNManager.this);
					PacketTypeFilter HBIpacketFilter = new PacketTypeFilter(HeartbeatIntervaPacket.class);
					pnConnection.addPacketListener(heartbeatIntervaListener, HBIpacketFilter);
					// add Pong packet provider
					ProviderManager.getInstance().addPacketProvider("5", new PongProvider());
					// add Notification Packet listener
					ProviderManager.getInstance().addPacketProvider("7", new NotificationPacketProvider());
					PacketTypeFilter notificationPacketFilter = new PacketTypeFilter(NotificationPacket.class);
					pnConnection.addPacketListener(getNotificationPacketListener(), notificationPacketFilter);
					// add connection listener
					if (getReconnectionManager() != null) {
						pnConnection.addConnectionListener(getReconnectionManager());
					}
					if (getConnectionListener() != null) {
						pnConnection.addConnectionListener(getConnectionListener());
					}
					// connect
					try {
						pnConnection.connect();
						Log.createPNLog("PN connected successfully");
					} catch (Exception e) {
						Log.createPNLog("PN connection failed" + e.toString());
						// A failed connect is handed to the reconnection manager, if it allows
						// reconnecting, instead of being retried here.
						if (getReconnectionManager() != null && getReconnectionManager().isReconnectionAllowed()) {
							getReconnectionManager().reconnect();
						}
					}
				}
			} else {
				Log.createPNLog("PN connected already");
			}
			// This call must be reached on every path through the task, otherwise running stays
			// true and later tasks wait forever.
			runTask();
		}

	}

	private void terminatePersistentConnection() {
		Log.createPNLog("terminatePersistentConnection()...");
		Runnable runnable = new Runnable() {
			@SuppressWarnings("unused")
			public void run() {
				// The notification listener is detached before disconnecting, and a connection
				// that is already down is left alone.
				if (isConnected()) {
					Log.createPNLog("terminatePersistentConnection()... run()");
					getConnection().removePacketListener(getNotificationPacketListener());
					getConnection().disconnect();
				}
				// Runs whether or not the connection was up, so the ReconnectionManager is
				// notified in both cases.
				if (getReconnectionManager() != null) {
					Log.createPNLog("reconnectionClosed...");
					getReconnectionManager().connectionClosed();
				}
				
				runTask();
			}
		};
		addTask(runnable);
	}

	public void pingMyService() {
		// Pings are queued only while connected; otherwise the call does nothing.
		if (isConnected()) {
			ServerPingTask task = new ServerPingTask(PNManager.this);
			addTask(task);
		}
	}
	
	public PNConnection getConnection() {
		return connection;
	}

	public void setConnection(PNConnection connection) {
		this.connection = connection;
	}
	
	public ReconnectionManager getReconnectionManager() {
		return reconnectionManager;
	}
	
	public void setReconnectionManager(ReconnectionManager reconnectionManager) {
		this.reconnectionManager = reconnectionManager;
	}
	
	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}
	
	public PacketListener getNotificationPacketListener() {
		return notificationPacketListener;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public AlarmManager getAlarmManager() {
		return alarmManager;
	}
	
	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	/**
	 * Marks the current task finished and submits the next queued one, if any.
	 */
	public void runTask() {
		Log.createPNLog("runTask()...");
		synchronized (taskList) {
			running = false;
			futureTask = null;
			if (!taskList.isEmpty()) {
				Runnable runnable = taskList.get(0);
				taskList.remove(0);
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				// A null Future means the next task was not submitted, so the tracker count that
				// addTask added for it is released here.
				if (futureTask == null) {
					taskTracker.decrease();
				}
			}
		}
		// Balances the increase made when the finishing task was added. For example, tasks A then
		// B are added, so the count is 2. A's runTask submits B and drops the count to 1. B's
		// runTask finds the queue empty and drops it to 0.
		taskTracker.decrease();
		Log.createPNLog("runTask()...done");
	}

	public boolean isConnected() {
		if(connection != null){
			return connection.isConnected();
		}
		return false;
	}

	private void addTask(Runnable runnable) {
		Log.createPNLog("addTask(runnable)...");
		// Counted before queueing, so the tracker includes tasks waiting in taskList as well as
		// the running one.
		taskTracker.increase();
		synchronized (taskList) {
			// Submits directly only when nothing is queued and nothing is running, which keeps
			// tasks in the order they were added.
			if (taskList.isEmpty() && !running) {
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				if (futureTask == null) {
					taskTracker.decrease();
				}
			} else {
				Log.createPNLog("addTask to taskList");
				taskList.add(runnable);
			}
		}
		Log.createPNLog("addTask(runnable)... done");
	}

	public void maybeSchedulePingServerTask() {
		Log.createPNLog("maybeSchedulePingServerTask()...");
		// The same value is both the first delay and the repeat period, in milliseconds as
		// AlarmManager expects; the first PING fires one interval from now.
		int interval = PNConfiguration.getDefaultPingInterval();
		long trigger = SystemClock.elapsedRealtime() + interval;
		// Cancelling first leaves at most one repeating alarm for this PendingIntent.
		getAlarmManager().cancel(getPendingIntent());
		getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, interval, getPendingIntent());
	}

	public void maybeStopPingServerTask() {
		Log.createPNLog("maybeStopPingServerTask()...");
		// Only the alarm is cancelled; queued tasks are unaffected.
		getAlarmManager().cancel(getPendingIntent());
	}
}
