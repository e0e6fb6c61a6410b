// Stand-in for the device-management platform's class of the same name: a named notification (subject
// and message text) that can be sent about a device.
package com.lanrinor.drm.services.notification;

public class Notification {
    private final String name;
    private final String subject;
    private final String message;

    public Notification(String name, String subject, String message) {
        this.name = name;
        this.subject = subject;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "Notification[" + name + ": " + subject + "]";
    }
}
