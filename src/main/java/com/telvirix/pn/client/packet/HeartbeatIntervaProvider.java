package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;
import com.telvirix.pn.provider.PacketProvider;

/**
 * Reads the heartbeat interval packet: its content is the interval, a whole number.
 */
public class HeartbeatIntervaProvider implements PacketProvider {

    @Override
    public Packet parsePacket(String content) {
        // Surrounding whitespace is allowed. Text that is not a whole number throws
        // NumberFormatException.
        return new HeartbeatIntervaPacket(Integer.parseInt(content.trim()));
    }

}
