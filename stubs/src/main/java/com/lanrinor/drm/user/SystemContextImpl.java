// Stand-in for the device-management platform's class of the same name: the system context (no user),
// one per data source.
package com.lanrinor.drm.user;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.users.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemContextImpl extends AbstractContext implements SystemContext {

    private static final String NAME = "system";
    private static final Map<String, SystemContextImpl> INSTANCES = new ConcurrentHashMap<String, SystemContextImpl>();
    private static final SystemContextImpl SYSTEM = (SystemContextImpl) getInstance(null, NAME);

    private final String dataSourceName;

    private SystemContextImpl(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    private SystemContextImpl(SystemContextImpl other, int maxRows) {
        super(maxRows);
        this.dataSourceName = other.dataSourceName;
    }

    /** The system context of a data source (null: the default one); the user name plays no part. */
    public static SystemContext getInstance(String dataSourceName, String userName) {
        return INSTANCES.computeIfAbsent(String.valueOf(dataSourceName), key -> new SystemContextImpl(dataSourceName));
    }

    /** The plain system context. */
    public static Context getContext() {
        return SYSTEM;
    }

    public User getUser() {
        return null;
    }

    public Identifier getUserId() {
        return Identifier.EMPTY_IDENTIFIER;
    }

    public String getUserName() {
        return NAME;
    }

    public SystemContext getSystemContext() {
        return this;
    }

    public Context createNewMaxRows(int maxRows) {
        return new SystemContextImpl(this, maxRows);
    }

    public boolean equals(Object other) {
        if (!(other instanceof SystemContextImpl)) {
            return false;
        }
        SystemContextImpl that = (SystemContextImpl) other;
        return String.valueOf(dataSourceName).equals(String.valueOf(that.dataSourceName))
            && getMaxRows() == that.getMaxRows();
    }

    public int hashCode() {
        return String.valueOf(dataSourceName).hashCode() * 31 + getMaxRows();
    }

    public String toString() {
        return "SystemContext[" + (dataSourceName == null ? "default" : dataSourceName) + "]";
    }
}
