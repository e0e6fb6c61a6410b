// Stand-in for the device-management platform's class of the same name: the build version, read from
// the jar manifest's Implementation-Version ("unknown" when there is none).
package com.lanrinor.drm.version;

public class Version {

    public static String getBuildVersion() {
        Package p = Version.class.getPackage();
        String version = p == null ? null : p.getImplementationVersion();
        return version == null ? "unknown" : version;
    }
}
