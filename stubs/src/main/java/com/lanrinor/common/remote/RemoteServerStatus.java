// Stand-in for the device-management platform's class of the same name: the state of a remote-access
// server or bridge (one shared instance per state).
package com.lanrinor.common.remote;

public final class RemoteServerStatus {
    public static final RemoteServerStatus ONLINE = new RemoteServerStatus("online");
    public static final RemoteServerStatus OFFLINE = new RemoteServerStatus("offline");
    public static final RemoteServerStatus DISABLED = new RemoteServerStatus("disabled");

    private final String name;

    private RemoteServerStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
