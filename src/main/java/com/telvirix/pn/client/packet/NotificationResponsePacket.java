/*
 * Acknowledgement for a notification packet, rendered as the fixed text 8#.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;

public class NotificationResponsePacket extends Packet {


    @Override
    public String toString() {
        return "8#";
    }


}
