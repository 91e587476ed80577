package com.telvirix.pn.packet;

/**
 * Base class for all packet types. superclass of all packets.
 */
public abstract class Packet {

    /**
     * Subclasses must give the text that is written to the connection.
     */
    public abstract String toString();
}
