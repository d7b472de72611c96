package com.lordedex.platform.event;

/**
 * Event carrying one boolean flag, fixed at construction.
 */
public class FlagHolder
{
    private boolean flag;

    public FlagHolder(boolean flag)
    {
        this.flag = flag;
    }

    public boolean getFlag()
    {
        return flag;
    }
}
