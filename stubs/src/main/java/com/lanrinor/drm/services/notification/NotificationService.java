// Stand-in for the device-management platform's class of the same name: delivers a notification about a
// device to a recipient; here each message goes into an in-memory outbox that can be read back.
package com.lanrinor.drm.services.notification;

import com.lanrinor.drm.entity.device.communication.DeviceContext;
import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NotificationService {
    private static final List<Message> OUTBOX = new ArrayList<Message>();

    private NotificationService() {
    }

    /** Delivers the notification to the recipient's address now (the recipient object may be reused afterwards). */
    public static void notify(Recipient recipient, Notification notification, DeviceContext deviceContext, Context context) {
        Message m = new Message(String.valueOf(recipient.getAddress()), recipient.getPreferredLocale(),
                notification.getName(), notification.getSubject(), notification.getMessage(),
                deviceContext.getSerialNumber(), deviceContext.getModelNumber());
        synchronized (OUTBOX) {
            OUTBOX.add(m);
        }
    }

    /** The messages delivered so far, oldest first. */
    public static List<Message> getOutbox() {
        synchronized (OUTBOX) {
            return Collections.unmodifiableList(new ArrayList<Message>(OUTBOX));
        }
    }

    /** One delivered message. */
    public static class Message {
        private final String address;
        private final Locale locale;
        private final String notificationName;
        private final String subject;
        private final String text;
        private final String serialNumber;
        private final String modelNumber;

        Message(String address, Locale locale, String notificationName, String subject, String text,
                String serialNumber, String modelNumber) {
            this.address = address;
            this.locale = locale;
            this.notificationName = notificationName;
            this.subject = subject;
            this.text = text;
            this.serialNumber = serialNumber;
            this.modelNumber = modelNumber;
        }

        public String getAddress() {
            return address;
        }

        public Locale getLocale() {
            return locale;
        }

        public String getNotificationName() {
            return notificationName;
        }

        public String getSubject() {
            return subject;
        }

        public String getText() {
            return text;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getModelNumber() {
            return modelNumber;
        }
    }
}
