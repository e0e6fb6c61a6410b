package com.lanrinor.esrs.portal.user;

import static org.junit.Assert.assertFalse;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ODBCUserStoreTest {

    /** The store keeps no passwords, so it vouches for none. */
    @Test
    public void noNameAndPasswordIsValid() throws Exception {
        ODBCUserStore store = new ODBCUserStore() {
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
        assertFalse(store.isUserValid("alice", "any password"));
    }
}
