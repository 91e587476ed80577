/*
 * Answers a PushAddPacket by looking up the device's unique identifier through the manager's
 * Android context and sending it back in a PushAddResponsePacket; other packet types are ignored.
 */
package com.telvirix.pn.client.packet;

import cn.com.dallanor.util.DeviceUtil;

import com.telvirix.pn.PacketListener;
import com.telvirix.pn.client.PNManager;
import com.telvirix.pn.packet.Packet;

public class PushAddPacketListener implements PacketListener {

    private PNManager pnManager;

    public PushAddPacketListener(PNManager manager) {
        this.pnManager = manager;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof PushAddPacket) {
            String pushAdd = DeviceUtil.getUniqueDeviceId(pnManager.getContext());

            pnManager.getConnection().sendPacket(new PushAddResponsePacket(pushAdd));
        }
    }

}
