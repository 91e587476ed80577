package com.telvirix.pn;

import com.telvirix.pn.filter.PacketFilter;
import com.telvirix.pn.packet.Packet;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the received packets that pass its filter until they are taken with nextResult.
 */
public class PacketCollector {

    private final Connection connection;
    private final PacketFilter packetFilter;
    /**
     * Unbounded: packets pile up until they are taken.
     */
    private final LinkedBlockingQueue<Packet> resultQueue = new LinkedBlockingQueue<Packet>();

    protected PacketCollector(Connection connection, PacketFilter packetFilter) {
        this.connection = connection;
        this.packetFilter = packetFilter;
    }

    /**
     * Stops collecting; the packets already kept can still be taken.
     */
    public void cancel() {
        // Removes it from the connection's collectors; its queue is kept.
        connection.removePacketCollector(this);
    }

    /**
     * @return the next packet, waiting at most timeout milliseconds, or null.
     */
    public Packet nextResult(long timeout) {
        try {
            return resultQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt returns null, like a timeout, and the thread's interrupt flag stays
            // cleared.
            return null;
        }
    }

    protected void processPacket(Packet packet) {
        // Null packets are dropped.
        if (packet != null && (packetFilter == null || packetFilter.accept(packet))) {
            resultQueue.add(packet);
        }
    }
}
