package com.lordedex.platform.event;

/**
 * Event carrying an enabled state, fixed at construction.
 */
public class ToggleHolder
{
    private boolean enabled;

    public ToggleHolder(boolean enabled)
    {
        this.enabled = enabled;
    }
}
