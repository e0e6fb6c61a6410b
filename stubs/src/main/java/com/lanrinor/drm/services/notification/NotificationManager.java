// Stand-in for the device-management platform's class of the same name: the defined notifications,
// kept in memory by name.
package com.lanrinor.drm.services.notification;

import com.lanrinor.drm.user.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationManager {
    private static final Map<String, Notification> NOTIFICATIONS = new LinkedHashMap<String, Notification>();

    private NotificationManager() {
    }

    public static NotificationManager getInstance(Context context) {
        return new NotificationManager();
    }

    /** Defines (or replaces) the notification of that name. */
    public void storeNotification(Notification notification) {
        synchronized (NOTIFICATIONS) {
            NOTIFICATIONS.put(notification.getName(), notification);
        }
    }

    /** The notification of that name, or null. */
    public Notification findNotification(String name) {
        synchronized (NOTIFICATIONS) {
            return NOTIFICATIONS.get(name);
        }
    }
}
