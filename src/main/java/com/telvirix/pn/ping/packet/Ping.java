package com.telvirix.pn.ping.packet;

import com.telvirix.pn.packet.Packet;

/**
 * Ping packets are application level periodic messages sent from the client to the server to indicate that it is alive.
 * The packet is acknowledged by the server using a pong packet.
 */
public class Ping extends Packet {
    
    /**
     * The message is sent verbatim, so the caller supplies the full wire text.
     */
    private String message;
    
    public Ping(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }

}
