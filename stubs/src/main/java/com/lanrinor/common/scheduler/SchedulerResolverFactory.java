// Stand-in for the device-management platform's class of the same name: hands out the one shared
// JndiSchedulerResolver.
package com.lanrinor.common.scheduler;

public class SchedulerResolverFactory {

    private static SchedulerResolver instance;

    public static synchronized SchedulerResolver getInstance() {
        if (instance == null) {
            instance = new JndiSchedulerResolver();
        }
        return instance;
    }
}
