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
        MainActivity.showCallDialog((MainActivity)state[0], (JoinPoint)state[1]);
        return null;
    }
}
