/*
 * Keeps one set of ping-failed listeners for each connection. getInstanceFor looks the connection
 * up in a static weak map and creates the manager the first time it is asked.
 * registerPingFailedListener adds to that set, and ServerPingTask reads the set through
 * getPingFailedListeners when a ping gets no pong.
 */
package com.telvirix.pn.ping;

import com.telvirix.pn.Connection;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One per connection: holds the listeners told when a ping of the server gets no pong.
 */
public class PingManager {

    /**
     * An entry leaves this map once its connection is no longer strongly reachable elsewhere. The
     * map itself is not synchronized, so getInstanceFor, the only code that touches it, is a
     * synchronized method.
     */
    private static final Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();

    /**
     * Copy-on-write lets a failing ping iterate over the listeners while others are being
     * registered, without a ConcurrentModificationException. A listener added twice is kept once.
     */
    private final Set<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<PingFailedListener>();

    private PingManager() {
    }

    /**
     * Being synchronized, two threads asking for the same connection always get the same manager.
     */
    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager pingManager = instances.get(connection);
        if (pingManager == null) {
            pingManager = new PingManager();
            instances.put(connection, pingManager);
        }
        return pingManager;
    }

    public Set<PingFailedListener> getPingFailedListeners() {
        return pingFailedListeners;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.add(listener);
    }
}
