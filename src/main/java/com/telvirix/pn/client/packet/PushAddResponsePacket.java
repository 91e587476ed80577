/*
 * Carries the device identifier back to the server as 2|id#, so an id of abc renders as 2|abc#.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;

public class PushAddResponsePacket extends Packet {

    private String pushAdd;

    public PushAddResponsePacket(String pushAdd) {
        super();
        this.pushAdd = pushAdd;
    }

    @Override
    public String toString() {
        return "2|" + pushAdd + "#";
    }

}
