// Stand-in for the device-management platform's class of the same name: one value of a data item on a
// device and when it was recorded.
package com.lanrinor.drm.sdk.data;

import java.util.Date;

public class DataValue {
    private final String name;
    private final String value;
    private final Date timestamp;

    public DataValue(String name, String value, Date timestamp) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String toString() {
        return name + "=" + value;
    }
}
