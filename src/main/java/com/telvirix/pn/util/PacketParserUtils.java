package com.telvirix.pn.util;

import com.telvirix.pn.packet.Packet;
import com.telvirix.pn.provider.PacketProvider;
import com.telvirix.pn.provider.ProviderManager;

/**
 * Turns a received packet, "type|content#" ("type#" when it has no content), into the Packet that
 * ProviderManager's provider for that type makes.
 */
public class PacketParserUtils {

    /**
     * @return the packet, or null when no provider is registered for its type.
     */
    public static Packet parsePacket(String text) throws Exception {
        // Only one trailing '#' is stripped. For example, "6#" gives type "6" and content "".
        String body = text.endsWith("#") ? text.substring(0, text.length() - 1) : text;
        // The first bar splits the text, so the content may hold more bars. For example, "2|a|b#"
        // gives type "2" and content "a|b".
        int bar = body.indexOf('|');
        String type = bar < 0 ? body : body.substring(0, bar);
        String content = bar < 0 ? "" : body.substring(bar + 1);
        Object provider = ProviderManager.getInstance().getPacketProvider(type);
        if (provider instanceof PacketProvider) {
            return ((PacketProvider) provider).parsePacket(content);
        }
        // A provider given as a Class is built with its no-argument constructor, and the content
        // is ignored.
        if (provider instanceof Class) {
            return (Packet) ((Class<?>) provider).getDeclaredConstructor().newInstance();
        }
        return null;
    }
}
