package com.talrerel.ar.camera.blanksheet.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Listeners of the detector's debug events, by event name. */
public final class ListenerRegistry {
    public Map<String, List<Object>> listenersByEvent;

    public void init() {
        listenersByEvent = new HashMap<>();
    }
}
