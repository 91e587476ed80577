/*
 * Acknowledgement for an interval packet, rendered as the fixed text 4#.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;

public class HeartbeatIntervalResponsePacket extends Packet {

    @Override
    public String toString() {
        return "4#";
    }
}
