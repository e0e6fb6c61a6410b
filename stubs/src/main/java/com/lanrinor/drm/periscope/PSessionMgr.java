// Stand-in for the device-management platform's class of the same name: the remote-access session
// manager created at start-up; it holds nothing and starts nothing.
package com.lanrinor.drm.periscope;

public class PSessionMgr {

    public PSessionMgr() {
    }
}
