/*
 * Integration tests of UserManager through the system context. Each test checks both sides the
 * manager keeps: user and group rows in the database, and entries and group membership in the
 * admin user store. Rows are read and written with direct JDBC in the helpers, so checks do not
 * depend on UserManager's own reads. Mail and audit effects are checked in Emailer's outbox and
 * Auditor's recorded messages.
 */
package com.lanrinor.drm.services.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.user.AdminUserStore;
import com.lanrinor.drm.audit.AuditMessage;
import com.lanrinor.drm.audit.Auditor;
import com.lanrinor.drm.entity.role.Role;
import com.lanrinor.drm.server.ServerManager;
import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.util.Emailer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Runs on the shared database: every name starts with this run's prefix, and only those rows are read. */
public class UserManagerTest {

    /**
     * The current time in base 36 gives a short alphanumeric prefix that differs from run to run.
     */
    private static final String P = "i8" + Long.toString(System.currentTimeMillis(), 36);
    private final Context sys = SystemContextImpl.getContext();
    private final UserManager manager = UserManager.getInstance(sys);
    /**
     * Manager and store both act as the system; tests that need a user's view build a UserContext.
     */
    private final AdminUserStore store = UserStoreFactory.getSingleton().getAdminUserStore(sys);

    @Test
    public void createModifyAndRemoveKeepDirectoryAndRowInStep() throws Exception {
        String name = P + "new";
        // EMPTY_IDENTIFIER means no id yet; createUser returns the stored user, whose id is used
        // from here on.
        User user = new User(Identifier.EMPTY_IDENTIFIER, name, ServerManager.getInstance(sys).getLocalServer(),
            "New Person", null, null, Collections.singletonList(name + "@example.com"), null, null, null, null,
            null, null, null, true);
        UserGroup operators = UserGroupManager.getInstance(sys).findUserGroup("operators");
        Identifier id = manager.createUser(user, "pw1", new UserGroup[] {operators}).getId();
        // Status 1 is expected for an active row; after removal the same row reads 0.
        assertEquals(1L, number("SELECT status FROM users WHERE user_id = ?", id));
        // A new user is expected in drm-users as well as in the groups passed in.
        assertTrue(store.isUserInGroup(name, "drm-users") && store.isUserInGroup(name, "operators"));
        boolean welcomed = false;
        // The welcome mail is any outbox mail sent to the user's address whose body contains the
        // user name.
        for (Emailer.Mail mail : Emailer.getOutbox()) {
            welcomed |= mail.getTo().getAddress().equals(name + "@example.com") && mail.getBody().contains(name);
        }
        assertTrue(welcomed);
        assertTrue(audited("CreateUserAuditMessage", name));

        User promoted = manager.getUser(id);
        promoted.setAdmin(true);
        // Setting admin and modifying, here with a new password, is expected to add drm-admins
        // membership and an audit message.
        manager.modifyUser(promoted, "pw2");
        assertTrue(store.isUserInGroup(name, "drm-admins"));
        assertTrue(audited("AddUserToAdminGroupAuditMessage", name));
        // Read back from the manager before demoting, so the change applies to the stored state.
        User demoted = manager.getUser(id);
        demoted.setAdmin(false);
        manager.modifyUser(demoted);
        assertFalse(store.isUserInGroup(name, "drm-admins"));

        // Removal is expected to delete the directory entry but keep the row with status 0. That
        // is why the login fails and why re-creation gives back the same id.
        manager.removeUser(manager.getUser(id));
        assertNull(store.getUserDn(name));
        assertEquals(0L, number("SELECT status FROM users WHERE user_id = ?", id));
        try {
            manager.loginUser(name);
            fail("an inactive user logged in");
        } catch (UserNotFoundException expected) {
        }
        // created again, the same row is active and the user logs in
        manager.createUser(user, "pw3", new UserGroup[] {operators});
        assertEquals(id, manager.loginUser(name).getId());
    }

    @Test
    public void searchesAndListsFindTheUsersTheyShould() throws Exception {
        String a = account("sa", "drm-users", "field-service");
        String b = account("sb", "drm-users", "field-service");
        User ua = manager.loginUser(a);
        User ub = manager.loginUser(b);
        // findUser is expected to ignore case in the name.
        assertEquals(ua, manager.findUser(a.toUpperCase()));
        // The criteria text P + "s_" is expected to give exactly ua and ub, in that order.
        assertEquals(Arrays.asList(ua, ub), manager.findUsers(new UserSearchCriteria(P + "s_")));
        assertTrue(manager.getAllActiveUsers().containsAll(Arrays.asList(ua, ub)));

        // The current time serves as a device id no user is linked to yet.
        long device = System.currentTimeMillis();
        // Links only ua to the device, written straight into the security table.
        update("INSERT INTO user_to_devices_security (user_id, device_id) VALUES (?, ?)", ua.getId(), device);
        assertTrue(manager.getUsersForDevice(new Identifier(device)).contains(ua));
        assertFalse(manager.getUsersForDevice(new Identifier(device)).contains(ub));

        UserContext context = new UserContext(a, SystemContextImpl.getInstance(null, a));
        // Seen from a's own context, both users sharing field-service are expected to be visible.
        assertTrue(UserManager.getInstance(context).getVisibleUsers(a).containsAll(Arrays.asList(ua, ub)));

        // A directory member with no row yet gets one, and the list holds the stored user.
        String g = account("sg", "drm-users");
        // g has a directory entry but no row; getAllPrimaryUsers is expected to create the row and
        // list just that user.
        List listed = manager.getAllPrimaryUsers(g);
        assertEquals(1, listed.size());
        // A populated id shows the listed user was stored, not built with the empty identifier.
        assertTrue(((User) listed.get(0)).getId().isPopulated());
        assertEquals(manager.findUser(g).getId(), ((User) listed.get(0)).getId());

        // Writes a role link for ua, with identifier column 2 and role id 77, straight into
        // userroles; getUserRoles is expected to return that single role.
        update("INSERT INTO userroles (id, identifier, role_id) VALUES (?, 2, ?)", ua.getId(), 77L);
        List roles = manager.getUserRoles(ua);
        assertEquals(1, roles.size());
        assertEquals(new Identifier(77), ((Role) roles.get(0)).getId());
    }

