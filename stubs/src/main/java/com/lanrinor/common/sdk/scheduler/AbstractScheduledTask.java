// Stand-in for the device-management platform's class of the same name: base of a task the scheduler
// prepares once (initializeTask) and then runs (executeTask).
package com.lanrinor.common.sdk.scheduler;

public abstract class AbstractScheduledTask {

    public abstract void initializeTask();

    public abstract void executeTask();
}
