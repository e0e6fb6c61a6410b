// Stand-in for the device-management platform's class of the same name: facts about the web server the
// platform runs in (Jetty): its JNDI provider and its configured authenticators (none here).
package com.lanrinor.common.webserver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;

public class WebServerFactory {

    private static final WebServerFactory SINGLETON = new WebServerFactory();

    /** The authenticators the web server is configured with; this stand-in configures none. */
    private final List<Authenticator> authenticators = new ArrayList<Authenticator>();

    public static WebServerFactory getSingleton() {
        return SINGLETON;
    }

    /** Points an InitialContext environment at Jetty's JNDI. */
    public void addJNDIProperties(Hashtable properties) {
        properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
        properties.put(Context.URL_PKG_PREFIXES, "org.eclipse.jetty.jndi");
    }

    /** Adds the web server's authenticators to the list. */
    public void loadAuthenticators(List list) {
        list.addAll(authenticators);
    }
}
