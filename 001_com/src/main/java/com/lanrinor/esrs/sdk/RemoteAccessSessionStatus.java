/*
 * Enumeration of remote-access session states written as a class: each public static instance
 * pairs a text name with a numeric ordinal, and VALUES lists them for lookup by ordinal. Instances
 * also hold settable per-session fields (description, IP address, session id, status, url) beside
 * the fixed name and ordinal. readResolve maps a deserialized object back to the shared instance
 * with the same ordinal.
 */
package com.lanrinor.esrs.sdk;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RemoteAccessSessionStatus {
	/**
	 * Ordinals fall into three bands with gaps between them: 1-2 are waiting states, 1000-1004 are
	 * outcomes of a session, and 2000-2009 are failures. Because of the gaps, an ordinal is not an
	 * index into VALUES.
	 */
	public static RemoteAccessSessionStatus WAITING_FOR_DEVICE = new RemoteAccessSessionStatus("waiting-for-device",
			1);

	public static RemoteAccessSessionStatus WAITING_FOR_AUTHORIZATION = new RemoteAccessSessionStatus(
			"waiting-for-authorization", 2);

	public static RemoteAccessSessionStatus ERROR = new RemoteAccessSessionStatus("error",
			1000);

	public static RemoteAccessSessionStatus DENIED = new RemoteAccessSessionStatus("denied",
			1001);

	public static RemoteAccessSessionStatus READY = new RemoteAccessSessionStatus("ready",
			1002);

	public static RemoteAccessSessionStatus STOPPED = new RemoteAccessSessionStatus("stopped",
			1003);

	public static RemoteAccessSessionStatus STOP_PENDING = new RemoteAccessSessionStatus("stop-pending",
			1004);

	public static RemoteAccessSessionStatus INVALID_SESSION = new RemoteAccessSessionStatus("invalid-session",
			2000);

	public static RemoteAccessSessionStatus REMOTE_SERVER_NOT_AVAILABLE = new RemoteAccessSessionStatus(
			"remote-server-not-available", 2001);

	public static RemoteAccessSessionStatus REMOTE_BRIDGE_NOT_AVAILABLE = new RemoteAccessSessionStatus(
			"remote-bridge-not-available", 2002);

	public static RemoteAccessSessionStatus REMOTE_DEVICE_INVALID = new RemoteAccessSessionStatus("remote-device-invalid",
			2003);

	public static RemoteAccessSessionStatus REMOTE_INTERFACE_INVALID = new RemoteAccessSessionStatus(
			"remote-interface-invalid", 2004);

	public static RemoteAccessSessionStatus GENERIC_ERROR = new RemoteAccessSessionStatus("generic-error",
			2005);

	public static RemoteAccessSessionStatus COULD_NOT_CREATE_MERGE_SESSION = new RemoteAccessSessionStatus(
			"could-not-create-merge-session", 2006);

	public static RemoteAccessSessionStatus PRIMARY_SESSION_STOPPED = new RemoteAccessSessionStatus(
			"primary-session-stopped", 2007);

	public static RemoteAccessSessionStatus SESSION_ID_NOT_PRIMARY = new RemoteAccessSessionStatus(
			"session-id-not-primary", 2008);

	public static RemoteAccessSessionStatus SESSION_TIMEOUT_PRIOR_TO_START = new RemoteAccessSessionStatus(
			"session-timeout-prior-to-start", 2009);

	
	/**
	 * The name for this item
	 */
	private final transient String name;

	public String getName() {
		return name;
	}

	/**
	 * The ordinal for this item
	 */
	private final int ordinal;

	public int getOrdinal() {
		return ordinal;
	}

	/**
	 * Get the set of all ordinals
	 */
	static public Collection getAllOrdinals() {
		// Builds a new mutable list of boxed ordinals in VALUES order, for example 1, 2, 1000, ...
		// 2009. Changing the returned list leaves VALUES untouched.
		Collection ordinals = new ArrayList();
		for (Iterator i = VALUES.iterator(); i.hasNext();) {
			RemoteAccessSessionStatus value = (RemoteAccessSessionStatus) i.next();
			ordinals.add(new Integer(value.getOrdinal()));
		}
		return ordinals;
	}

	/**
	 * Retrieve an object from its ordinal
	 */
	static public RemoteAccessSessionStatus findByOrdinal(int ordinal) {
		// Linear scan, because ordinals are sparse. For example, 1002 returns READY, while 3
		// matches no constant and the method falls through to null.
		for (Iterator i = VALUES.iterator(); i.hasNext();) {
			RemoteAccessSessionStatus value = (RemoteAccessSessionStatus) i.next();
			if (value.getOrdinal() == ordinal) {
				return value;
			}
		}
		return null;
	}

	public String toString() {
		// Gives the name, for example "ready" for READY, not the ordinal or any of the per-session
		// fields.
		return name;
	}

	/**
	 * Handle deserialization
	 */
	Object readResolve() throws ObjectStreamException {
		// Returns the shared constant instead of the deserialized object, so per-session fields
		// set on that object are not carried into the result. An ordinal that matches no constant
		// resolves to null.
		return findByOrdinal(ordinal);
	}

	/**
	 * Only the constants above name a state; a new state needs a new constant and an entry in
	 * PRIVATE_VALUES. The package makes copies of them to carry one session's status.
	 */
	RemoteAccessSessionStatus(String name, int ordinal) {
		// Only name and ordinal are fixed here. Every other field starts as null or 0 until a
		// setter is called.
		this.name = name;
		this.ordinal = ordinal;
	}

	/**
	 * The description for this item
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private String ipAddress;
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	private String sessionId;
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * This int is independent of ordinal, and nothing in this class keeps the two consistent.
	 */
	private int status;
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private String url;
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Static fields initialize in textual order, so this array must stay below every constant.
	 * Placed above them, it would capture nulls, and VALUES, findByOrdinal and getAllOrdinals
	 * would see null entries.
	 */
	private static final RemoteAccessSessionStatus[] PRIVATE_VALUES = { WAITING_FOR_DEVICE, WAITING_FOR_AUTHORIZATION,
			ERROR, DENIED, READY, STOPPED, STOP_PENDING, INVALID_SESSION, REMOTE_SERVER_NOT_AVAILABLE,
			REMOTE_BRIDGE_NOT_AVAILABLE, REMOTE_DEVICE_INVALID, REMOTE_INTERFACE_INVALID, GENERIC_ERROR, COULD_NOT_CREATE_MERGE_SESSION,
			PRIMARY_SESSION_STOPPED, SESSION_ID_NOT_PRIMARY, SESSION_TIMEOUT_PRIOR_TO_START };

	/**
	 * The list of all enumerated values
	 */
	static final public List VALUES = Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));
}
