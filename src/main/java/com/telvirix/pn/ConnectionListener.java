package com.telvirix.pn;

/**
 * Allows listening for connections close events.
 * 
 */
public interface ConnectionListener {

    /**
     * Called when the connection is closed
     */
    public void connectionClosed();

    /**
     * Notification that the connection was closed due to an exception.
     * 
     * @param e the exception that causes the connection close event.
     */
    public void connectionClosedOnError(Exception e);
    
    /**
     * The connection will retry to reconnect in the specified number of seconds.
     *
     * @param seconds remaining seconds before attempting a reconnection.
     */
    public void reconnectingIn(int seconds);
    /**
     * The connection has reconnected successfully to the server.
     */
    public void reconnectionSuccessful();
    
    /**
     * An attempt to connect to the server has failed.
     *
     * @param e the exception.
     */
    public void reconnectionFailed(Exception e);
}
