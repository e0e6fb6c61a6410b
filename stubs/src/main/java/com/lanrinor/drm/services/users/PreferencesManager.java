// Stand-in for the device-management platform's class of the same name: keeps each user's
// preferences in memory.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferencesManager {

    private static final Map<Identifier, Preferences> PREFERENCES = new ConcurrentHashMap<Identifier, Preferences>();

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager();
    }

    /** The user's preferences, or null when the user has none. */
    public Preferences getPreferences(User user) {
        return PREFERENCES.get(user.getId());
    }

    public void storePreferences(User user, Preferences preferences) {
        PREFERENCES.put(user.getId(), preferences);
    }
}
