// Stand-in for the device-management platform's interface of the same name: a task scheduler that is
// bound in JNDI (hence Serializable).
package com.lanrinor.common.scheduler;

import java.io.Serializable;

public interface Scheduler extends Serializable {
}
