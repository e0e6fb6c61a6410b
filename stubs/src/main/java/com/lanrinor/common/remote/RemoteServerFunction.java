// Stand-in for the device-management platform's class of the same name: what a remote interface is
// for, found by the ordinal an interface stores.
package com.lanrinor.common.remote;

public final class RemoteServerFunction {
    public static final RemoteServerFunction APPLICATION = new RemoteServerFunction(0, "application");

    private static final RemoteServerFunction[] VALUES = { APPLICATION };

    private final int ordinal;
    private final String name;

    private RemoteServerFunction(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    /** The function with this ordinal, or null when there is none. */
    public static RemoteServerFunction findByOrdinal(int ordinal) {
        for (RemoteServerFunction function : VALUES) {
            if (function.ordinal == ordinal) {
                return function;
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
