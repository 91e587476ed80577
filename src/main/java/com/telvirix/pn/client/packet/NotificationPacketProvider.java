/*
 * Parses JSON text into a notification packet, taking the target package name from the cert key.
 */
package com.telvirix.pn.client.packet;

import com.telvirix.pn.packet.Packet;
import com.telvirix.pn.provider.PacketProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a notification packet from JSON text.
 */
public class NotificationPacketProvider implements PacketProvider {

    @Override
    public Packet parsePacket(String content) {
        NotificationPacket notificationPacket = new NotificationPacket();

        // Missing keys do not fail: optString yields an empty string and optInt yields 0. Text
        // that is not a JSON object is only logged, and a packet with none of its fields set is
        // still returned.
        try {
            JSONObject json = new JSONObject(content);
            notificationPacket.setType(json.optString("type"));
            notificationPacket.setId(json.optInt("id"));
            notificationPacket.setTitle(json.optString("title"));
            notificationPacket.setContent(json.optString("content"));
            notificationPacket.setDetail(json.optString("detail"));
            notificationPacket.setPackageName(json.optString("cert"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return notificationPacket;
    }

}
