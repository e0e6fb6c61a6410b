/*
 * Checks that JndiSchedulerResolver binds each scheduler at most once in a name space shared by
 * all resolvers in the JVM, so a new resolver finds the instances bound first.
 */
package com.lanrinor.common.scheduler;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.lanrinor.drm.scheduler.DistributedScheduler;

import org.junit.Test;

public class JndiSchedulerResolverTest {

    @Test
    public void schedulersAreBoundOnceAndFoundByAnyResolver() throws Exception {
        JndiSchedulerResolver resolver = new JndiSchedulerResolver();
        Scheduler local = new SchedulerImpl("Local", 50, 5);
        Scheduler distributed = new DistributedScheduler("Distributed", 50, 5);
        // Another test in this JVM may have bound them first; bind never replaces a binding.
        Scheduler localBefore = found(resolver, true);
        Scheduler distributedBefore = found(resolver, false);
        // A null Before value means these binds are the first in this JVM, so they decide what a
        // new resolver finds.
        resolver.setLocalScheduler(local);
        resolver.setDistributedScheduler(distributed);
        // A second local scheduler; the assertion below expects the first binding to stay in
        // place.
        resolver.setLocalScheduler(new SchedulerImpl("Again", 50, 5));

        JndiSchedulerResolver other = new JndiSchedulerResolver();
        // The expected instance is whichever was bound first, here or earlier in the same JVM.
        assertSame(localBefore == null ? local : localBefore, other.getLocalScheduler());
        assertSame(distributedBefore == null ? distributed : distributedBefore, other.getDistributedScheduler());
        assertNotSame(other.getLocalScheduler(), other.getDistributedScheduler());
    }

    /**
     * Turns the SchedulerException raised for an unbound name into null.
     */
    private static Scheduler found(SchedulerResolver resolver, boolean local) {
        try {
            return local ? resolver.getLocalScheduler() : resolver.getDistributedScheduler();
        } catch (SchedulerException unbound) {
            return null;
        }
    }
}
