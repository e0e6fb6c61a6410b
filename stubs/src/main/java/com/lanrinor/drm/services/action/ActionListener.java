// Stand-in for the device-management platform's class of the same name: the handler of asynchronous
// actions; it holds no thread and does nothing until actions exist.
package com.lanrinor.drm.services.action;

public class ActionListener {

    public ActionListener() {
    }
}
