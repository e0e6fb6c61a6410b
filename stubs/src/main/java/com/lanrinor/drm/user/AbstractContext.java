// Stand-in for the device-management platform's class of the same name: base of contexts; holds the
// current thread's context (the system context where none was set).
package com.lanrinor.drm.user;

import com.lanrinor.drm.config.EConfigFactory;

import java.io.Serializable;

public abstract class AbstractContext implements Context, Serializable {

    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<Context>();

    private final int maxRows;

    protected AbstractContext(int maxRows) {
        this.maxRows = maxRows;
    }

    protected AbstractContext() {
        this(EConfigFactory.getSingleton().getIntegerProperty("com.lanrinor.drm.search.defaultMaxResults", 1000));
    }

    /** The context set for this thread, else the system context. */
    public static Context getContext() {
        Context context = CURRENT.get();
        return context != null ? context : SystemContextImpl.getContext();
    }

    /** Sets this thread's context; null goes back to the system context. */
    public static void setContext(Context context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public int getMaxRows() {
        return maxRows;
    }

    public String getRequestURI() {
        return null;
    }
}
