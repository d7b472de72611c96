/*
 * Stores the boolean given to its constructor as its only state.
 */
package com.lordedex.platform.event;

/**
 * Event carrying an enabled state, fixed at construction.
 */
public class NetworkStateHolder
{
    private boolean enabled;

    public NetworkStateHolder(boolean enabled)
    {
        this.enabled = enabled;
    }
}
