// Stand-in for the device-management platform's class of the same name: the cache of users by id that
// also finds a cached user by name (case ignored) and server.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.cache.Cache;
import com.lanrinor.drm.server.Server;

import java.util.HashMap;
import java.util.Map;

public class UserCache extends Cache {

    /** Ids of cached users by name-and-server key. */
    private final Map<String, Object> idsByName = new HashMap<String, Object>();

    public UserCache() {
        super();
    }

    /** The cached user with the name on the server, or null. */
    public synchronized Object get(String name, Server server) {
        Object id = idsByName.get(key(name, server));
        return id == null ? null : get(id);
    }

    public synchronized void put(Object key, Object value) {
        super.put(key, value);
        if (value instanceof User) {
            User user = (User) value;
            idsByName.put(key(user.getName(), user.getServer()), key);
        }
    }

    public synchronized Object remove(Object key) {
        Object value = super.remove(key);
        if (value instanceof User) {
            idsByName.remove(key(((User) value).getName(), ((User) value).getServer()));
        }
        return value;
    }

    private static String key(String name, Server server) {
        return String.valueOf(name).toLowerCase() + "@" + (server == null ? "" : server.getId().toString());
    }
}
