// Stand-in for the device-management platform's interface of the same name: a custom rule action the
// rules engine runs.
package com.lanrinor.drm.sdk.rules;

public interface Action {

    void execute(ActionContext context);
}
