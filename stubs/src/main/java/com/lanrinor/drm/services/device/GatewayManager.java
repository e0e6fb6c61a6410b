// Stand-in for the device-management platform's class of the same name: a device's gateways and the
// state of the link to each (true = offline), kept in memory.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.common.EntityNotFoundException;
import com.lanrinor.drm.user.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayManager {
    /** device id -> (gateway id -> offline) */
    private static final Map<Identifier, Map<Identifier, Boolean>> OFFLINE = new HashMap<Identifier, Map<Identifier, Boolean>>();

    private final Context context;

    private GatewayManager(Context context) {
        this.context = context;
    }

    public static GatewayManager getInstance(Context context) {
        return new GatewayManager(context);
    }

    /** Records whether the device's link through that gateway is offline, as the platform does when it hears. */
    public void setGatewayConnectivity(Identifier deviceId, Identifier gatewayId, boolean offline) {
        synchronized (OFFLINE) {
            Map<Identifier, Boolean> links = OFFLINE.get(deviceId);
            if (links == null) {
                links = new HashMap<Identifier, Boolean>();
                OFFLINE.put(deviceId, links);
            }
            links.put(gatewayId, Boolean.valueOf(offline));
        }
    }

    /**
     * For each of the device's gateways whose link state is known: gateway id -> TRUE when offline.
     * An unknown device gives EntityNotFoundException.
     */
    public Map getDeviceGatewayConnectivity(Identifier deviceId) {
        Device device = findDevice(deviceId);
        Map<Identifier, Boolean> result = new LinkedHashMap<Identifier, Boolean>();
        synchronized (OFFLINE) {
            Map<Identifier, Boolean> links = OFFLINE.get(deviceId);
            for (Object gatewayId : device.getGateways().keySet()) {
                if (links != null && links.containsKey(gatewayId)) {
                    result.put((Identifier) gatewayId, links.get(gatewayId));
                }
            }
        }
        return result;
    }

    /** The gateways the device can be reached through, keyed by gateway id. An unknown device gives EntityNotFoundException. */
    public Map getRedundantGateways(Identifier deviceId) throws GatewayManagementException {
        return findDevice(deviceId).getGateways();
    }

    private Device findDevice(Identifier deviceId) {
        Device device = DeviceManager.getInstance(context).getDevice(deviceId);
        if (device == null) {
            throw new EntityNotFoundException("No device with id " + deviceId);
        }
        return device;
    }
}
