// Stand-in for the device-management platform's class of the same name: builds a ReportContext for a
// request from the given locale and time zone.
package com.lanrinor.drm.data.reports;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class ReportContextFactory {

    private static final ReportContextFactory INSTANCE = new ReportContextFactory();

    public static ReportContextFactory getInstance() {
        return INSTANCE;
    }

    public ReportContext getReportContext(HttpServletRequest request, Locale locale, TimeZone timeZone) {
        return new ReportContext(locale, timeZone);
    }
}
