// Stand-in for the device-management platform's class of the same name: a named scheduler that keeps
// its retry frequency and thread limit (it runs no threads).
package com.lanrinor.common.scheduler;

public class SchedulerImpl implements Scheduler {

    private final String name;
    private final long retryFrequency;
    private final int maxThreads;

    public SchedulerImpl(String name, long retryFrequency, int maxThreads) {
        this.name = name;
        this.retryFrequency = retryFrequency;
        this.maxThreads = maxThreads;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + name + ", retry=" + retryFrequency + ", threads=" + maxThreads + "]";
    }
}
