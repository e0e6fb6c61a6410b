// Stand-in for the device-management platform's class of the same name: one device's delivery state
// within a deployed package.
package com.lanrinor.drm.entity.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.util.WrappedDate;
import com.lanrinor.drm.sdk.agent.status.Status;

import java.util.Date;

public class DeployedDevice {
    private final Identifier deviceId;
    private Status status = Status.WAITING_TO_DELIVER_TO_AGENT;
    private Date completionTime;

    public DeployedDevice(Identifier deviceId) {
        this.deviceId = deviceId;
    }

    /** The id of the device (not of this delivery record). */
    public Identifier getId() {
        return deviceId;
    }

    public Status getStatus() {
        return status;
    }

    /** The time the delivery finished; its date is null while it has not. */
    public WrappedDate getCompletionTime() {
        return new WrappedDate(completionTime);
    }

    /** Moves the delivery on, as the platform does when the agent reports; a finished state records the time. */
    public synchronized void setStatus(Status status) {
        this.status = status;
        this.completionTime = status.isFinished() ? new Date() : null;
    }
}
