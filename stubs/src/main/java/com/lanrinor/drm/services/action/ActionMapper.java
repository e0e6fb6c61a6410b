// Stand-in for the device-management platform's class of the same name: keeps the listeners that are
// told about executed actions.
package com.lanrinor.drm.services.action;

import com.lanrinor.drm.user.SystemContext;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionMapper {

    private static final ActionMapper INSTANCE = new ActionMapper();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    public static ActionMapper getInstance(SystemContext context) {
        return INSTANCE;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }
}
