// Stand-in for the device-management platform's class of the same name: the scheduled-trigger timer.
// It holds no thread until start(); there are no scheduled triggers here, so its thread only waits for
// shutdown().
package com.lanrinor.drm.services.trigger.schedule;

import java.util.concurrent.CountDownLatch;

public class ScheduleTimer {

    private final CountDownLatch stopped = new CountDownLatch(1);
    private Thread thread;

    public ScheduleTimer() {
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "ScheduleTimer");
        thread.setDaemon(true);
        thread.start();
    }

    public void shutdown() {
        stopped.countDown();
    }
}
