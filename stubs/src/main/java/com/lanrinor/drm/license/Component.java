// Stand-in for the device-management platform's class of the same name: a licensable product component.
package com.lanrinor.drm.license;

import java.io.Serializable;

public class Component implements Serializable {

    private final String name;

    public Component(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Component && String.valueOf(name).equals(String.valueOf(((Component) o).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return name;
    }
}
