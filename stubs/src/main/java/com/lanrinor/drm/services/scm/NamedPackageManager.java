// Stand-in for the device-management platform's class of the same name: the named (deployable)
// packages, kept in memory by id.
package com.lanrinor.drm.services.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.scm.NamedPackage;
import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class NamedPackageManager {
    private static final Map<Identifier, NamedPackage> PACKAGES = new LinkedHashMap<Identifier, NamedPackage>();
    private static final AtomicLong IDS = new AtomicLong();

    private NamedPackageManager() {
    }

    public static NamedPackageManager getInstance(Context context) {
        return new NamedPackageManager();
    }

    /** Keeps the package under a new id and returns the id. */
    public Identifier storeNamedPackage(NamedPackage namedPackage) {
        synchronized (PACKAGES) {
            Identifier id = new Identifier(IDS.incrementAndGet());
            PACKAGES.put(id, namedPackage);
            return id;
        }
    }

    /** The package with that id, or null. */
    public NamedPackage getNamedPackage(Identifier id) {
        synchronized (PACKAGES) {
            return PACKAGES.get(id);
        }
    }

    /** Every stored package, oldest first. */
    public List<NamedPackage> getNamedPackages() {
        synchronized (PACKAGES) {
            return new ArrayList<NamedPackage>(PACKAGES.values());
        }
    }

    public void deleteNamedPackage(Identifier id) {
        synchronized (PACKAGES) {
            PACKAGES.remove(id);
        }
    }
}
