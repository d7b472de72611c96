/*
 * Has no fields and a constructor that does nothing, so every instance carries the same
 * information.
 */
package com.lordedex.platform.event;

/**
 * Event with no payload; its type alone carries the meaning.
 */
public class SearchBackPressedHolder
{
    public SearchBackPressedHolder()
    {
        //doNothing
    }
}
