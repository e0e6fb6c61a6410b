// Stand-in for the device-management platform's class of the same name: a holder for a date that may be
// missing (getDate() is then null).
package com.lanrinor.common.util;

import java.util.Date;

public class WrappedDate {
    private final Date date;

    public WrappedDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public String toString() {
        return date == null ? "" : date.toString();
    }
}
