/*
 * Keeps a local and a distributed Scheduler in a JNDI naming context so they can be shared through
 * the container's naming service. The constructor builds one InitialContext. The two setters bind
 * a scheduler under a fixed name through bindScheduler, and the two getters read it back through
 * lookupScheduler. A getter only succeeds after a bind under the same name has happened in that
 * naming service. Naming failures surface as SchedulerException.
 */
package com.lanrinor.common.scheduler;

import com.lanrinor.common.webserver.WebServerFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JndiSchedulerResolver implements SchedulerResolver {

    private Context context;
    private static final String LOCAL_SCHEDULER_JNDI_NAME = "com.lanrinor.LocalScheduler";
    private static final String DISTRIBUTED_SCHEDULER_JNDI_NAME =
            "com.lanrinor.DistributedScheduler";

    public JndiSchedulerResolver() {

        // The environment table is filled before the InitialContext is created, because the
        // context reads its environment when it is constructed. The two extra entries ask the
        // naming provider to create intermediate contexts for dotted names.
        Hashtable props = new Hashtable();
        try {
            logger.info("Setting weblogic.createIntermediateContext to true");
            props.put("weblogic.createIntermediateContext", "true");
            props.put("weblogic.jndi.createIntermediateContexts", "true");
            WebServerFactory.getSingleton().addJNDIProperties(props);
        } catch (Exception e) {
        }
        try {
            // If creation fails, the error is logged and context stays null. Every later bind or
            // lookup then throws a SchedulerException wrapping NoInitialContextException.
            this.context = new InitialContext(props);
        } catch (NamingException nex) {
            logger.error("An error occurred", nex);
        }
    }

    public void setLocalScheduler(Scheduler scheduler) throws SchedulerException {
        bindScheduler(LOCAL_SCHEDULER_JNDI_NAME, scheduler);
    }

    public Scheduler getLocalScheduler() throws SchedulerException {
        return lookupScheduler(LOCAL_SCHEDULER_JNDI_NAME);
    }

    public void setDistributedScheduler(Scheduler scheduler)
            throws SchedulerException {
        bindScheduler(DISTRIBUTED_SCHEDULER_JNDI_NAME, scheduler);
    }

    public Scheduler getDistributedScheduler() throws SchedulerException {
        return lookupScheduler(DISTRIBUTED_SCHEDULER_JNDI_NAME);
    }

    private void bindScheduler(String jndiName, Scheduler scheduler)
            throws SchedulerException {
        try {
            if (this.context == null) {
                throw new NoInitialContextException();
            }
            this.context.bind(jndiName, scheduler);
        } catch (NameAlreadyBoundException nabe) {
            logger.warn("Could not bind jndi scheduler. This is expected if the application is being re-deployed.");
        } catch (NamingException ne) {
            throw new SchedulerException(ne);
        }
    }

    private Scheduler lookupScheduler(String jndiName) throws SchedulerException {
        try {
            if (this.context == null) {
                throw new NoInitialContextException();
            }
            // The bound object is cast, so anything other than a Scheduler under this name gives a
            // ClassCastException rather than a SchedulerException.
            return (Scheduler) this.context.lookup(jndiName);
        } catch (NamingException ne) {
            throw new SchedulerException(ne);
        }
    }

    private static final Log logger = LogFactory.getLog(JndiSchedulerResolver.class);
}
