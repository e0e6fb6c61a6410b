// Stand-in for the device-management platform's class of the same name: the locations registry; no locations
// are stored here, so the list is empty.
package com.lanrinor.drm.services.contact;

import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {

    private static final LocationManager INSTANCE = new LocationManager();

    public static LocationManager getInstance(Context context) {
        return INSTANCE;
    }

    public List getAllLocations() {
        return new ArrayList();
    }
}