    @Test
    public void groupAssignmentsReachTheDirectoryAndTheGroupTable() throws Exception {
        String a = account("ga", "drm-users", "field-service");
        String b = account("gb", "drm-users", "field-service");
        User ua = manager.loginUser(a);
        User ub = manager.loginUser(b);
        UserGroupManager groups = UserGroupManager.getInstance(sys);
        UserGroup service = groups.findUserGroup("field-service");
        UserGroup operators = groups.findUserGroup("operators");
        assertTrue(manager.getAllUserGroups().containsAll(Arrays.asList(service, operators)));
        assertTrue(manager.getUsersInGroup("field-service").containsAll(Arrays.asList(ua, ub)));

        // Replacing b's assignments leaves b only in operators, both in the directory and in its
        // direct groups.
        manager.storeUserGroupAssignments(ub, Collections.singleton(operators));
        assertTrue(store.isUserInGroup(b, "operators") && !store.isUserInGroup(b, "field-service"));
        assertEquals(Collections.singletonList(operators), manager.getDirectGroupsForUser(ub));

        // Rebuilds user_to_usergroup; groupIds then reads the table directly to check one group
        // row per user.
        manager.populateUsersToGroupMap();
        assertEquals(Collections.singletonList(service.getId().getValue()), groupIds(ua));
        assertEquals(Collections.singletonList(operators.getId().getValue()), groupIds(ub));
        // Groups read from the database for ua are expected to be field-service alone.
        assertEquals(Collections.singletonList(service), manager.getGroupsForUserFromDataBase(ua));
    }

    @Test
    public void aUserCreatedAgainAfterRemovalIsActive() throws Exception {
        String name = account("ra", "drm-users");
        User removed = manager.loginUser(name);
        manager.removeUser(removed);
        // Re-creating a removed user with no groups is expected to give an active user.
        assertTrue(manager.createUser(new User(name, removed.getServer(), null), "pw", new UserGroup[0]).isActive());
    }

    @Test
    public void visibleUsersOfADirectoryUserWithNoRowAreThoseOfItsGroups() throws Exception {
        String a = account("va", "drm-users", "field-service");
        String c = account("vc", "drm-users", "field-service");
        User ua = manager.loginUser(a);
        UserContext context = new UserContext(a, SystemContextImpl.getInstance(null, a));
        // c has only a directory entry; from a's context, c's visible users are expected to
        // include a through their shared group.
        assertTrue(UserManager.getInstance(context).getVisibleUsers(c).contains(ua));
    }

    /**
     * Creates only the directory entry, with no users row, and returns the prefixed name.
     */
    private String account(String name, String... groups) {
        store.createUser(P + name, null, "pw", null, groups, false);
        return P + name;
    }

    /**
     * True when any recorded message has the given simple class name and the user name among its
     * arguments.
     */
    private static boolean audited(String kind, String userName) {
        for (AuditMessage message : Auditor.getAuditedMessages()) {
            if (message.getClass().getSimpleName().equals(kind) && Arrays.asList(message.getArguments()).contains(userName)) {
                return true;
            }
        }
        return false;
    }

    private static List<Long> groupIds(User user) throws SQLException {
        List<Long> ids = new ArrayList<Long>();
        try (Connection conn = JdbcUtils.getConnection(null);
             PreparedStatement stmt = conn.prepareStatement("SELECT user_group_id FROM user_to_usergroup WHERE user_id = ?")) {
            user.getId().bindVariable(1, stmt);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        }
        return ids;
    }

    /**
     * Expects at least one row and returns the first column of the first row as a long.
     */
    private static long number(String sql, Identifier id) throws SQLException {
        try (Connection conn = JdbcUtils.getConnection(null); PreparedStatement stmt = conn.prepareStatement(sql)) {
            id.bindVariable(1, stmt);
            ResultSet rs = stmt.executeQuery();
            assertTrue(rs.next());
            return rs.getLong(1);
        }
    }

    private static void update(String sql, Identifier id, long value) throws SQLException {
        try (Connection conn = JdbcUtils.getConnection(null); PreparedStatement stmt = conn.prepareStatement(sql)) {
            id.bindVariable(1, stmt);
            stmt.setLong(2, value);
            stmt.executeUpdate();
        }
    }
}
