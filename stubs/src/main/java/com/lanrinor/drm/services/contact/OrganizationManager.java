// Stand-in for the device-management platform's class of the same name: the organizations registry; no organizations
// are stored here, so the list is empty.
package com.lanrinor.drm.services.contact;

import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.List;

public class OrganizationManager {

    private static final OrganizationManager INSTANCE = new OrganizationManager();

    public static OrganizationManager getInstance(Context context) {
        return INSTANCE;
    }

    public List getOrganizations() {
        return new ArrayList();
    }
}
