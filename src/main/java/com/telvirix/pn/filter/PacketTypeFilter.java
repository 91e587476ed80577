package com.telvirix.pn.filter;

import com.telvirix.pn.packet.Packet;

/**
 * Passes the packets of one class and its subclasses.
 */
public class PacketTypeFilter implements PacketFilter {

    private final Class<? extends Packet> packetType;

    public PacketTypeFilter(Class<? extends Packet> packetType) {
        this.packetType = packetType;
    }

    @Override
    public boolean accept(Packet packet) {
        // isInstance accepts subclasses of the type too, and it is false for a null packet, so
        // null never passes.
        return packetType.isInstance(packet);
    }
}
