// Stand-in for the device-management platform's class of the same name: registers the tasks of the
// parent servers; none are configured here, so nothing is registered.
package com.lanrinor.drm.server.communication;

import com.lanrinor.drm.user.Context;

public class ParentServerManager {

    private static final ParentServerManager INSTANCE = new ParentServerManager();

    public static ParentServerManager getInstance(Context context) {
        return INSTANCE;
    }

    public void registerAllTasks() throws ParentServerException {
        // no parent servers, so no tasks
    }
}
