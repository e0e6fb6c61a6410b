// Stand-in for the device-management platform's class of the same name: a URI path plus request
// parameters; two Paths are equal when both path and parameters are.
package com.lanrinor.drm.webapp.security.page;

import java.util.Map;
import java.util.TreeMap;

public class Path {

    private final String path;
    private final Map<String, String> parameters = new TreeMap<String, String>();

    public Path(String path) {
        this.path = path;
    }

    public void addRequestParameter(String name, String value) {
        parameters.put(name, value);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Path)) {
            return false;
        }
        Path other = (Path) o;
        return String.valueOf(path).equals(String.valueOf(other.path)) && parameters.equals(other.parameters);
    }

    public int hashCode() {
        return String.valueOf(path).hashCode() * 31 + parameters.hashCode();
    }

    public String toString() {
        return parameters.isEmpty() ? path : path + parameters;
    }
}
