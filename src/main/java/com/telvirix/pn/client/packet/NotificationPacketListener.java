/*
 * Turns a received notification packet into an Android broadcast. It acknowledges the packet to
 * the server, then sends an intent limited to the package named in the packet, carrying the
 * packet's type, id, title, content and detail as extras.
 */
package com.telvirix.pn.client.packet;

import android.content.Intent;

import com.telvirix.pn.PacketListener;
import com.telvirix.pn.client.PNManager;
import com.telvirix.pn.packet.Packet;

public class NotificationPacketListener implements PacketListener {

    private PNManager pnManager;

    public NotificationPacketListener(PNManager manager) {
        this.pnManager = manager;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof NotificationPacket) {
            NotificationPacket notificationPacket = (NotificationPacket) packet;

            // The action is the package name plus .SHOW_NOTIFICATION, so com.example gives
            // com.example.SHOW_NOTIFICATION; setPackage limits delivery to that package.
            String action = notificationPacket.getPackageName() + ".SHOW_NOTIFICATION";

            Intent intent = new Intent(action);
            intent.setPackage(notificationPacket.getPackageName());

            intent.putExtra("NOTIFICATION_TYPE", notificationPacket.getType());
            intent.putExtra("NOTIFICATION_ID", notificationPacket.getId());
            intent.putExtra("NOTIFICATION_TITLE", notificationPacket.getTitle());
            intent.putExtra("NOTIFICATION_CONTENT", notificationPacket.getContent());
            intent.putExtra("NOTIFICATION_DETAIL", notificationPacket.getDetail());

            pnManager.getConnection().sendPacket(new NotificationResponsePacket());

            pnManager.getContext().sendBroadcast(intent);
        }
    }

}
