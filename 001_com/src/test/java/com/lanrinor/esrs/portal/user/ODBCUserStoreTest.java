/*
 * Checks two behaviours of ODBCUserStore through an anonymous subclass whose group methods answer
 * false or an empty list: isUserValid accepts no name and password, and createUser logs the full
 * name but not the password.
 */
package com.lanrinor.esrs.portal.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ODBCUserStoreTest {

    /**
     * The group overrides return fixed answers, so the two tests exercise only validation and user
     * creation.
     */
    private static ODBCUserStore store() {
        return new ODBCUserStore() {
            public boolean isUserBelongToGroup(String userName, String groupName, boolean includeParentGroups) {
                return false;
            }

            public boolean isUserInGroup(String userName, String groupName) {
                return false;
            }

            public List getUsersInGroup(String groupName) {
                return Collections.EMPTY_LIST;
            }

            public List getGroupDescendants(String groupName) {
                return Collections.EMPTY_LIST;
            }
        };
    }

    /** The store keeps no passwords, so it vouches for none. */
    @Test
    public void noNameAndPasswordIsValid() throws Exception {
        assertFalse(store().isUserValid("alice", "any password"));
    }

    /** The create call the user manager makes passes the full name before the password. */
    @Test
    public void createdUserIsLoggedWithoutItsPassword() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        // The appender is attached to ODBCUserStore's logger alone and detached in finally, so it
        // captures only what createUser logs and is not left on for other tests.
        Logger.getLogger(ODBCUserStore.class).addAppender(appender);
        try {
            store().createUser("alice", "Alice Example", "alice-pw", null, new String[0], false);
        } finally {
            Logger.getLogger(ODBCUserStore.class).removeAppender(appender);
        }
        assertTrue(log.toString().contains("Alice Example"));
        // The whole captured log is searched, so the password must be absent from every message
        // the create call writes, not just the first.
        assertFalse(log.toString().contains("alice-pw"));
    }
}
