// Stand-in for the device-management platform's class of the same name: each user's most-recently-used
// lists, by key, kept in memory.
package com.lanrinor.drm.services.mru;

import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MruManager {
    private static final Map<String, MruManager> MANAGERS = new ConcurrentHashMap<String, MruManager>();

    private final Map<String, MruList> lists = new ConcurrentHashMap<String, MruList>();

    /** The manager of the context's user. */
    public static MruManager getInstance(Context context) {
        String user = String.valueOf(context == null ? null : context.getUserId());
        return MANAGERS.computeIfAbsent(user, k -> new MruManager());
    }

    /** The list under this key (an opaque string), created empty on first use. */
    public MruList getMruList(String key) {
        return lists.computeIfAbsent(key, k -> new MruList());
    }

    /** A most-recently-used list: the latest item first, each item once. */
    public static class MruList {
        private final LinkedList<Object> items = new LinkedList<Object>();

        public synchronized List getList() {
            return new ArrayList<Object>(items);
        }

        /** Puts the item at the head of the list. */
        public synchronized void add(Object item) {
            items.remove(item);
            items.addFirst(item);
        }
    }
}
