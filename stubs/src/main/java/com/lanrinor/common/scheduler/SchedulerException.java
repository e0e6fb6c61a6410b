// Stand-in for the device-management platform's class of the same name: a scheduler lookup or binding failed.
package com.lanrinor.common.scheduler;

public class SchedulerException extends Exception {

    public SchedulerException(Throwable cause) {
        super(cause);
    }
}
