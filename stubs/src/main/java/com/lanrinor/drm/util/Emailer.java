// Stand-in for the device-management platform's class of the same name: "sends" e-mail by keeping each
// message in an in-memory outbox that can be read back.
package com.lanrinor.drm.util;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Emailer {

    private static final Log logger = LogFactory.getLog(Emailer.class);
    private static final List<Mail> OUTBOX = new ArrayList<Mail>();

    /** One message in the outbox. */
    public static final class Mail {
        private final InternetAddress to;
        private final InternetAddress from;
        private final String subject;
        private final String body;

        Mail(InternetAddress to, InternetAddress from, String subject, String body) {
            this.to = to;
            this.from = from;
            this.subject = subject;
            this.body = body;
        }

        public InternetAddress getTo() {
            return to;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }

        public String toString() {
            return "Mail[to=" + to + ", from=" + from + ", subject=" + subject + "]";
        }
    }

    private Emailer() {
    }

    public static void sendEmail(InternetAddress to, InternetAddress from, String subject, String body) {
        Mail mail = new Mail(to, from, subject, body);
        synchronized (OUTBOX) {
            OUTBOX.add(mail);
        }
        logger.info("Queued " + mail);
    }

    /** The messages sent so far, oldest first. */
    public static List<Mail> getOutbox() {
        synchronized (OUTBOX) {
            return new ArrayList<Mail>(OUTBOX);
        }
    }
}
