/*
 * The value is read through getValue; the class has no other state or behaviour.
 */
package com.lordedex.platform.event;

/**
 * Event carrying one boolean value, fixed at construction.
 */
public class CardAddedHolder
{
    private boolean value;

    public CardAddedHolder(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }
}
