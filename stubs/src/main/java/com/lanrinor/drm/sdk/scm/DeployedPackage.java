// Stand-in for the device-management platform's class of the same name: deploys a named package to a
// set of devices, which creates the platform's deployed-package record (each device waiting for
// delivery to its agent).
package com.lanrinor.drm.sdk.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.entity.scm.DeployedDevice;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.services.scm.DeployedPackageManager;
import com.lanrinor.drm.services.scm.NamedPackageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeployedPackage {
    private final Context context;
    private final Identifier packageId;
    private final Set<Device> devices = new LinkedHashSet<Device>();

    public DeployedPackage(Context context, Identifier packageId) {
        this.context = context;
        this.packageId = packageId;
    }

    public void addDevice(Device device) {
        if (device == null) {
            throw new IllegalArgumentException("No device to deploy package " + packageId + " to");
        }
        devices.add(device);
    }

    /** Records the deployment of the named package to the added devices, deployed now. */
    public void deploy() {
        NamedPackage namedPackage = NamedPackageManager.getInstance(context.getContext()).getNamedPackage(packageId);
        if (namedPackage == null) {
            throw new IllegalArgumentException("No named package with id " + packageId);
        }
        List<DeployedDevice> deployed = new ArrayList<DeployedDevice>();
        for (Device d : devices) {
            deployed.add(new DeployedDevice(d.getId()));
        }
        DeployedPackageManager manager = DeployedPackageManager.getInstance(context.getContext());
        manager.addDeployedPackage(new com.lanrinor.drm.entity.scm.DeployedPackage(manager.nextId(), namedPackage,
                PackageType.USER_CREATED, new Date(), deployed));
    }
}
