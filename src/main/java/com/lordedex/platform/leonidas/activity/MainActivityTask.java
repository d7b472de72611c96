/*
 * Wraps the MainActivity held in state[0] as an AspectJ around-closure; run calls its
 * callDispatch, ignores the args and always returns null.
 */
package com.lordedex.platform.leonidas.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MainActivityTask extends AroundClosure
{

    public MainActivityTask(Object state[])
    {
        super(state);
    }

    @Override
    public Object run(Object args[])
    {
        ((MainActivity)state[0]).callDispatch();
        return null;
    }
}
