/*
 * Created on first use, this instance passes register and unregister to the default greenrobot
 * EventBus. Unlike registerSticky, register here does not deliver sticky events posted earlier.
 */
package com.lordedex.platform.util;

/**
 * Event Bus Wrapper
 */
public class EventBusWrapper {
    private static EventBusWrapper instance = null;
    private de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();

    public static EventBusWrapper getInstance() {
        if(instance == null){
            instance = new EventBusWrapper();
        }
        return instance;
    }

    private EventBusWrapper() {
    }

    public void register(Object subscriber){
        eventBus.register(subscriber);
    }

    public void unregister(Object subscriber){
        eventBus.unregister(subscriber);
    }
}
