package com.telvirix.pn;

/**
 * PN settings.
 * 
 */
public class PNConfiguration {

    private static final String PN_VERSION = "3.0";
    /**
     * 300000 ms is 5 minutes.
     */
    private static int defaultPingInterval = 300000;
    /**
     * 5000 ms is 5 seconds.
     */
    private static int packetReplyTimeout = 5000;

    /**
     * Only static access; these settings are shared by every connection in the process.
     */
    private PNConfiguration() {
    }

    /**
     * Returns the version of the implementation of the PN protocol.
     *
     * @return the version of the PN protocol implementation.
     */
    public static String getVersion() {
        return PN_VERSION;
    }

    /**
     * Returns the number of milliseconds between ping intervals. The default value is 5 minutes.
     *
     * @return the number of milliseconds between ping intervals.
     */
    public static int getDefaultPingInterval() {
        return defaultPingInterval;
    }

    /**
     * Sets the number of milliseconds between ping intervals.
     *
     * @param defaultPingInterval the number of milliseconds
     */
    public static void setDefaultPingInterval(int defaultPingInterval) {
        // Stored as given, with no range check.
        PNConfiguration.defaultPingInterval = defaultPingInterval;
    }

    public static int getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int packetReplyTimeout) {
        PNConfiguration.packetReplyTimeout = packetReplyTimeout;
    }
}
