/*
 * Reacts to a heartbeat interval packet from the server: it stores the interval as the global
 * default ping interval and acknowledges it with a response packet. It then makes sure one
 * ping-failure handler is registered on the connection's ping manager, and asks the manager to
 * schedule the server ping task.
 */
package com.telvirix.pn.client.packet;

import cn.com.dallanor.util.Log;

import com.telvirix.pn.PNConfiguration;
import com.telvirix.pn.PacketListener;
import com.telvirix.pn.client.PNManager;
import com.telvirix.pn.packet.Packet;
import com.telvirix.pn.ping.PingFailedListener;
import com.telvirix.pn.ping.PingManager;

public class HeartbeatIntervaListener implements PacketListener {


    private PNManager pnManager;

    public HeartbeatIntervaListener(PNManager manager) {
        this.pnManager = manager;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof HeartbeatIntervaPacket) {
            HeartbeatIntervaPacket heartbeatIntervaPacket = (HeartbeatIntervaPacket) packet;

            int pingInterva = heartbeatIntervaPacket.getHeartbeatInterva();

            PNConfiguration.setDefaultPingInterval(pingInterva);

            pnManager.getConnection().sendPacket(new HeartbeatIntervalResponsePacket());

            PingManager pingManager = PingManager.getInstanceFor(pnManager.getConnection());

            // Registers only when the list is empty, so repeated interval packets do not pile up
            // handlers on the same ping manager.
            if (pingManager.getPingFailedListeners().isEmpty()) {
                Log.createPNLog("registerPingFailedListener...");
                pingManager.registerPingFailedListener(new PingFailedListener() {

                    @Override
                    public void pingFailed() {
                        // Drops the connection first, then reports it to the reconnection manager
                        // as closed on error, passing no exception.
                        pnManager.getConnection().disconnect();
                        pnManager.getReconnectionManager().connectionClosedOnError(null);
                    }
                });
            }
            pnManager.maybeSchedulePingServerTask();
        }
    }
}
