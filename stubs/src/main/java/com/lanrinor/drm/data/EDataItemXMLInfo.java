// Stand-in for the device-management platform's class of the same name: one data item (name and value)
// as an agent reported it.
package com.lanrinor.drm.data;

public class EDataItemXMLInfo {
    private final String name;
    private final String value;

    public EDataItemXMLInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
