/*
 * Field-less marker that makes PushAddPacketListener reply with the device identifier.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;

public class PushAddPacket extends Packet {


    @Override
    public String toString() {
        return null;
    }

}
