// Stand-in for the device-management platform's interface of the same name: the principal and
// credentials the web server uses to reach a directory or data source.
package com.lanrinor.common.webserver;

public interface Authenticator {

    String getPrincipal();

    String getCredentials();
}
