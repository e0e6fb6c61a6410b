// Stand-in for the device-management platform's class of the same name: each user's watch list of
// devices, kept in memory by user name.
package com.lanrinor.drm.services.watchlist;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.data.EResults;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.DeviceManager;
import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchListManager {
    private static final Map<String, Set<Identifier>> LISTS = new HashMap<String, Set<Identifier>>();

    private final Context context;

    private WatchListManager(Context context) {
        this.context = context;
    }

    public static WatchListManager getInstance(Context context) {
        return new WatchListManager(context);
    }

    public void assignDevicesToWatchList(Identifier[] deviceIds) {
        synchronized (LISTS) {
            list().addAll(Arrays.asList(deviceIds));
        }
    }

    /** The devices on this user's watch list that are registered, as a List of services Devices. */
    public EResults getDevicesInWatchList() {
        List<Device> devices = new ArrayList<Device>();
        DeviceManager manager = DeviceManager.getInstance(context);
        synchronized (LISTS) {
            for (Identifier id : list()) {
                Device d = manager.getDevice(id);
                if (d != null) {
                    devices.add(d);
                }
            }
        }
        return new EResults(true, devices);
    }

    /** Takes the devices off this user's watch list (the mode is not interpreted here). */
    public void removeWatchList(Identifier[] deviceIds, int mode) {
        synchronized (LISTS) {
            list().removeAll(Arrays.asList(deviceIds));
        }
    }

    private Set<Identifier> list() {
        String user = context.getUserName();
        Set<Identifier> ids = LISTS.get(user);
        if (ids == null) {
            ids = new LinkedHashSet<Identifier>();
            LISTS.put(user, ids);
        }
        return ids;
    }
}
