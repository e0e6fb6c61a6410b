// Stand-in for the device-management platform's interface of the same name: someone who can hold rights.
package com.lanrinor.drm.security;

import com.lanrinor.common.sdk.id.Identifier;

public interface Principal {

    Identifier getId();

    String getName();
}
