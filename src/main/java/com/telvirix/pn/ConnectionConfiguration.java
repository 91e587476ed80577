package com.telvirix.pn;

/**
 * Where the PN server listens, as the push agent gives it.
 */
public class ConnectionConfiguration {

    private final String host;
    private final int port;

    /**
     * Both values are fixed once made; the port is not range-checked.
     */
    public ConnectionConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
