package com.telvirix.pn;

import com.telvirix.pn.packet.Packet;

/**
 * Listener for packets received on a connection.
 */
public interface PacketListener {
    void processPacket(Packet packet);
}
