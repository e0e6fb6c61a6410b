// Stand-in for the device-management platform's class of the same name: one server of the installation
// (a row of s2s_server); the local one is this server.
package com.lanrinor.drm.server;

import com.lanrinor.common.sdk.id.Identifier;

import java.io.Serializable;

public class Server implements Serializable {

    private final Identifier id;
    private final String name;
    private final boolean local;

    public Server(Identifier id, String name, boolean local) {
        this.id = id;
        this.name = name;
        this.local = local;
    }

    public Identifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean equals(Object other) {
        return other instanceof Server && ((Server) other).id.equals(id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return "Server[" + id + ", " + name + (local ? ", local" : "") + "]";
    }
}
