/*
 * Wraps a RemoteSession and adds a DSC port and a secure flag. The session getters ask the wrapped
 * session on every call, so they reflect its current state, while the port and flag stay as set at
 * construction.
 */
package com.lanrinor.esrs.sdk;

import com.lanrinor.drm.sdk.remote.RemoteSession;

public class DecoratedRemoteSession {

	private RemoteSession session;
	private int dscPort;
	private boolean secure;
	
	private DecoratedRemoteSession() {
	}
	
	public DecoratedRemoteSession(RemoteSession session, int dscPort, boolean secure) {
		this.session = session;
		this.dscPort = dscPort;
		this.secure = secure;
	}
	
	/**
	 * Every forwarding getter dereferences session, so a null session given to the public
	 * constructor fails here with a NullPointerException rather than at construction.
	 */
	public String getIP() {
		return this.session.getIP();
	}
	
	public String getSessionId() {
		return this.session.getSessionId();
	}
	
	public String getUrl() {
		return this.session.getUrl();
	}
	
	public int getStatus() {
		return this.session.getStatus();
	}
	
	public boolean isMultiUser() {
		return this.session.isMultiUser();
	}
	
	public boolean isValid() {
		return this.session.isValid();
	}
	
	public int getDscPort() {
		return dscPort;
	}
	
	public boolean isSecure() {
		return secure;
	}
}
