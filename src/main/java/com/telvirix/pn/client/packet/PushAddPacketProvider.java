/*
 * Ignores the received content and returns a new field-less PushAddPacket on every call.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;
import com.telvirix.pn.provider.PacketProvider;

public class PushAddPacketProvider implements PacketProvider {


    @Override
    public Packet parsePacket(String content) {

        return new PushAddPacket();
    }

}
