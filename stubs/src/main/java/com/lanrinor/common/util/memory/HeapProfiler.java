// Stand-in for the device-management platform's class of the same name: a daemon thread that appends
// the JVM's heap figures to a log file once a minute.
package com.lanrinor.common.util.memory;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HeapProfiler extends Thread {

    private static final Log logger = LogFactory.getLog(HeapProfiler.class);
    private static final long INTERVAL_MILLIS = 60L * 1000L;

    private final String logFile;

    public HeapProfiler(String logFile) {
        super("HeapProfiler");
        this.logFile = logFile;
        setDaemon(true);
    }

    public void run() {
        while (!isInterrupted()) {
            Runtime runtime = Runtime.getRuntime();
            long total = runtime.totalMemory();
            long used = total - runtime.freeMemory();
            try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
                out.println(new Date() + " used=" + used + " total=" + total + " max=" + runtime.maxMemory());
            } catch (IOException e) {
                logger.warn("Cannot write heap profile to " + logFile, e);
            }
            try {
                Thread.sleep(INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
