// Stand-in for the device-management platform's class of the same name: refreshes a user's rows in
// USER_TO_USERGROUP from the user store, at once, in the caller's thread and the caller's context.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.security.Principal;
import com.lanrinor.drm.user.AbstractContext;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueuedUserGroupRequestProcessor {

    private static final Log logger = LogFactory.getLog(QueuedUserGroupRequestProcessor.class);
    private static final QueuedUserGroupRequestProcessor INSTANCE = new QueuedUserGroupRequestProcessor();

    public static QueuedUserGroupRequestProcessor getInstance() {
        return INSTANCE;
    }

    /** Refreshes the user's group rows; never throws. */
    public void execute(Principal user) {
        if (user == null || !Identifier.isPopulated(user.getId())) {
            return;
        }
        try {
            UserManager manager = UserManager.getInstance(AbstractContext.getContext());
            List groups = manager.getGroupsForUserFromLdap(user);
            manager.insertUserGroupsForUser(user, groups);
        } catch (RuntimeException e) {
            logger.error("Failed to refresh the user groups of " + user.getName(), e);
        }
    }
}
