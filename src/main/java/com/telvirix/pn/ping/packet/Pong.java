/*
 * Acknowledgement packet answering a Ping; it carries no fields.
 */
package com.telvirix.pn.ping.packet;

import com.telvirix.pn.packet.Packet;

/**
 * The pong packet element.
 */
public class Pong extends Packet {

    public Pong() {
    }

    @Override
    public String toString() {
        return null;
    }

}
