// Stand-in for the device-management platform's class of the same name: the record of a named package
// deployed to a set of devices at one time.
package com.lanrinor.drm.entity.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.util.WrappedDate;
import com.lanrinor.drm.sdk.agent.status.Status;
import com.lanrinor.drm.sdk.scm.NamedPackage;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DeployedPackage {
    private final Identifier id;
    private final NamedPackage namedPackage;
    private final PackageType type;
    private final Date deployTime;
    private final List<DeployedDevice> deployedDevices;

    public DeployedPackage(Identifier id, NamedPackage namedPackage, PackageType type, Date deployTime,
            List<DeployedDevice> deployedDevices) {
        this.id = id;
        this.namedPackage = namedPackage;
        this.type = type;
        this.deployTime = deployTime;
        this.deployedDevices = Collections.unmodifiableList(deployedDevices);
    }

    public Identifier getId() {
        return id;
    }

    /** The named package that was deployed. */
    public NamedPackage getPackage() {
        return namedPackage;
    }

    public String getName() {
        return namedPackage.getName();
    }

    public PackageType getType() {
        return type;
    }

    public WrappedDate getDeployTime() {
        return new WrappedDate(deployTime);
    }

    public List<DeployedDevice> getDeployedDevices() {
        return deployedDevices;
    }

    /**
     * FINISHED_OK once every device completed, ERROR once all finished and one did not complete,
     * otherwise the state of the first device still under way.
     */
    public Status getStatus() {
        boolean failed = false;
        for (DeployedDevice device : deployedDevices) {
            Status status = device.getStatus();
            if (!status.isFinished()) {
                return status;
            }
            if (status != Status.COMPLETE && status != Status.FINISHED_OK) {
                failed = true;
            }
        }
        return failed ? Status.ERROR : Status.FINISHED_OK;
    }
}
