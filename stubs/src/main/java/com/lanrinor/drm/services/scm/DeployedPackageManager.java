// Stand-in for the device-management platform's class of the same name: the deployed-package records,
// kept in memory.
package com.lanrinor.drm.services.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.entity.scm.DeployedDevice;
import com.lanrinor.drm.entity.scm.DeployedPackage;
import com.lanrinor.drm.entity.scm.PackageType;
import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class DeployedPackageManager {
    private static final List<DeployedPackage> PACKAGES = new ArrayList<DeployedPackage>();
    private static final AtomicLong IDS = new AtomicLong();

    private DeployedPackageManager() {
    }

    public static DeployedPackageManager getInstance(Context context) {
        return new DeployedPackageManager();
    }

    /** A new id for a deployed-package record. */
    public Identifier nextId() {
        return new Identifier(IDS.incrementAndGet());
    }

    /** Keeps the record of a deployment. */
    public void addDeployedPackage(DeployedPackage deployedPackage) {
        synchronized (PACKAGES) {
            PACKAGES.add(deployedPackage);
        }
    }

    /** The records of that type matching the criteria's name pattern and device, oldest first; never null. */
    public List<DeployedPackage> findDeployedPackages(PackageType type, DeployedPackageSearchCriteria criteria) {
        Pattern name = criteria.getName() == null ? null : toPattern(criteria.getName());
        List<DeployedPackage> result = new ArrayList<DeployedPackage>();
        synchronized (PACKAGES) {
            for (DeployedPackage p : PACKAGES) {
                if (p.getType() == type && (name == null || name.matcher(p.getName()).matches())
                        && (criteria.getDeviceId() == null || deployedTo(p, criteria.getDeviceId()))) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    public void purgeDeployedPackage(DeployedPackage deployedPackage) {
        synchronized (PACKAGES) {
            PACKAGES.remove(deployedPackage);
        }
    }

    private static boolean deployedTo(DeployedPackage p, Identifier deviceId) {
        for (DeployedDevice d : p.getDeployedDevices()) {
            if (d.getId().equals(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /** "OSM*" matches every name starting with "OSM"; other characters match themselves. */
    private static Pattern toPattern(String namePattern) {
        StringBuilder regex = new StringBuilder();
        String[] parts = namePattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            regex.append(i == 0 ? "" : ".*").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString());
    }
}
