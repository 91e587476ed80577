package com.telvirix.pn.provider;

import com.telvirix.pn.packet.Packet;

/**
 * Implementors of this interface parse received packet content and return Packet instances based on the
 * information that was parsed. Implementors are registered with the ProviderManager.
 */
public interface PacketProvider {

    /**
     * @param content
     *            the received packet content.
     * @return a new Packet instance based on the information parsed.
     */
    Packet parsePacket(String content);

}
