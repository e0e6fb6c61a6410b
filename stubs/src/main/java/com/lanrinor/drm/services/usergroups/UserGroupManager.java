// Stand-in for the device-management platform's class of the same name: the catalogue of user groups
// registered with the server, held in memory and filled from the user stores' groups (all but the
// server's user and administrators groups); a user's groups as stored in USER_TO_USERGROUP.
package com.lanrinor.drm.services.usergroups;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.user.AbstractUserStore;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.drm.security.Privilege;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.user.VendorStoreFactory;
import com.lanrinor.drm.util.ServerUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserGroupManager {

    private static final Log logger = LogFactory.getLog(UserGroupManager.class);
    private static final String SELECT_GROUP_IDS_FOR_USER = "SELECT user_group_id FROM USER_TO_USERGROUP WHERE user_id = ?";

    /** Registered groups by lower-case name. */
    private static final Map<String, UserGroup> GROUPS = new LinkedHashMap<String, UserGroup>();
    private static final AtomicLong IDS = new AtomicLong();
    private static boolean loaded;

    private final Context context;

    private UserGroupManager(Context context) {
        this.context = context;
    }

    public static UserGroupManager getInstance(Context context) {
        return new UserGroupManager(context);
    }

    /**
     * Registers the groups of the user store and the vendor store that are not yet registered, and marks
     * registered groups the stores no longer have inactive.
     */
    public void synchronizeWithUserStore() {
        Set<String> seen = new HashSet<String>();
        synchronized (GROUPS) {
            register(UserStoreFactory.getSingleton().getUserStore(), seen);
            register(VendorStoreFactory.getSingleton().getUserStore(), seen);
            for (UserGroup group : GROUPS.values()) {
                group.setActive(seen.contains(group.getName().toLowerCase()));
            }
            loaded = true;
        }
    }

    private static void register(UserStore store, Set<String> seen) {
        if (!(store instanceof AbstractUserStore)) {
            return;
        }
        List names = ((AbstractUserStore) store).getGroupNames();
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (Object name : names) {
            String groupName = (String) name;
            if (groupName.equalsIgnoreCase(ServerUtils.getUserGroupName())
                || groupName.equalsIgnoreCase(ServerUtils.getAdminGroupName())) {
                continue;
            }
            seen.add(groupName.toLowerCase());
            if (!GROUPS.containsKey(groupName.toLowerCase())) {
                UserGroup group = new UserGroup(new Identifier(IDS.incrementAndGet()), groupName, null, store);
                GROUPS.put(groupName.toLowerCase(), group);
                logger.info("Registered " + group);
            }
        }
    }

    /** Every registered group, by name, up to the context's row limit. */
    public List getAllUserGroups() {
        return list(false);
    }

    public List getAllActiveUserGroups() {
        return list(true);
    }

    private List list(boolean activeOnly) {
        List result = new ArrayList();
        synchronized (GROUPS) {
            if (!loaded) {
                synchronizeWithUserStore();
            }
            for (UserGroup group : GROUPS.values()) {
                if (!activeOnly || group.isActive()) {
                    result.add(group);
                }
            }
        }
        Collections.sort(result, (a, b) -> ((UserGroup) a).getName().compareToIgnoreCase(((UserGroup) b).getName()));
        int max = context.getMaxRows();
        return max > 0 && result.size() > max ? new ArrayList(result.subList(0, max)) : result;
    }

    /** The registered group with the name (case ignored), or null. */
    public UserGroup findUserGroup(String name) {
        synchronized (GROUPS) {
            if (!loaded) {
                synchronizeWithUserStore();
            }
            return name == null ? null : GROUPS.get(name.toLowerCase());
        }
    }

    private UserGroup findUserGroup(Identifier id) {
        synchronized (GROUPS) {
            for (UserGroup group : GROUPS.values()) {
                if (group.getId().equals(id)) {
                    return group;
                }
            }
            return null;
        }
    }

    /** The registered groups USER_TO_USERGROUP holds for the user; partners' (vendor) groups left out if asked. */
    public List getUserGroupsForUserFromDatabase(Identifier userId, boolean excludePartners) {
        List result = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = JdbcUtils.getConnection(context);
            stmt = conn.prepareStatement(SELECT_GROUP_IDS_FOR_USER);
            userId.bindVariable(1, stmt);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                UserGroup group = findUserGroup(Identifier.createFromDatabase(rs, "user_group_id"));
                if (group != null && !result.contains(group)
                    && !(excludePartners && group.getUserStore() != null && group.getUserStore().isVendorStore())) {
                    result.add(group);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the user groups of user " + userId, e);
        } finally {
            JdbcUtils.cleanup(conn, stmt);
        }
        return result;
    }

    /** True when the settings grant the privilege to any of the groups (comma-separated ids). */
    public boolean getUserGroupsPrivilege(Identifier privilegeId, String userGroupIds) {
        Privilege privilege = Privilege.getPrivilege(privilegeId);
        if (privilege == null || userGroupIds == null) {
            return false;
        }
        for (String id : userGroupIds.split(",")) {
            if (id.trim().length() > 0) {
                UserGroup group = findUserGroup(new Identifier(Long.parseLong(id.trim())));
                if (group != null && privilege.isGrantedTo(group.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The groups above the group; groups hold users only, so there are none. */
    public List getAncestors(UserGroup group) {
        return new ArrayList();
    }
}
