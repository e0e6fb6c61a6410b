// Stand-in for the device-management platform's class of the same name: one raised alarm on a device.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;

import java.util.Date;

public class Alarm {
    private final Identifier id;
    private final Identifier deviceId;
    private final String name;
    private final String description;
    private final int severity;
    private final Date date;
    private final Alarm parent;
    private String status;
    private boolean acknowledged;

    public Alarm(Identifier id, Identifier deviceId, String name, String description, int severity, Date date,
            String status, boolean acknowledged, Alarm parent) {
        this.id = id;
        this.deviceId = deviceId;
        this.name = name;
        this.description = description;
        this.severity = severity;
        this.date = date;
        this.status = status;
        this.acknowledged = acknowledged;
        this.parent = parent;
    }

    public Identifier getId() {
        return id;
    }

    public Identifier getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getSeverity() {
        return severity;
    }

    public Date getDate() {
        return date;
    }

    public Alarm getParent() {
        return parent;
    }

    public synchronized String getStatus() {
        return status;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    /** Marks the alarm acknowledged. */
    public synchronized void acknowledge() {
        acknowledged = true;
        status = "ACKNOWLEDGED";
    }

    public String toString() {
        return name + " (id " + id + ", device " + deviceId + ")";
    }
}
