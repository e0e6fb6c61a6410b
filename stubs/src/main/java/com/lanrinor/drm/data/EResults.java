// Stand-in for the device-management platform's class of the same name: the outcome of a service call,
// a success flag plus the object it produced.
package com.lanrinor.drm.data;

public class EResults {
    private final boolean successful;
    private final Object object;

    public EResults(boolean successful, Object object) {
        this.successful = successful;
        this.object = object;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Object getObject() {
        return object;
    }
}
