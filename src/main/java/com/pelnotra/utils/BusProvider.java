/*
 * Lazily stores the default greenrobot EventBus in a static field and hands the same instance out
 * on every call.
 */
package com.pelnotra.utils;

import org.greenrobot.eventbus.EventBus;

public class BusProvider {
    public static EventBus getBus(){
        if(bus == null){
            bus = EventBus.getDefault();
        }
        return bus;
    }

    private static EventBus bus;
}
