/*
 * Holds the state shared by a PN connection: connection listeners, packet collectors, receiving
 * and sending packet listeners, and a reader and writer. Subclasses supply connect, disconnect and
 * sendPacket, and reach the listeners and collectors through the protected getters and
 * firePacketSendingListeners. Creation listeners are static and shared by every connection in the
 * process. All collections are concurrent, so listeners can be added or removed while another
 * thread iterates them.
 */
package com.telvirix.pn;

import com.telvirix.pn.filter.PacketFilter;
import com.telvirix.pn.packet.Packet;

import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The listeners, collectors and streams of a connection to a PN server; PNConnection opens it.
 */
public abstract class Connection {

    /**
     * Shared by all instances; getAndIncrement gives 0 to the first connection and 1 to the next,
     * whichever threads create them.
     */
    private static final AtomicInteger connectionCounter = new AtomicInteger(0);

    /**
     * A set, so adding the same listener twice keeps one entry; copy-on-write lets it be iterated
     * while listeners are added.
     */
    private static final Set<ConnectionCreationListener> connectionEstablishedListeners =
            new CopyOnWriteArraySet<ConnectionCreationListener>();

    /**
     * Copy-on-write: iteration sees a snapshot, so a listener can remove itself during a callback
     * without a ConcurrentModificationException.
     */
    protected final Collection<ConnectionListener> connectionListeners =
            new CopyOnWriteArrayList<ConnectionListener>();

    /**
     * Live collectors only: createPacketCollector adds one and PacketCollector.cancel removes it.
     */
    protected final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();

    /**
     * Keyed by listener, so adding the same listener again replaces its filter instead of adding a
     * second entry.
     */
    protected final Map<PacketListener, ListenerWrapper> recvListeners =
            new ConcurrentHashMap<PacketListener, ListenerWrapper>();

    protected final Map<PacketListener, ListenerWrapper> sendListeners =
            new ConcurrentHashMap<PacketListener, ListenerWrapper>();

    /** Numbers the connections of this process, for the names of their threads. */
    protected final int connectionCounterValue = connectionCounter.getAndIncrement();

    protected Reader reader;

    protected Writer writer;

    public abstract void connect() throws Exception;

    public abstract boolean isConnected();

    public abstract boolean isNetworkAvailable();

    public abstract void disconnect();

    public abstract void sendPacket(Packet packet);

    /**
     * Adds a listener told of every connection that is made for the first time.
     */
    public static void addConnectionCreationListener(ConnectionCreationListener connectionCreationListener) {
        connectionEstablishedListeners.add(connectionCreationListener);
    }

    protected static Collection<ConnectionCreationListener> getConnectionCreationListeners() {
        return connectionEstablishedListeners;
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        // Null is ignored and a listener already present is not added again, so each event reaches
        // it once.
        if (connectionListener != null && !connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    protected Collection<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    /**
     * A collector of the packets that pass the filter, from now until it is cancelled.
     */
    public PacketCollector createPacketCollector(PacketFilter packetFilter) {
        PacketCollector collector = new PacketCollector(this, packetFilter);
        // Registered before it is returned, so packets that arrive before the caller first polls
        // are already kept in its queue.
        collectors.add(collector);
        return collector;
    }

    protected void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    protected Collection<PacketCollector> getPacketCollectors() {
        return collectors;
    }

    public void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
        if (packetListener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        // A null filter is allowed; the wrapper then passes every packet to the listener.
        recvListeners.put(packetListener, new ListenerWrapper(packetListener, packetFilter));
    }

    public void removePacketListener(PacketListener packetListener) {
        recvListeners.remove(packetListener);
    }

    public void addPacketSendingListener(PacketListener packetListener, PacketFilter packetFilter) {
        if (packetListener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        sendListeners.put(packetListener, new ListenerWrapper(packetListener, packetFilter));
    }

    /**
     * Tells the sending listeners of a packet that has been queued to be sent.
     */
    protected void firePacketSendingListeners(Packet packet) {
        // Runs on the caller's thread, one wrapper at a time; iteration over the map's values is
        // weakly consistent, so a listener added during the loop may or may not be told.
        for (ListenerWrapper listenerWrapper : sendListeners.values()) {
            listenerWrapper.notifyListener(packet);
        }
    }

    /**
     * A packet listener with the filter that chooses its packets; a null filter takes them all.
     */
    protected static class ListenerWrapper {

        private final PacketListener packetListener;
        private final PacketFilter packetFilter;

        public ListenerWrapper(PacketListener packetListener, PacketFilter packetFilter) {
            this.packetListener = packetListener;
            this.packetFilter = packetFilter;
        }

        public void notifyListener(Packet packet) {
            if (packetFilter == null || packetFilter.accept(packet)) {
                packetListener.processPacket(packet);
            }
        }
    }
}
