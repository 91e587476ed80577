/*
 * Runs one ping round on the PNManager's connection. When that connection exists and is connected,
 * it opens a collector for Pong packets, sends the ping and waits the configured reply timeout. If
 * no pong arrives, it tells each ping-failed listener registered for that connection. The
 * collector is cancelled and pnManager.runTask is called in finally blocks, so both happen even
 * when sending throws, and runTask also runs when there is no connection.
 */
package com.telvirix.pn.ping;

import cn.com.dallanor.util.Log;

import com.telvirix.pn.PNConfiguration;
import com.telvirix.pn.PNConnection;
import com.telvirix.pn.PacketCollector;
import com.telvirix.pn.client.PNManager;
import com.telvirix.pn.filter.PacketTypeFilter;
import com.telvirix.pn.ping.packet.Ping;
import com.telvirix.pn.ping.packet.Pong;

/**
 * Pings the server ("6#") and waits PNConfiguration's reply timeout for its pong; without one,
 * PingManager's ping-failed listeners are told. Like every PNManager task it ends with runTask.
 */
public class ServerPingTask implements Runnable {

    private final PNManager pnManager;

    public ServerPingTask(PNManager pnManager) {
        this.pnManager = pnManager;
    }

    public void run() {
        try {
            PNConnection connection = pnManager.getConnection();
            if (connection != null && connection.isConnected()) {
                // The collector is created before the ping is sent, so a pong that comes back at
                // once is not missed.
                PacketCollector collector = connection.createPacketCollector(new PacketTypeFilter(Pong.class));
                try {
                    connection.sendPacket(new Ping("6#"));
                    // A null result is taken as no pong within the timeout.
                    if (collector.nextResult(PNConfiguration.getPacketReplyTimeout()) == null) {
                        Log.createPNLog("ping failed: no pong");
                        for (PingFailedListener listener : PingManager.getInstanceFor(connection).getPingFailedListeners()) {
                            listener.pingFailed();
                        }
                    }
                } finally {
                    collector.cancel();
                }
            }
        } finally {
            pnManager.runTask();
        }
    }
}
