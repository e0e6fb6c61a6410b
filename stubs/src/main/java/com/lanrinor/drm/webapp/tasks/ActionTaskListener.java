// Stand-in for the device-management platform's class of the same name: the web tier's listener for
// executed actions (registered with ActionMapper at start-up).
package com.lanrinor.drm.webapp.tasks;

import java.util.EventListener;

public class ActionTaskListener implements EventListener {

    public ActionTaskListener() {
    }
}
