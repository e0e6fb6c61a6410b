// Stand-in for the device-management platform's class of the same name: a package version number;
// versions with the same number are equal.
package com.lanrinor.drm.sdk.scm;

import com.lanrinor.drm.sdk.Context;

public class Version {
    private final int number;

    public Version(Context context, int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public boolean equals(Object other) {
        return other instanceof Version && ((Version) other).number == number;
    }

    public int hashCode() {
        return number;
    }

    public String toString() {
        return String.valueOf(number);
    }
}
