package com.lordedex.platform.event;

/**
 * Event carrying one boolean value, fixed at construction.
 */
public class BooleanHolder
{
    private boolean value;

    public BooleanHolder(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }
}
