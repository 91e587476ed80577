package com.telvirix.pn;

/**
 * Allows to listen for connection creation. Registered listeners will be informed of newly created connections
 *
 */
public interface ConnectionCreationListener {

    /**
     * Notification that a connection was created.
     * 
     * @param connection the new connection created.
     */
    public void connectionCreated(Connection connection);

}
