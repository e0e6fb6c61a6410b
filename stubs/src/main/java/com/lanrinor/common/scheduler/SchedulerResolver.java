// Stand-in for the device-management platform's interface of the same name: where the local and the
// distributed scheduler are registered and found.
package com.lanrinor.common.scheduler;

public interface SchedulerResolver {

    void setLocalScheduler(Scheduler scheduler) throws SchedulerException;

    Scheduler getLocalScheduler() throws SchedulerException;

    void setDistributedScheduler(Scheduler scheduler) throws SchedulerException;

    Scheduler getDistributedScheduler() throws SchedulerException;
}
