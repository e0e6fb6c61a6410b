// Stand-in for the device-management platform's class of the same name: maps application report
// categories to reports; no reports are defined here, so the map is empty.
package com.lanrinor.drm.services.reports;

import com.lanrinor.drm.services.webapp.ApplicationManagementException;
import com.lanrinor.drm.user.Context;

import java.util.HashMap;
import java.util.Map;

public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance(Context context) {
        return INSTANCE;
    }

    public Map getApplicationReportMap() throws ApplicationManagementException {
        return new HashMap();
    }
}
