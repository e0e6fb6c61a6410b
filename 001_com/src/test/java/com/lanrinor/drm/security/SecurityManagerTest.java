/*
 * Creates users in the admin user store, makes each one the current context, and checks what
 * SecurityManager grants from its group membership. After each test the context is set back to
 * null.
 */
package com.lanrinor.drm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrinor.common.jdbc.builder.SqlStatement;
import com.lanrinor.common.jdbc.builder.Table;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.SystemContextImpl;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.drm.user.UserStoreFactory;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;

public class SecurityManagerTest {

    /**
     * The base-36 time suffix keeps this run's user names apart from those of earlier runs on the
     * same store.
     */
    private static final String P = "i8sm" + Long.toString(System.currentTimeMillis(), 36);

    @After
    public void backToSystem() {
        AbstractContext.setContext(null);
    }

    @Test
    public void groupsGrantPrivilegesAndAdministratorsHoldEverything() throws Exception {
        // Members of operators are expected to see the admin portal but not the case portal, and
        // to view devices but not create, delete or update them.
        logIn("op", "drm-users", "operators");
        SecurityManager operator = SecurityManager.getSecurityManager();
        assertFalse(operator.isAdministrator() || operator.isUIAdministrator());
        assertTrue(operator.hasPrivilege(Privilege.VIEW_ADMIN_PORTAL));
        assertFalse(operator.hasPrivilege(Privilege.VIEW_CASE_PORTAL));
        // Raw HashSets make the comparison ignore order. The operator is expected to hold exactly
        // these two application-component resources.
        assertEquals(new HashSet(Arrays.asList(new Resource(Privilege.VIEW_ADMIN_PORTAL.getId(), ResourceType.APPLICATION_COMPONENT),
            new Resource(Privilege.VIEW_USER_GROUP.getId(), ResourceType.APPLICATION_COMPONENT))),
            new HashSet(operator.getResources(ResourceType.APPLICATION_COMPONENT)));
        assertTrue(operator.canView(ResourceType.DEVICE));
        assertFalse(operator.canCreate(ResourceType.DEVICE) || operator.canDelete(ResourceType.DEVICE)
            || operator.canExecute(ResourceType.TRIGGER));
        // checkUpdate is expected to throw AccessDeniedException here; reaching fail means the
        // check passed.
        try {
            operator.checkUpdate(ResourceType.DEVICE);
            fail("an operator may update devices");
        } catch (AccessDeniedException expected) {
        }

        // logIn replaces the current context, so the next getSecurityManager call is expected to
        // give a manager for the new user.
        logIn("adm", "drm-users", "drm-admins");
        SecurityManager admin = SecurityManager.getSecurityManager();
        assertTrue(admin.isAdministrator() && admin.isUIAdministrator());
        assertTrue(admin.hasPrivilege(Privilege.VIEW_CASE_PORTAL) && admin.canDelete(ResourceType.DEVICE));
        // Expected to return without throwing for a member of drm-admins.
        admin.checkAdministrator();
    }

    @Test
    public void repeatedReadsForOneUserGiveTheSameGroups() throws Exception {
        logIn("rr", "drm-users", "operators");
        String first = null;
        // Each round clears the cached manager, so groups are read again; over 40 rounds any
        // change in those reads shows as different SQL text.
        for (int i = 0; i < 40; i++) {
            SecurityManager.clearCurrentSecurityManager();
            SecurityManager manager = SecurityManager.getSecurityManager();
            assertTrue(manager.hasPrivilege(Privilege.VIEW_ADMIN_PORTAL));
            SqlStatement devices = new SqlStatement("d.device_id");
            devices.addTable(new Table("devices", "d"));
            manager.addDeviceSecurityDeviceGroupFilterClause(devices, null);
            // The first round's SQL is kept, and every later round must build the same
            // device-group filter clause.
            first = first == null ? devices.getSqlStatement() : first;
            assertEquals(first, devices.getSqlStatement());
        }
    }

    private static void logIn(String name, String... groups) throws Exception {
        // Creates the prefixed user in the given groups, then sets a UserContext for it as the
        // current context.
        UserStoreFactory.getSingleton().getAdminUserStore(null).createUser(P + name, null, "pw", null, groups, false);
        AbstractContext.setContext(new UserContext(P + name, SystemContextImpl.getInstance(null, P + name)));
    }
}
