package com.telvirix.pn.filter;

import com.telvirix.pn.packet.Packet;

/**
 * Filters for selecting packets with specific characteristics.
 */
public interface PacketFilter {

    /**
     * Tests whether or not the specified packet should pass the filter.
     * 
     * @param packet
     *            the packet to test.
     * @return true
     *            if and only if the packet should pass the filter.
     */
    public boolean accept(Packet packet);

}
