/*
 * Holds the heartbeat interval number received from the server; toString renders just that number,
 * so an interval of 30 prints as 30.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;

public class HeartbeatIntervaPacket extends Packet {

    private int heartbeatInterva;

    public HeartbeatIntervaPacket(int heartbeatInterva) {
        this.heartbeatInterva = heartbeatInterva;
    }

    @Override
    public String toString() {
        return String.valueOf(heartbeatInterva);
    }

    public int getHeartbeatInterva() {
        return heartbeatInterva;
    }

    public void setHeartbeatInterva(int heartbeatInterva) {
        this.heartbeatInterva = heartbeatInterva;
    }
}
