// Stand-in for the device-management platform's class of the same name: the server's name and the names
// of its user group and administrators group, from the settings.
package com.lanrinor.drm.util;

import com.lanrinor.drm.config.EConfigFactory;

public final class ServerUtils {

    /** Settings key: the group whose members may use this server. */
    public static final String USER_GROUP = "com.lanrinor.drm.server.usergroup";
    /** Settings key: the group whose members administer this server. */
    public static final String ADMIN_GROUP = "com.lanrinor.drm.server.admingroup";
    /** Settings key: this server's name (also its row in s2s_server). */
    public static final String SERVER_NAME = "com.lanrinor.drm.server.name";

    private ServerUtils() {
    }

    public static String getUserGroupName() {
        return EConfigFactory.getSingleton().getStringProperty(USER_GROUP, "drm-users");
    }

    public static String getAdminGroupName() {
        return EConfigFactory.getSingleton().getStringProperty(ADMIN_GROUP, "drm-admins");
    }

    public static String getServerName() {
        return EConfigFactory.getSingleton().getStringProperty(SERVER_NAME, "localhost");
    }
}
