// Stand-in for the device-management platform's class of the same name: finds a device's remote-access
// interface by name among those RemoteAccessManager knows.
package com.lanrinor.drm.sdk.remote;

import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.services.remote.RemoteAccessManager;

public class RemoteInterfaceFinder {
    private final Context context;
    private final Device device;
    private String name;

    public RemoteInterfaceFinder(Context context, Device device) {
        this.context = context;
        this.device = device;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The device's interface with the name set, or null when there is none. */
    public RemoteInterface find() {
        for (Object found : RemoteAccessManager.getInstance(context.getContext()).getInterfaces(device.getId(), true)) {
            com.lanrinor.common.remote.RemoteInterface remoteInterface = (com.lanrinor.common.remote.RemoteInterface) found;
            if (name == null || name.equals(remoteInterface.getName())) {
                return new RemoteInterface(context, remoteInterface);
            }
        }
        return null;
    }
}
