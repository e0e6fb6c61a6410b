// Stand-in for the device-management platform's class of the same name: the page-security mappings by
// Path, and the error page used when a denial names none.
package com.lanrinor.drm.webapp.security.page;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccessMappings {

    private final Map<Path, AccessMapping> mappings = new ConcurrentHashMap<Path, AccessMapping>();
    private final String defaultErrorPath;

    public AccessMappings(String defaultErrorPath) {
        this.defaultErrorPath = defaultErrorPath;
    }

    /** Plumbing: the request processor that reads the mapping definitions adds each one here. */
    public void addAccessMapping(Path path, AccessMapping mapping) {
        mappings.put(path, mapping);
    }

    /** Null when the path has no mapping. */
    public AccessMapping getAccessMapping(Path path) {
        return mappings.get(path);
    }

    public String getDefaultErrorPath() {
        return defaultErrorPath;
    }
}
