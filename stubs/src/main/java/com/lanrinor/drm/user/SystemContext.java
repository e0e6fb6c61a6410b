// Stand-in for the device-management platform's interface of the same name: a context that acts as the
// system itself, with no user.
package com.lanrinor.drm.user;

public interface SystemContext extends Context {
}
