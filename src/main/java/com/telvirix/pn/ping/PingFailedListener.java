package com.telvirix.pn.ping;

/**
 * Allows to listen for failed application-level pings to the server.
 */
public interface PingFailedListener {

    /**
     * Called when a application-level ping failed to the server.
     */
    void pingFailed();
}
