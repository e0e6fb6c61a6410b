// Stand-in for the device-management platform's class of the same name: an audit entry about a device,
// kept in memory once stored.
package com.lanrinor.drm.sdk.audit;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AuditMessage {
    private static final List<AuditMessage> STORED = new ArrayList<AuditMessage>();

    private final String userName;
    private final AuditCategory category;
    private final Device device;
    private final List<String> messages;
    private Date date;

    public AuditMessage(Context context, String typeName, AuditCategory category, Device device, List<String> messages) {
        this.userName = context.getContext().getUserName();
        this.category = category;
        this.device = device;
        this.messages = new ArrayList<String>(messages);
    }

    public void store() {
        synchronized (STORED) {
            date = new Date();
            STORED.add(this);
        }
    }

    /** The audit entries stored so far, oldest first. */
    public static List<AuditMessage> getStoredMessages() {
        synchronized (STORED) {
            return Collections.unmodifiableList(new ArrayList<AuditMessage>(STORED));
        }
    }

    public String getUserName() {
        return userName;
    }

    public AuditCategory getCategory() {
        return category;
    }

    public Device getDevice() {
        return device;
    }

    public List<String> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public Date getDate() {
        return date;
    }
}
