package com.lordedex.platform.event;

/**
 * Event carrying a count, fixed at construction.
 */
public class CountHolder
{
    private int count;

    public CountHolder(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
