// Stand-in for the device-management platform's class of the same name: the locale and time zone that
// a session's reports are rendered with.
package com.lanrinor.drm.data.reports;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class ReportContext implements Serializable {

    private final Locale locale;
    private final TimeZone timeZone;

    public ReportContext(Locale locale, TimeZone timeZone) {
        this.locale = locale;
        this.timeZone = timeZone;
    }

    public Locale getLocale() {
        return locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
