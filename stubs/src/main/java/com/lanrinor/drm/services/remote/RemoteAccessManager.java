// Stand-in for the device-management platform's class of the same name: remote-access sessions through
// the project's RemoteSessionMapper; servers and bridges from the settings, interfaces and the servers
// assigned to devices in memory.
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.remote.RemoteBridge;
import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.common.remote.RemoteServerStatus;
import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.sdk.id.IdentifierList;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteAccessManager {
    /** Settings prefixes of the configured servers and bridges: {@code <prefix><n>.host}, n = 1, 2, ... */
    public static final String SERVER_PREFIX = "com.lanrinor.drm.remote.ras.";
    public static final String BRIDGE_PREFIX = "com.lanrinor.drm.remote.abs.";

    private static final Log logger = LogFactory.getLog(RemoteAccessManager.class);
    private static RemoteAccessManager instance;

    private final RemoteSessionMapper mapper = new RemoteSessionMapper();
    private final Map<Identifier, RemoteServer> servers = new LinkedHashMap<Identifier, RemoteServer>();
    private final Map<Identifier, RemoteBridge> bridges = new LinkedHashMap<Identifier, RemoteBridge>();
    private final Map<Identifier, RemoteInterface> interfaces = Collections.synchronizedMap(new LinkedHashMap<Identifier, RemoteInterface>());
    private final Map<Identifier, Set<Identifier>> deviceServers = new ConcurrentHashMap<Identifier, Set<Identifier>>();
    private final Map<Identifier, Map> nameValueMaps = new ConcurrentHashMap<Identifier, Map>();

    private RemoteAccessManager() {
        EConfig config = EConfigFactory.getSingleton();
        for (int n = 1; isPopulated(config.getStringProperty(SERVER_PREFIX + n + ".host", null)); n++) {
            String p = SERVER_PREFIX + n + ".";
            String host = config.getStringProperty(p + "host", null);
            int port = config.getIntegerProperty(p + "port", -1);
            RemoteServer server = new RemoteServer(new Identifier(n),
                    config.getStringProperty(p + "name", host + ":" + port), host,
                    config.getStringProperty(p + "ext-host", host), port, config.getIntegerProperty(p + "ssl-port", port),
                    config.getIntegerProperty(p + "dsc-port", -1), config.getIntegerProperty(p + "ssl-dsc-port", -1),
                    config.getStringProperty(p + "token", null),
                    config.getIntegerProperty(p + "max-sessions", Integer.MAX_VALUE),
                    config.getIntegerProperty(p + "tz-offset", 0), initialStatus(config, p));
            servers.put(server.getId(), server);
        }
        for (int n = 1; isPopulated(config.getStringProperty(BRIDGE_PREFIX + n + ".host", null)); n++) {
            String p = BRIDGE_PREFIX + n + ".";
            String host = config.getStringProperty(p + "host", null);
            int port = config.getIntegerProperty(p + "port", -1);
            RemoteBridge bridge = new RemoteBridge(new Identifier(n),
                    config.getStringProperty(p + "name", host + ":" + port), host,
                    config.getStringProperty(p + "ext-host", host), port, config.getIntegerProperty(p + "ssl-port", port),
                    config.getStringProperty(p + "token", null), config.getIntegerProperty(p + "tz-offset", 0),
                    initialStatus(config, p));
            bridges.put(bridge.getId(), bridge);
        }
        logger.info("Remote-access servers " + servers.values() + ", bridges " + bridges.values());
    }

    /** Not contacted yet: OFFLINE, or DISABLED when {@code <prefix><n>.enabled=false}. */
    private static RemoteServerStatus initialStatus(EConfig config, String prefix) {
        return config.getBooleanProperty(prefix + "enabled", true) ? RemoteServerStatus.OFFLINE : RemoteServerStatus.DISABLED;
    }

    private static boolean isPopulated(String value) {
        return value != null && value.length() > 0;
    }

    public static synchronized RemoteAccessManager getInstance() {
        if (instance == null) {
            instance = new RemoteAccessManager();
        }
        return instance;
    }

    /** One manager serves every context; each database call uses the calling thread's context. */
    public static RemoteAccessManager getInstance(Context context) {
        return getInstance();
    }

    // ---------------------------------------------------------------- sessions (database)

    public RemoteSession insertSession(Device device, Identifier serverId, Identifier interfaceId, Identifier userId,
            Identifier enterpriseId, String serverSession, String description, int userType)
            throws RemoteAccessException {
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(AbstractContext.getContext());
            return mapper.createSession(device, serverId, interfaceId, userId, enterpriseId, serverSession,
                    description, userType, conn);
        } catch (SQLException e) {
            throw new RemoteAccessException("Could not create a remote session on interface " + interfaceId, e);
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }

    public RemoteSession mergeSession(Identifier interfaceId, Identifier mergeSessionId, String description)
            throws RemoteAccessException {
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(AbstractContext.getContext());
            return mapper.mergeSession(interfaceId, mergeSessionId, description, conn);
        } catch (SQLException e) {
            throw new RemoteAccessException("Could not merge interface " + interfaceId + " into " + mergeSessionId, e);
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }

    /** Stores the info; the session then counts as open on its server until it has an end time. */
    void updateInfo(RemoteSessionInfo info) throws RemoteAccessException {
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(AbstractContext.getContext());
            mapper.update(info, conn);
        } catch (SQLException e) {
            throw new RemoteAccessException("Could not store " + info, e);
        } finally {
            JdbcUtils.cleanup(conn);
        }
        RemoteServer server = getServer(info.getServerId());
        if (server != null) {
            server.setSessionActive(info.getSessionId(), info.getEndTime() == null);
        }
    }

    /** The session with this server session id in any enterprise, or null. */
    public RemoteSession getSession(String ssid) {
        return getSession(null, ssid);
    }

    /** The session with this server session id in the enterprise (EMPTY: none; null: any), or null. */
    public RemoteSession getSession(Identifier enterpriseId, String ssid) {
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(AbstractContext.getContext());
            return mapper.readSession(enterpriseId, ssid, conn);
        } catch (SQLException e) {
            logger.debug("No remote session " + ssid + " (" + e.getMessage() + ")");
            return null;
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }

    /** The info of the session with this server session id in any enterprise, or null. */
    public RemoteSessionInfo getRemoteSessionInfo(String ssid) {
        return getRemoteSessionInfo(null, ssid);
    }

    /** The info of the session with this server session id in the enterprise, or null. */
    public RemoteSessionInfo getRemoteSessionInfo(Identifier enterpriseId, String ssid) {
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(AbstractContext.getContext());
            return mapper.readInfo(enterpriseId, ssid, conn);
        } catch (SQLException e) {
            logger.debug("No remote session info for " + ssid + " (" + e.getMessage() + ")");
            return null;
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }

    /** The info of the session with this id, or null for an unknown session. */
    public RemoteSessionInfo getRemoteSessionInfo(Identifier sessionId) {
        if (!Identifier.isPopulated(sessionId)) {
            return null;
        }
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(AbstractContext.getContext());
            return mapper.readInfo(sessionId, conn);
        } catch (SQLException e) {
            logger.debug("No remote session info for session " + sessionId + " (" + e.getMessage() + ")");
            return null;
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }

    Map getNameValueMap(Identifier sessionId) {
        return sessionId == null ? null : nameValueMaps.get(sessionId);
    }

    void setNameValueMap(Identifier sessionId, Map nameValueMap) {
        if (sessionId == null) {
            return;
        }
        if (nameValueMap == null) {
            nameValueMaps.remove(sessionId);
        } else {
            nameValueMaps.put(sessionId, nameValueMap);
        }
    }

    // ---------------------------------------------------------------- servers and bridges (settings)

    public RemoteServer getServer(Identifier id) {
        return id == null ? null : servers.get(id);
    }

    /** The server with this host name (internal or external) or name, or null. */
    public RemoteServer getServer(String host) {
        for (RemoteServer server : servers.values()) {
            if (host.equalsIgnoreCase(server.getHostName()) || host.equalsIgnoreCase(server.getExtHostName())
                    || host.equals(server.getName())) {
                return server;
            }
        }
        return null;
    }

    public RemoteBridge getBridge(Identifier id) {
        return id == null ? null : bridges.get(id);
    }

    public void setServerStatus(Identifier id, RemoteServerStatus status) {
        RemoteServer server = getServer(id);
        if (server != null) {
            server.setStatus(status);
        }
    }

    public void setBridgeStatus(Identifier id, RemoteServerStatus status) {
        RemoteBridge bridge = getBridge(id);
        if (bridge != null) {
            bridge.setStatus(status);
        }
    }

    /** Every server, or only those assigned to the criteria's device. */
    public List<RemoteServer> getServers(AccessServerCriteria criteria) {
        Identifier deviceId = criteria == null ? null : criteria.getDeviceId();
        if (deviceId == null) {
            return new ArrayList<RemoteServer>(servers.values());
        }
        List<RemoteServer> result = new ArrayList<RemoteServer>();
        Set<Identifier> assigned = deviceServers.get(deviceId);
        if (assigned != null) {
            for (Identifier id : assigned) {
                RemoteServer server = getServer(id);
                if (server != null) {
                    result.add(server);
                }
            }
        }
        return result;
    }

    /** Replaces the servers assigned to the device. */
    public void assignRemoteServersToDevice(Identifier deviceId, List<RemoteServer> assigned) {
        Set<Identifier> ids = new LinkedHashSet<Identifier>();
        for (RemoteServer server : assigned) {
            ids.add(server.getId());
        }
        deviceServers.put(deviceId, ids);
    }

    /** Servers with a free session slot, nearest time zone (hundredths of an hour) first. */
    public List getAvailableRemoteServers(int tzOffset) {
        return available(new ArrayList<RemoteServer>(servers.values()), tzOffset);
    }

    /** The device's assigned servers with a free session slot, nearest time zone first. */
    public List getAvailableRemoteServers(int tzOffset, Identifier deviceId) {
        AccessServerCriteria criteria = new AccessServerCriteria();
        criteria.setDeviceId(deviceId);
        return available(getServers(criteria), tzOffset);
    }

    private List available(List<RemoteServer> candidates, final int tzOffset) {
        List<RemoteServer> result = new ArrayList<RemoteServer>();
        for (RemoteServer server : candidates) {
            if (server.getActiveSessions() < server.getMaximumSessions()) {
                result.add(server);
            }
        }
        Collections.sort(result, new Comparator<RemoteServer>() {
            public int compare(RemoteServer a, RemoteServer b) {
                return Math.abs(a.getTimeZoneOffset() - tzOffset) - Math.abs(b.getTimeZoneOffset() - tzOffset);
            }
        });
        return result;
    }

    /** Every bridge, nearest time zone (hundredths of an hour) first. */
    public List getAvailableRemoteBridges(final int tzOffset) {
        List<RemoteBridge> result = new ArrayList<RemoteBridge>(bridges.values());
        Collections.sort(result, new Comparator<RemoteBridge>() {
            public int compare(RemoteBridge a, RemoteBridge b) {
                return Math.abs(a.getTimeZoneOffset() - tzOffset) - Math.abs(b.getTimeZoneOffset() - tzOffset);
            }
        });
        return result;
    }

    // ---------------------------------------------------------------- interfaces (memory)

    /** Plumbing: makes a device's remote interface known (the platform's device registration does this). */
    public RemoteInterface addInterface(RemoteInterface remoteInterface) {
        interfaces.put(remoteInterface.getId(), remoteInterface);
        return remoteInterface;
    }

    public RemoteInterface getInterface(Identifier id) {
        return id == null ? null : interfaces.get(id);
    }

    /** The interfaces of the device, in the order they were added; the flag is not interpreted here. */
    public List getInterfaces(Identifier deviceId, boolean flag) {
        List<RemoteInterface> result = new ArrayList<RemoteInterface>();
        synchronized (interfaces) {
            for (RemoteInterface remoteInterface : interfaces.values()) {
                if (remoteInterface.getDeviceId() != null && remoteInterface.getDeviceId().equals(deviceId)) {
                    result.add(remoteInterface);
                }
            }
        }
        return result;
    }

    /** The interfaces of each device in turn; the flag is not interpreted here. */
    public List getInterfaces(IdentifierList deviceIds, boolean flag) {
        List result = new ArrayList();
        if (deviceIds != null) {
            for (Identifier deviceId : deviceIds) {
                result.addAll(getInterfaces(deviceId, flag));
            }
        }
        return result;
    }
}
