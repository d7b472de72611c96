/*
 * Wraps one ConnectivityEvent from the connection library, kept in a private field set by the
 * constructor.
 */
package com.lordedex.platform.event;

public class ConnectionHolder
{
    private com.zplesac.connectionbuddy.models.ConnectivityEvent connection;

    public ConnectionHolder(com.zplesac.connectionbuddy.models.ConnectivityEvent connection)
    {
        this.connection = connection;
    }
}
