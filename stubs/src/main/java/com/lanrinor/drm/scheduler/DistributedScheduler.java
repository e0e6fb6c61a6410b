// Stand-in for the device-management platform's class of the same name: the scheduler shared by the
// servers; here a plain named scheduler that keeps its settings.
package com.lanrinor.drm.scheduler;

import com.lanrinor.common.scheduler.SchedulerImpl;

public class DistributedScheduler extends SchedulerImpl {

    public DistributedScheduler(String name, long retryFrequency, int maxThreads) {
        super(name, retryFrequency, maxThreads);
    }
}
