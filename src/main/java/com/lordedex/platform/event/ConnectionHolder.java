package com.lordedex.platform.event;

/**
 * Event carrying a connection object, fixed at construction.
 */
public class ConnectionHolder
{
    private com.zplesac.connectionbuddy.c.a_2 connection;

    public ConnectionHolder(com.zplesac.connectionbuddy.c.a_2 connection)
    {
        this.connection = connection;
    }
}
