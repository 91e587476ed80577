package com.telvirix.pn;

import cn.com.dallanor.util.Log;

/**
 * Connects a PNConnection again after it was closed on an error, on a thread of its own, while
 * reconnection is allowed; each try is told to the connection's listeners. A normal close ends it,
 * also while it waits.
 */
public class ReconnectionManager implements ConnectionListener {

    private final PNConnection connection;
    private Thread reconnectionThread;

    // set by a normal close, which ends the retries
    volatile boolean done = false;

    public ReconnectionManager(PNConnection connection) {
        this.connection = connection;
    }

    public boolean isReconnectionAllowed() {
        // All three conditions are checked again at every turn of the loop.
        return !done && !connection.isConnected() && connection.isNetworkAvailable();
    }

    public synchronized boolean isRunning() {
        return reconnectionThread != null && reconnectionThread.isAlive();
    }

    /**
     * Starts the retries unless they already run: the n-th try waits n*n seconds, 300 at most.
     */
    public synchronized void reconnect() {
        // Synchronized with isRunning, so two calls cannot start two threads.
        if (!isReconnectionAllowed() || isRunning()) {
            return;
        }
        reconnectionThread = new Thread() {
            // Counted per thread, so a new round of retries starts again at 1 second.
            private int attempts = 0;

            public void run() {
                while (isReconnectionAllowed()) {
                    attempts++;
                    // Tries 1, 2 and 3 wait 1, 4 and 9 seconds. From try 18 (324) the wait is held
                    // at 300.
                    int seconds = Math.min(attempts * attempts, 300);
                    for (ConnectionListener listener : connection.getConnectionListeners()) {
                        listener.reconnectingIn(seconds);
                    }
                    try {
                        // connectionClosed interrupts this sleep, which ends the thread.
                        Thread.sleep(seconds * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Checked again because a close or a change of network may have come during
                    // the wait.
                    if (!isReconnectionAllowed()) {
                        return;
                    }
                    try {
                        Log.createPNLog("reconnect, try " + attempts);
                        // After a success, the loop's check sees isConnected and the thread ends.
                        connection.connect();
                    } catch (Exception e) {
                        // A failure is told to the listeners, and the loop goes on with a longer
                        // wait.
                        for (ConnectionListener listener : connection.getConnectionListeners()) {
                            listener.reconnectionFailed(e);
                        }
                    }
                }
            }
        };
        reconnectionThread.setName("PN Reconnection Manager");
        // Daemon, so the retries do not keep the process alive.
        reconnectionThread.setDaemon(true);
        reconnectionThread.start();
    }

    @Override
    public synchronized void connectionClosed() {
        // Set before the interrupt, so a thread between its checks still stops at the next one.
        done = true;
        if (reconnectionThread != null) {
            reconnectionThread.interrupt();
            // Cleared so that a later error can start a new thread.
            reconnectionThread = null;
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // An error after a normal close allows retries again.
        done = false;
        reconnect();
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
