// Stand-in for the device-management platform's class of the same name: an audit entry (actor, device,
// category); subclasses supply the message arguments.
package com.lanrinor.drm.audit;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.audit.AuditCategory;

import java.util.Arrays;

public abstract class AuditMessage {

    protected static final Object[] NO_ARGUMENTS = new Object[0];

    private final Identifier userId;
    private final Identifier deviceId;
    private final AuditCategory category;

    protected AuditMessage(Identifier userId, AuditCategory category) {
        this(userId, null, category);
    }

    protected AuditMessage(Identifier userId, Identifier deviceId, AuditCategory category) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.category = category;
    }

    protected abstract Object[] getMessageArguments();

    public Identifier getUserId() {
        return userId;
    }

    public Identifier getDeviceId() {
        return deviceId;
    }

    public AuditCategory getCategory() {
        return category;
    }

    /** Plumbing: lets the Auditor (and readers of its record) see the subclass's arguments. */
    public Object[] getArguments() {
        return getMessageArguments();
    }

    public String toString() {
        return getClass().getSimpleName() + "[category=" + category + ", user=" + userId
                + (deviceId == null ? "" : ", device=" + deviceId) + ", arguments="
                + Arrays.toString(getMessageArguments()) + "]";
    }
}
