// Stand-in for the device-management platform's class of the same name: records audit messages in an
// in-memory list (shared by all auditors) and logs them.
package com.lanrinor.drm.audit;

import com.lanrinor.drm.user.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Auditor {

    private static final ConcurrentHashMap<Class, Auditor> AUDITORS = new ConcurrentHashMap<Class, Auditor>();
    private static final List<AuditMessage> RECORD = new ArrayList<AuditMessage>();

    private final Log log;

    private Auditor(Class owner) {
        this.log = LogFactory.getLog(owner);
    }

    /** Never null: one auditor per class. */
    public static Auditor getAuditor(Class owner) {
        return AUDITORS.computeIfAbsent(owner, Auditor::new);
    }

    public void audit(AuditMessage message, Context context) {
        synchronized (RECORD) {
            RECORD.add(message);
        }
        log.info("AUDIT " + message + " in context " + context);
    }

    /** Plumbing: the messages audited so far, oldest first. */
    public static List<AuditMessage> getAuditedMessages() {
        synchronized (RECORD) {
            return new ArrayList<AuditMessage>(RECORD);
        }
    }
}
