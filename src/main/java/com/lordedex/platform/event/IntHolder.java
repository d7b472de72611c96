package com.lordedex.platform.event;

/**
 * Event carrying one int value, fixed at construction.
 */
public class IntHolder
{
    private int value;

    public IntHolder(int value)
    {
        this.value = value;
    }
}
