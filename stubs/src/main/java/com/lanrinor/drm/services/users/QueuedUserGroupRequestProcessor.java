// Stand-in for the device-management platform's class of the same name: refreshes a user's rows in
// USER_TO_USERGROUP from the user store, one user at a time on a background thread.
package com.lanrinor.drm.services.users;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.security.Principal;
import com.lanrinor.drm.user.SystemContextImpl;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueuedUserGroupRequestProcessor {

    private static final Log logger = LogFactory.getLog(QueuedUserGroupRequestProcessor.class);
    private static final QueuedUserGroupRequestProcessor INSTANCE = new QueuedUserGroupRequestProcessor();

    private final Set<Identifier> pending = ConcurrentHashMap.newKeySet();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "user-group-refresh");
        thread.setDaemon(true);
        return thread;
    });

    public static QueuedUserGroupRequestProcessor getInstance() {
        return INSTANCE;
    }

    /** Queues a refresh for the user unless one is already waiting; never blocks or throws. */
    public void execute(final Principal user) {
        if (user == null || !Identifier.isPopulated(user.getId()) || !pending.add(user.getId())) {
            return;
        }
        worker.execute(() -> {
            pending.remove(user.getId());
            try {
                UserManager manager = UserManager.getInstance(SystemContextImpl.getContext());
                List groups = manager.getGroupsForUserFromLdap(user);
                manager.insertUserGroupsForUser(user, groups);
            } catch (RuntimeException e) {
                logger.error("Failed to refresh the user groups of " + user.getName(), e);
            }
        });
    }
}
