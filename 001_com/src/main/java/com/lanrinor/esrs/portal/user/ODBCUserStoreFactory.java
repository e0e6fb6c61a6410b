/*
 * Gives an abstract user store factory whose store accessors all go through getUserStore, which
 * here logs a warning and returns null until a subclass overrides it. initialize fetches the
 * EConfig singleton and then copies the principal and credentials of the first authenticator that
 * the web server factory loads. Every modifiable and admin accessor ignores its user name,
 * password and context and hands back that one store cast to ODBCUserStore, so an override must
 * return that type.
 */
package com.lanrinor.esrs.portal.user;

import com.lanrinor.common.cache.Cache;
import com.lanrinor.common.cache.IdleTimeoutInvalidator;
import com.lanrinor.common.user.AdminUserStore;
import com.lanrinor.common.user.ModifiableUserStore;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.common.util.ClassUtils;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.common.webserver.Authenticator;
import com.lanrinor.common.webserver.WebServerFactory;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.user.UserStoreFactoryException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ODBCUserStoreFactory extends UserStoreFactory {
    private static Log logger = LogFactory.getLog(ODBCUserStoreFactory.class);

    private static UserStore userStore = null;

    private static final Cache ADMIN_USER_STORES = new Cache(
	    new IdleTimeoutInvalidator());

    private String directoryPrincipal;
    private String directoryCredential;
    private String dataSourceName;

    EConfig econfig = null;

    public void initialize() throws UserStoreFactoryException {
	if (logger.isTraceEnabled()) {
	    logger.trace("Entering initialize(): ");
	}

	econfig = EConfigFactory.getSingleton();

	setODBCSecurity();

	if (logger.isDebugEnabled()) {
	    logger.debug(this);
	}
    }

    @Override
    public UserStore getUserStore() {
	// With this version in place, every accessor below returns null.
	logger.warn("Calling getUserStore() from the ODBCUserStoreFactory -- this should be overridden");
	return null;
    }

    public ModifiableUserStore getModifiableUserStore()
	    throws UserStoreFactoryException {
	// The cast to ODBCUserStore means an override returning any other store type makes this throw
	// ClassCastException.
	return (ODBCUserStore) getUserStore();
    }

    public ModifiableUserStore getModifiableUserStore(String userName,
	    String password) throws UserStoreFactoryException {
	return getModifiableUserStore();
    }

    public AdminUserStore getAdminUserStore() throws UserStoreFactoryException {
	return (ODBCUserStore) getUserStore();
    }

    public AdminUserStore getAdminUserStore(Context context, String userName,
	    String password) throws UserStoreFactoryException {
	return getAdminUserStore();
    }

    public AdminUserStore getAdminUserStore(Context context)
	    throws UserStoreFactoryException {
	return getAdminUserStore();
    }

    /**
     * Nothing is looked up or removed: the result is false whenever checkNull returns normally.
     */
    public boolean removeAdminUserStore(Context context) {
	boolean ret_removed = false;
	ParamUtils.checkNull("context", context);
	return ret_removed;
    }

    @Override
    public String toString() {
	ToStringBuilder sb = new ToStringBuilder(this, ClassUtils.TO_STRING_STYLE);
	// Only the data source name is included, so the principal and credential stay out of the debug
	// log written by initialize.
	sb.append("ODBC Data Source Name: ", dataSourceName);
	return sb.toString();
    }

    private void setODBCSecurity() {
	if (logger.isTraceEnabled()) {
	    logger.trace("Entering setODBCSecurity(): ");
	}
	try {
	    WebServerFactory factory = WebServerFactory.getSingleton();
	    List authenticators = new ArrayList();
	    factory.loadAuthenticators(authenticators);
	    // Only the first authenticator is used; an empty list makes get(0) throw, the catch logs
	    // it, and principal and credential keep their earlier values, null on a first call.
	    Authenticator authenticator = (Authenticator) authenticators.get(0);
	    directoryPrincipal = authenticator.getPrincipal();
	    directoryCredential = authenticator.getCredentials();
	} catch (Exception e) {
	    logger.error("Error getting security for setODBCSecurity");
	}
	if (logger.isDebugEnabled()) {
	    // The credential is logged only as a mask, never as its value.
	    logger.debug("setODBCSecurity() => " + directoryPrincipal + ", "
		    + "****");
	}
	if (logger.isTraceEnabled()) {
	    logger.trace("Exiting setODBCSecurity()");
	}
    }    
}
