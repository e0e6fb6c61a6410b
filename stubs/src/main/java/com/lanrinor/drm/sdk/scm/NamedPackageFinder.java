// Stand-in for the device-management platform's class of the same name: finds a stored named package
// by the criteria that were set (model, version number, name).
package com.lanrinor.drm.sdk.scm;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.services.scm.NamedPackageManager;

public class NamedPackageFinder {
    private final Context context;
    private Identifier modelId;
    private Version version;
    private String name;

    public NamedPackageFinder(Context context) {
        this.context = context;
    }

    public void setModelId(Identifier modelId) {
        this.modelId = modelId;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The newest stored package matching every set criterion, or null. */
    public NamedPackage find() {
        NamedPackage found = null;
        for (NamedPackage p : NamedPackageManager.getInstance(context.getContext()).getNamedPackages()) {
            if ((modelId == null || modelId.equals(p.getModelId())) && (version == null || version.equals(p.getVersion()))
                    && (name == null || name.equals(p.getName()))) {
                found = p;
            }
        }
        return found;
    }
}
