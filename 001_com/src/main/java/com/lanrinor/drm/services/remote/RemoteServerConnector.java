/*
 * Drives the life cycle of remote-access sessions. It records a session through
 * RemoteAccessManager, picks a remote server to host it, can add a bridge, and later stops both.
 * Creating or merging a session queues a SOAP update message for the target device, registers it
 * with RemoteSessionStatusListener, flags the device in DevconCache and writes an audit entry.
 * Server and bridge choice walk the manager's available lists, ordered by a time-zone offset. Each
 * candidate is contacted over HTTP until one replies success, and failed or idle ones are marked
 * OFFLINE. One lazily built instance holds configuration flags read once at construction, while
 * per-session state lives in RemoteSessionInfo objects saved with updateInfo.
 */
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.remote.RemoteBridge;
import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.common.remote.RemoteServerFunction;
import com.lanrinor.common.remote.RemoteServerStatus;
import com.lanrinor.common.remote.RemoteSession;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.remote.ServletUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.drm.audit.Auditor;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.devcon.cache.DevconCache;
import com.lanrinor.drm.sdk.agent.status.StatusType;
import com.lanrinor.drm.services.device.Device;
import com.lanrinor.drm.services.device.DeviceManager;
import com.lanrinor.drm.services.mru.MruManager;
import com.lanrinor.drm.services.update.UpdateManager;
import com.lanrinor.drm.services.update.UpdateResult;
import com.lanrinor.drm.services.users.User;
import com.lanrinor.drm.services.users.UserManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Process-wide singleton. Its methods read only the flags set in the constructor and the static
 * settings, so one instance serves every caller.
 */
public final class RemoteServerConnector {
	
    /**
     * Selects the SSL form of server addresses for start and stop calls. startRemoteServerServlet
     * also retries once with the opposite value when the first reply is empty.
     */
    private boolean useRASSSL = false;
    /**
     * SSL choice for bridge addresses. Unlike server starts, bridge calls make no retry with the
     * opposite setting.
     */
    private boolean useABSSSL = false;
    /**
     * Host of a server to use for every session. The empty default makes findRemoteServer skip it
     * and run the normal lookup.
     */
    private String exclusiveHost = null;
    private RemoteAccessManager ram = null;
    /**
     * When true, server start and stop go through the web-service methods instead of the servlet
     * calls. The config default is true.
     */
    private boolean useRASWebServices = false;
    /**
     * Same switch for bridge start and stop. The config default is also true.
     */
    private boolean useABSWebServices = false;
    private static RemoteServerConnector connector = null;
    private static EConfig eConfig = EConfigFactory.getSingleton();
    private static final Auditor auditor = Auditor.getAuditor(RemoteServerConnector.class);
    /**
     * Agents whose connector version is at least this value (default 384) get the direct-protocol
     * flag in their session messages. It is read once when the class loads.
     */
    private static int DIRECT_PROTOCOL_MIN_VERSION = eConfig.getIntegerProperty("com.lanrinor.drm.remote.server.direct-connect-for-agent-versions-from", 384);
    /**
     * Minutes from config converted to milliseconds, e.g. 5 becomes 300000. The default of 0 turns
     * off the bridge inactivity check in findRemoteBridgeIP.
     */
    private static long ABS_INACTIVITY_TIMEOUT = eConfig.getIntegerProperty("com.lanrinor.drm.remote.abs.inactivity-period", 0) * 60 * 1000; // mins to millis
    /**
     * Same conversion for servers. When positive, remoteServerLookup marks a server OFFLINE,
     * without contacting it, if its last contact is older than this.
     */
    private static long RAS_INACTIVITY_TIMEOUT = eConfig.getIntegerProperty("com.lanrinor.drm.remote.gas.inactivity-period", 0) * 60 * 1000; // mins to millis
    private static Log logger = LogFactory.getLog(RemoteServerConnector.class);
    
    /**
     * Synchronized so concurrent first calls build only one instance. Later calls return the
     * cached one.
     */
    public static synchronized RemoteServerConnector getInstance() {
        if (connector == null) {
            connector = new RemoteServerConnector();
        }
        return connector;
    }
    
    /**
     * Reads the four transport flags and the exclusive host once, so changes to these properties
     * after the first getInstance call are not seen.
     */
    private RemoteServerConnector() {
        EConfig eConfig = EConfigFactory.getSingleton();
        this.ram = RemoteAccessManager.getInstance();
        useRASWebServices = eConfig.getBooleanProperty("com.lanrinor.drm.remote.ras.webservices", true);
        useRASSSL = eConfig.getBooleanProperty("com.lanrinor.drm.remote.ras.use-ssl", false);
        useABSWebServices = eConfig.getBooleanProperty("com.lanrinor.drm.remote.abs.webservices", true);
        useABSSSL = eConfig.getBooleanProperty("com.lanrinor.drm.remote.abs.use-ssl", false);
        exclusiveHost = eConfig.getStringProperty("com.lanrinor.drm.remote.server.exclusiveHost", "");
    }

    /**
     * 
     * @param interfaceId - Interface Id for this session
     * @param userId -
     * @param device -
     * @param description -
     * @return RemoteSession with server and token set if succesful, null if not
     */
    public RemoteSession createRemoteSession(Identifier interfaceId, Identifier userId,
            Device device, String description, int userType, Map nameValueMap, boolean useUserTZ) {
    	// Short form that asks for an internal address and supplies no agent credentials.
    	return createRemoteSession(interfaceId, userId, device, description, userType, nameValueMap, useUserTZ, true);
    }
    
    public RemoteSession createRemoteSession(Identifier interfaceId, Identifier userId,
            Device device, String description, int userType, Map nameValueMap, boolean useUserTZ, boolean internal) 
    {
    	// Passes null for all three agent credential values, which are then set as null on the
    	// message.
    	return createRemoteSession(interfaceId, userId, device, description, userType, nameValueMap, useUserTZ, internal, null, null, null);
    }
    
    /**
     * Returns null when the session cannot be inserted or no server accepts it; in the second case
     * the stored session is first ended with code 7. Only RemoteAccessException is caught here, so
     * other runtime exceptions reach the caller.
     */
    public RemoteSession createRemoteSession(
    		Identifier interfaceId, 
    		Identifier userId,
            Device device, 
            String description, 
            int userType, 
            @SuppressWarnings("rawtypes") Map nameValueMap, 
            boolean useUserTZ, 
            boolean internal,
            String agentAuthContext,
            String agentAuthUsername,
            String agentAuthPassword) {

        RemoteServer server = null;
        RemoteSession session = null;

        if (logger.isDebugEnabled()) {
            logger.debug("createRemoteSession("
                    + interfaceId + "," + userId + "," + device + "," + description
                    + "," + userType + ");");
        }
        
        // Read on every call, unlike the constructor flags. When true it overrides both useUserTZ
        // and the device's own zone.
        boolean forceUsageOfTheUsersTZ = EConfigFactory.getSingleton().getBooleanProperty("com.lanrinor.drm.remote.server.use-user-timezone", false);
        
        try {
        	
            // Pick the time zone whose offset orders the candidate servers
            TimeZone tz = null; 
            // Order of choice: the forced config gives the user zone; otherwise useUserTZ gives
            // the user zone; otherwise the device's exact zone is used, falling back to the user
            // zone when the device has none.
            if (!forceUsageOfTheUsersTZ) 
            {
	        	if (useUserTZ) 
	        	{
	        		tz = getUserTimeZone();
	        	} else {
	        		tz = device.getExactTimeZone();
	            	if (tz == null) {
	            		tz = getUserTimeZone();
	            	}
	        	}
            } else {
            	tz = getUserTimeZone();
            }
            
            // Offset at the current instant, so daylight saving is included. For example, a zone
            // one hour ahead gives 3600000 ms.
            int tzOffset = tz.getOffset(new Date().getTime());
            // Integer division truncates: 3600000 becomes 100 and -12600000 becomes -350. This
            // scaled value is what the manager uses to order candidate servers.
            tzOffset = tzOffset / 36000;
            logger.debug("device TZ_OFFSET = "+tzOffset);

            
            // Creates the stored session before any server is contacted, so the start request can
            // send its server session id.
            session = ram.insertSession(device, Identifier.EMPTY_IDENTIFIER,interfaceId, userId, Identifier.EMPTY_IDENTIFIER, null, description, userType);
            if (logger.isDebugEnabled()) {
                logger.debug("insertSession() returned session: "+session);
            }
            RemoteSessionInfo info = null;
            if (session != null) 
            {            	
                // Attaches the caller's name-value pairs to the session info, so the next
                // updateInfo saves them with it.
                info = session.getSessionInfo();
                // put the name value pairs in the session object
                info.setNameValueMap(nameValueMap);
                // The session is passed along so the start request can carry its server session
                // id, user and interface details.
                server = findRemoteServer(tzOffset, userId, device.getId(), session, internal);
                if (logger.isDebugEnabled()) {
                	logger.debug("findRemoteServer() returned session: "+server);
                }
            }
            // server stays null when insertSession returned null, so the failure branch handles
            // both cases; info is null only in the first.
            if (server != null) 
            {
                // Set before the message is built from the info, so the message carries the chosen
                // server.
                info.setServerId(server.getId());
                Context context = AbstractContext.getContext();
                
                // The empty string fills the slot where mergeRemoteSession passes the target's
                // server session id. isDirectProtocol decides from the device's connector version.
                RemoteSessionMessage message = RemoteSessionMessage.createRemoteSessionMessage(info, description, "",internal, isDirectProtocol(device));
                message.setAgentAuthContext(agentAuthContext);
                message.setAgentAuthUsername(agentAuthUsername);
                message.setAgentAuthPassword(agentAuthPassword);
                
                UpdateManager updateManager = UpdateManager.getInstance(context);
                // Queues the message as a SOAP update for the device. The returned ids tie the
                // update back to this session.
                UpdateResult updateResult = updateManager.insertMessage(message, device, StatusType.SOAP);

                Identifier soapUpdateId = updateResult.getSoapUpdateId();
                // Saved at once, so later reads of the info, such as the bridge start that sends
                // the soap id, see the update id.
                info.setSoapId(soapUpdateId);
                info.updateInfo();

                Identifier soapUpdateDeviceId = updateResult.getSoapUpdateDeviceId(device.getId());
                // Maps the device's update id to this session id in RemoteSessionStatusListener,
                // the same step mergeRemoteSession takes.
                RemoteSessionStatusListener.addMergedSession(soapUpdateDeviceId, info.getSessionId());

                DevconCache.getInstance().setHasUpdate(device.getId(), AbstractContext.getContext());



                // "?" stays in the audit entry when the user lookup fails. The failure is logged
                // and does not stop session creation.
                String userName = "?";
                try {
                    User user = UserManager.getInstance(AbstractContext.getContext()).getUser(userId);
                    userName = user.getName();
                } catch (Exception ex) {
                    logger.error("createRemoteSession: ERROR: Unable to get user for ID '"+userId+"'", ex);
                }

                // The interface's function ordinal picks the audit function. Creation uses action
                // code 0, while terminateRemoteSession uses 1 and mergeRemoteSession uses 8.
                RemoteServerFunction remoteServerFunction = RemoteServerFunction.findByOrdinal(info.getRemoteInterface().getFunctionId());
                RemoteSessionAuditMessage auditMessage = RemoteSessionAuditMessage.createMessage(userId, info.getRemoteInterface().getDeviceId(), userName, 0, remoteServerFunction, session, " ");
                auditor.audit(auditMessage, context);
                
            } else {
                // Ends the stored session with code 7 so it does not stay open without a server,
                // then drops it from the return value.
                logger.error("Could not find remote server for session: "+session);
                if (info != null) {
                    info.sessionEnded(7, false);
                }
                session = null;                    
            }
            // Final save. On success this writes the info again after both the server id and the
            // soap id were set.
            if (info != null) {
               info.updateInfo();
            }
        } catch (RemoteAccessException rae) {
            logger.error("createRemoteSession("
                  + interfaceId + "," + userId + "," + device + "," + description
                  + "," + userType + ")", rae);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("createRemoteSession() => " + session);
        }
        return session;
    }
    
    /**
     * For example, with the default threshold of 384, a connector string "384" gives true and
     * "383" gives false.
     */
    private boolean isDirectProtocol(Device device){
    	// A missing or non-numeric connector string parses as 0, so such devices get the direct
    	// protocol only if DIRECT_PROTOCOL_MIN_VERSION is 0 or below.
    	if (getConnectorVersion(device) < DIRECT_PROTOCOL_MIN_VERSION)
    		return false;
    	
    	return true;
    }
    
    /**
     * Any parse failure, including a null connector string or one with spaces such as " 384",
     * yields 0 rather than an exception.
     */
    private int getConnectorVersion(Device device) {
    	int result = 0;
    	
    	String version = device.getConnector();
    	try{
    		result = Integer.parseInt(version);
    	}catch(Exception ex){
    		result = 0;
    	}
    	return result;
    }
    /**
     * Uses the first entry of the current user's timezone MRU list. With no user, no user id or an
     * empty list it returns the JVM default zone. An unrecognized ID makes TimeZone.getTimeZone
     * return GMT.
     */
    private TimeZone getUserTimeZone() {
    
        Context context = AbstractContext.getContext();
        if (context.getUser()!=null&&context.getUser().getId()!=null)
        {
	        String clientTZ = null;
	        List list = MruManager.getInstance(AbstractContext.getContext()).getMruList("MruKey.TIMEZONE").getList();
	        if (list!=null&&list.size()>0)
	        {
		        clientTZ = (String)list.get(0);
		
		        return TimeZone.getTimeZone(clientTZ);
	        } else {
	        	return TimeZone.getDefault();
	        }
        } else {
	        return TimeZone.getDefault(); 
        }
    }
    
    
    /**
     * Takes a synchronized RemoteSession entity
     * and tries to find a RemoteServer to service it.
     *
     * @param session -
     * @return RemoteServer if successful, null if not
     */
    public RemoteServer findRemoteServer(int tzOffset, Identifier userId, Identifier deviceId, RemoteSession session, boolean internal) {
        // Any exception in either path is logged and turns into null, the same value callers get
        // for "no server".
        RemoteServer server = null;
        try {
            // With an exclusive host configured, that server is marked ONLINE and used without
            // being contacted. Only when its status is DISABLED, compared ignoring case, does the
            // normal lookup run instead.
            if (ParamUtils.isPopulated(exclusiveHost)) {
                server = ram.getServer(exclusiveHost);
                if (server.getStatus().getName().equalsIgnoreCase(RemoteServerStatus.DISABLED.getName())) {
                    server = remoteServerLookup(tzOffset, userId, deviceId, session, internal);
                } else {
                    ram.setServerStatus(server.getId(), RemoteServerStatus.ONLINE);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("findRemoteServer() exclusiveHost = "
                            + exclusiveHost + " => " + server);
                }
            } else {
                server = remoteServerLookup(tzOffset, userId, deviceId, session, internal);
            }
        } catch (Exception ex) {
            server = null;
            logger.error("Error in findRemoteServer("+tzOffset+","+session+")", ex);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("findRemoteServer("+tzOffset+","+session+") => " + server);
        }
        return server;
    }
    
    /**
     * Picks the first candidate, in the manager's tzOffset order, that accepts a start request,
     * and marks it ONLINE. Each rejected candidate gets its own audit entry with code 47 and its
     * name. If none accepts, a code 48 entry is written and null is returned.
     */
    private RemoteServer remoteServerLookup(int tzOffset, Identifier userId, Identifier deviceId, RemoteSession session, boolean internal) {
        RemoteServer server = null;
        try {
        	List servers = null;
		    boolean found = false;
		    String auditMsg = null;
		    long now = new Date().getTime();
            RemoteSessionAuditMessage auditMessage = null; 		    
            // The device-specific server list is checked only when deviceId is populated. If it
            // holds any server, the candidates are the available servers for that device;
            // otherwise they are all available servers.
            if (Identifier.isPopulated(deviceId)) {
            	AccessServerCriteria accessServerCriteria = new AccessServerCriteria() ;
            	accessServerCriteria.setDeviceId(deviceId) ;
            	servers = ram.getServers(accessServerCriteria) ;
            }
            if (servers == null || servers.isEmpty()) {	            	
              servers = ram.getAvailableRemoteServers(tzOffset);
              logger.debug("get all available servers orderd by tzOffset = "+tzOffset);
            } else {
              servers = ram.getAvailableRemoteServers(tzOffset, deviceId);
              logger.debug("get all available servers for deviceId = "+deviceId+" orderd by tzOffset = "+tzOffset);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("remoteServerLookup() => " + servers);
            }
		    
		    // The loop stops as soon as found is set, leaving server on the accepted candidate.
		    for (Iterator iterator=servers.iterator(); iterator.hasNext() && !found;) 
		    {
		        server = (RemoteServer) iterator.next();
		        // auditMsg works as a skip flag for the current candidate: DISABLED or timed-out
		        // servers are not contacted. It is reset to null after each failed candidate's
		        // audit, so the next candidate starts clean.
		        if (server.getStatus().getName().equalsIgnoreCase(RemoteServerStatus.DISABLED.getName())) {
                    auditMsg = RemoteServerStatus.DISABLED.getName();
		        }
		        
		        if (auditMsg == null) {
                    // For example, with a 10-minute timeout (600000 ms), a server last heard from
                    // 11 minutes ago fails this check and is set OFFLINE without being contacted.
                    if (RAS_INACTIVITY_TIMEOUT > 0 && server.getLastContact().getTime() + RAS_INACTIVITY_TIMEOUT < now) {
                        ram.setServerStatus(server.getId(), RemoteServerStatus.OFFLINE);
                        logger.warn("Setting GAS server '"+server.getName()+"' offline ! Inactivity period has expired !");
                        auditMsg = RemoteServerStatus.OFFLINE.getName();
                    }
		        
                    if (auditMsg == null) {
                        logger.debug("Trying an internal address");
                        // Passes the caller's internal flag first and then its opposite to
                        // startRemoteServer. Only a populated reply equal to "success", ignoring
                        // case, counts.
                        String response = startRemoteServer(server, session, internal);
                        if (ParamUtils.isPopulated(response) && response.equalsIgnoreCase("success")) {
                            found = true;
                        } else {
                            logger.debug("Trying an external address");
                            response = startRemoteServer(server, session, !internal);
                            if (ParamUtils.isPopulated(response) && response.equalsIgnoreCase("success")) {
                                found = true;
                            }
                        }
                    }
                    
                    // A server that rejected both attempts, or a timed-out one, is marked OFFLINE
                    // here. Disabled servers bypass this block and keep their status.
                    if (!found) {
                        auditMsg = RemoteServerStatus.OFFLINE.getName();
                        ram.setServerStatus(server.getId(), RemoteServerStatus.OFFLINE);
                    }
                }
                
                if (!found) {
                    auditMessage = RemoteSessionAuditMessage.createGenericMessage(userId, deviceId, session.getSessionInfo(), 47, server.getName());
                    auditor.audit(auditMessage, AbstractContext.getContext());
                    auditMsg = null;
                }
                
            }
		    
		    // After a full pass with no acceptance, server still holds the last candidate, so it
		    // is cleared here before the code 48 audit.
		    if (!found) {
		        server = null;
                logger.debug("remoteServerLookup did not find any available Global Access Servers");
                auditMessage = RemoteSessionAuditMessage.createGenericMessage(userId, deviceId, session.getSessionInfo(), 48, "");
                auditor.audit(auditMessage, AbstractContext.getContext());
		    } else if (server != null) {
                ram.setServerStatus(server.getId(), RemoteServerStatus.ONLINE);
            }
        } catch (Exception ex) {
            server = null;
            logger.error("Error in remoteServerLookup("+tzOffset+","+session+")", ex);
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("remoteServerLookup("+tzOffset+","+session+") => " + server);
        }
        return server;
    }

    /**
     * Takes a RemoteSession that already has a RemoteServer
     * and tries to find an AppBridge Server to service it.
     *
     * @param session -
     * @return IP of the bridge if successful, empty string if not
     */
    public String findRemoteBridgeIP(int tzOffset, boolean secure, String clientIP, RemoteSession session) {
    	
        // Returns "" when no bridge accepts or on any exception, which is logged. The caller gets
        // no other sign of failure.
        String ip = "" ;
        try {
        	
    	    boolean found = false;
    	    RemoteBridge bridge = null;
    	    long now = new Date().getTime();
    	    
            RemoteSessionInfo info = session.getSessionInfo();
            // The session must already carry a server id. That server's path, chosen by the secure
            // flag, is sent to the bridge as its host.
            RemoteServer server = ram.getServer(info.getServerId());
            String hostAddress = server.getServerPath(secure, true);
            List servers = ram.getAvailableRemoteBridges(tzOffset);
            for (Iterator iterator=servers.iterator(); iterator.hasNext() && !found;) {
                bridge = (RemoteBridge)iterator.next();
                // Disabled bridges are skipped with no status change, while timed-out ones are set
                // OFFLINE and skipped without being contacted.
                if (bridge.getStatus().getName().equalsIgnoreCase(RemoteServerStatus.DISABLED.getName())) {
                    continue;
                }
                
                // For example, with a 5-minute timeout (300000 ms), a bridge whose last contact
                // was 6 minutes ago fails this check.
                if (ABS_INACTIVITY_TIMEOUT > 0 && bridge.getLastContact().getTime() + ABS_INACTIVITY_TIMEOUT < now) {
                    ram.setBridgeStatus(bridge.getId(), RemoteServerStatus.OFFLINE);
                    logger.warn("Setting ABS server '"+bridge.getName()+"' offline ! Inactivity period has expired !");
                    continue;
                }
                
                String response = startRemoteBridge(bridge, secure, clientIP, hostAddress, session);
                if (ParamUtils.isPopulated(response)&&response.startsWith ("success")) 
                {
                	ip= response.substring("success".length()+1);
                    // The bridge id and address are saved on the session info, which is where
                    // terminateRemoteSession reads the bridge id to stop it.
                    info.setBridgeId(bridge.getId());
                    info.setAPBIP(ip);
                    info.updateInfo();
                    if (logger.isDebugEnabled()) {
                        logger.debug("found bridge: "+bridge+" with IP " + ip);
                    }
                    found = true;
                }
            }
            if (!found) {
                server = null;
                logger.warn("findRemoteBridge did not find an available AppBridge Server");
            }
        } catch (Exception ex) {
            logger.error("Error in findRemoteBridgeIP("+tzOffset+","+session+")", ex);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("findRemoteServerIP("+tzOffset+") => " + ip);
        }
        return ip;
    }
    
    /** 
    * Closes the remote session
    * @param ssid remote session id
    */
    public boolean terminateRemoteSession(String ssid) {
    	// Looks the session up under the empty enterprise identifier.
    	return terminateRemoteSession(Identifier.EMPTY_IDENTIFIER, ssid);
    }
    
    /** 
     * Closes the remote session
     * @param ssid remote session id
     */
    public boolean terminateRemoteSession(Identifier enterpriseId, String ssid) {
    	// Returns true only when this call ends the session. A blank ssid, an unknown session, one
    	// that already has an end time, or an exception all give false.
    	boolean terminated = false ;
        if (logger.isDebugEnabled()) {
            logger.debug("terminateRemoteSession("+enterpriseId+","+ssid+")");
        }
        if (!ParamUtils.isPopulated(ssid)) {
            logger.info("terminateRemoteSession("+enterpriseId+","+ssid+") called with invalid ssid");
            return false;
        }
        
        try 
        {        	
            Context context = AbstractContext.getContext();
            RemoteSessionInfo info = ram.getRemoteSessionInfo(enterpriseId, ssid);
            if (logger.isDebugEnabled()) {
                logger.debug("terminateRemoteSession() info: "+info);
            }
            if( info!= null ) 
            {
                logger.debug( "If end-time is logged, session already terminated...");
                // The end time is stored before anything is stopped, so a repeat call sees it and
                // does nothing. If a later step throws, the session stays marked ended and false
                // is returned.
                if (info.getEndTime() == null) {
                    info.setEndTime(new Date());
                    info.updateInfo();
                    RemoteSession session = ram.getSession(enterpriseId, ssid);

                    RemoteInterface ri = null;

                    // A failed interface lookup only costs the device id in the audit entry, which
                    // then uses the empty identifier. Termination continues.
                    try {
                        ri = ram.getInterface(info.getInterfaceId());
                    } catch (Exception ex) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Remote Interface is unavailable : soe session " + session.getServerSessionId(),ex);
                        }
                    }

                    Identifier deviceId = ri != null ? ri.getDeviceId() : Identifier.EMPTY_IDENTIFIER;

                    RemoteServerFunction remoteServerFunction = RemoteServerFunction.findByOrdinal(info.getRemoteInterface().getFunctionId());
                    // Audit action code 1 is recorded under the current context's user, not a
                    // passed-in user id.
                    RemoteSessionAuditMessage auditMessage = RemoteSessionAuditMessage.createMessage(context.getUserId(), deviceId, 
                    		context.getUserName(), 1, remoteServerFunction, session, " ");
                    auditor.audit(auditMessage, context);
                    
                    logger.debug( "If there is a bridge, tell it to stop first...");
                    Identifier bridgeId = info.getBridgeId();
                    // The bridge id is set by findRemoteBridgeIP. When present, the bridge is
                    // stopped before the server.
                    if (bridgeId.isPopulated()) 
                    {
                        RemoteBridge bridge = ram.getBridge(bridgeId); 
                        if (logger.isDebugEnabled()) {
                            logger.debug("calling stopRemoteBridge on bridge: "+bridge);
                        }
                        // The stop reply is ignored, so the session counts as terminated even
                        // without a success reply. callBridgeServlet marks the bridge OFFLINE if
                        // its reply lacks the "result=" prefix.
                        stopRemoteBridge(bridge, info);
                        Thread.sleep(1000); // give the bridge time to disconnect before stopping the server
                   }
                    Identifier serverId = info.getServerId();
                    if (serverId.isPopulated()) {
                        RemoteServer server = ram.getServer(serverId);
                        if (logger.isDebugEnabled()) {
                        	logger.debug("calling stopRemoteServer on server: "+server);
                        }

                        // As with the bridge, the server's stop reply does not affect the return
                        // value.
                        stopRemoteServer(server, info);
                    }
                    terminated = true;
                }
            }
        } catch (Exception ex) {
        	logger.error("terminateRemoteSession("+enterpriseId+","+ssid+")", ex);
        }        
	    return terminated;
    }

    /**
     * Adds an interface to an existing, still-open session named by its id. Returns null when the
     * target is unknown or ended, when mergeSession returns null, or on RemoteAccessException.
     */
    public RemoteSession mergeRemoteSession(Identifier userId, Identifier interfaceId, String mergeSessionId, String description, boolean internal) {
    	
    	RemoteSession session = null;

    	if (logger.isDebugEnabled()) {
            logger.debug("mergeRemoteSession(" + userId + "," + interfaceId
                                + "," + mergeSessionId + "," + description + "," + internal + ")");
        }
    	
    	try {
    		Context context = AbstractContext.getContext();
            RemoteSessionInfo mergeInfo = ram.getRemoteSessionInfo(Identifier.EMPTY_IDENTIFIER, mergeSessionId);
            
            // Merging into an unknown or ended session is refused with null.
            if (mergeInfo == null || mergeInfo.getEndTime() != null) {
                logger.info("Trying to merge interface "+interfaceId+" into an unknown or ended session : " + mergeSessionId);
                return null;
            }
    		
            // The target's own session id, taken from its info, is passed rather than the string
            // the caller gave.
            session = ram.mergeSession(interfaceId, mergeInfo.getSessionId(), description);
            if (logger.isDebugEnabled()) {
                logger.debug("mergeSession() returned session: " + session);
            }
            RemoteSessionInfo info = null;
    		
            if (session != null) 
            {
                info = session.getSessionInfo();
                // The device comes from the merged session's interface; no device is passed in.
                Device device = DeviceManager.getInstance(context).getDevice(info.getRemoteInterface().getDeviceId());

                // The target session's name-value pairs are carried over to the merged session.
                info.setNameValueMap(mergeInfo.getNameValueMap());

                // Unlike createRemoteSession, the target's server session id goes into the message
                // in place of the empty string.
                RemoteSessionMessage message = RemoteSessionMessage.createRemoteSessionMessage(info, description, mergeInfo.getServerSessionId(), internal, isDirectProtocol(device));

                UpdateManager updateManager = UpdateManager.getInstance(context);
                UpdateResult updateResult = updateManager.insertMessage(message, device, StatusType.SOAP);

                Identifier soapUpdateId = updateResult.getSoapUpdateId();
                Identifier soapUpdateDeviceId = updateResult.getSoapUpdateDeviceId(device.getId());

                // The soap id is set here but saved only by the final updateInfo below.
                info.setSoapId(soapUpdateId);
                RemoteSessionStatusListener.addMergedSession(soapUpdateDeviceId, info.getSessionId());

                DevconCache.getInstance().setHasUpdate(device.getId(), AbstractContext.getContext());

                String userName = "?";
                try {
                    User user = UserManager.getInstance(AbstractContext.getContext()).getUser(userId);
                    userName = user.getName();
                } catch (Exception ex) {
                    // A failed user lookup is logged at debug level here, not as an error as in
                    // createRemoteSession, and "?" is kept.
                    logger.debug(ex);
                }

                // Audit action code 8 with function APPLICATION, using the target's server session
                // id as the extra text.
                RemoteSessionAuditMessage auditMessage = RemoteSessionAuditMessage.createMessage(userId, info.getRemoteInterface().getDeviceId(), userName, 8, RemoteServerFunction.APPLICATION, session, mergeInfo.getServerSessionId());
                auditor.audit(auditMessage, context);
                
            } else {
                logger.error("Could not find remote server for session: "+session);
                logger.debug("If we could not get a server, clean out session...");
                if (info != null) {
                    info.sessionEnded(10, false);
                }
                session = null;                    
            }
            if (info != null) {
               info.updateInfo();
            }
    	} catch (RemoteAccessException rae) {
            logger.error("mergeRemoteSession(" + userId + "," + interfaceId
                                + "," + mergeSessionId + "," + description + "," + internal + ")", rae);
        }
    	
    	if (logger.isDebugEnabled()) {
            logger.debug("createRemoteSession() => " + session);
        }
    	return session;
    }
    
    /**
     * Only a reply equal to "success", ignoring case, is taken as a started server by
     * remoteServerLookup.
     */
    private String startRemoteServer(RemoteServer server, RemoteSession session, boolean internal) {
        String response = null;
        if (useRASWebServices) {
            response = startRemoteServerWS(server, session);
        } else {
            response = startRemoteServerServlet(server, session, internal);
        }
        return response;
    }
    
	
    private String startRemoteServerWS(RemoteServer server, RemoteSession session) {
        //TODO need to implement
        logger.error("startRemoteServerWS: Web Service call NOT implemented.");
        return "";
    }

    /**
     * Builds the start request from the session info and its interface. The result is the text
     * after "result=", or else the raw trimmed reply.
     */
    private String startRemoteServerServlet(RemoteServer server, RemoteSession session, boolean internal) {
        String response = "";
        if (logger.isDebugEnabled()) {
            logger.debug("startRemoteServerServlet(" + server + ") started");
        }
        
        RemoteSessionInfo info = session.getSessionInfo();
        RemoteInterface ri = info.getRemoteInterface();
        
        String path = "/remote/mockservices/start-session";
        // contact RemoteAccess Server...
        HashMap query = new HashMap();
        query.put("session-id", session.getServerSessionId());
        query.put("token", server.getToken());
        query.put("user-type", Integer.toString(info.getUserType()));
        query.put("launch-option", ri.getOptionName());
        query.put("connection", ri.getConnection());
        query.put("server-id", server.getId ());
        query.put("user-name", info.getUserName());
        query.put("device", info.getAgentDevice());
        query.put("agend-device", ri.getDeviceName());
        query.put("auto-launch", ""+ri.getAutoLaunch());
        query.put("auto-close", ""+ri.getAutoClose());
        query.put("launch-cmd", ri.getLaunchCmd());
        query.put("launch-msg", ri.getLaunchMsg());
        if (info.getRemoteInterface() != null) {
            query.put("interface", info.getRemoteInterface().getName());	
        }
        
        // The internal argument is replaced here by a config value read on each call. The address
        // form therefore follows that setting, whichever flag the caller passed.
        internal = EConfigFactory.getSingleton().getBooleanProperty("com.lanrinor.esrs.portal.use-internal-gas", false);
        logger.info("Found custom configured value for using internal GAS address: " + 
        		internal);

        // Tries the configured SSL setting first. An empty reply triggers one retry on the same
        // server with the opposite setting.
        String serverAddr = server.getAddress(useRASSSL, internal);
        response = callServerServlet(server.getId(), serverAddr, path, query);
        if (response == null || response.length() == 0) {
            serverAddr = server.getAddress(!useRASSSL, internal);
            response = callServerServlet(server.getId(), serverAddr, path, query);
        }
        
        if (logger.isDebugEnabled()) {
           logger.debug("startRemoteServerServlet(" + server + ") => " + response);
        }
        return response;
    }

    /**
     * remoteServerLookup's bridge counterpart: findRemoteBridgeIP accepts any populated reply
     * starting with "success".
     */
    private String startRemoteBridge(RemoteBridge bridge, boolean secure, String clientIP, String hostAddress, RemoteSession session) {
        String response = null;
        if (useABSWebServices) {
            response = startRemoteBridgeWS(bridge, secure, clientIP, hostAddress, session);
        } else {
            response = startRemoteBridgeServlet(bridge, secure, clientIP, hostAddress, session);
        }
        return response;
    }
    
    
    private String startRemoteBridgeWS(RemoteBridge bridge, boolean secure, String clientIP, String hostAddress, RemoteSession session) {
    	
        //TODO need to implement
        logger.error("startRemoteServer Web Service call NOT implemented.");
        return "";
    }

    private String startRemoteBridgeServlet(RemoteBridge bridge, boolean secure, String clientIP, String hostAddress, RemoteSession session) {
        String response = "";
        if (logger.isDebugEnabled()) {
            logger.debug("startRemoteBridgeServlet(" + bridge + "," + session + ") started");
        }
        
        RemoteSessionInfo info = session.getSessionInfo();
        RemoteInterface ri = info.getRemoteInterface();

        // Bridge starts always use the internal-address form (second argument true) together with
        // the bridge SSL flag.
        String bridgeAddr = bridge.getAddress(useABSSSL, true);
        String path = "/remote/mockservices/start-session";
        
        // contact AppBridge Server...
        HashMap query = new HashMap();
        query.put("session-id", session.getServerSessionId());
        query.put("token", bridge.getToken());
        query.put("user-type", Integer.toString(info.getUserType()));
        query.put("launch-option", ri.getOptionName());
        query.put("connection", ri.getConnection());
        query.put("server-id", bridge.getId ());
        query.put("user-name", info.getUserName());
        // host is the server path chosen in findRemoteBridgeIP. did and soap carry the device id
        // and the soap update id stored when the session was created.
        query.put("host", hostAddress);
        query.put("did", ri.getDeviceId());
        query.put("soap", info.getSoapId());
        query.put("secure", Boolean.toString(secure));

        response = callBridgeServlet(bridge.getId(), bridgeAddr, path, query);
        
        if (logger.isDebugEnabled()) {
           logger.debug("startRemoteBridgeServlet(" + bridge + "," + session + ") => " + response);
        }
        return response;
    }

    
    /**
     * Dispatches like startRemoteServer.
     */
    private String stopRemoteServer(RemoteServer server, RemoteSessionInfo info) {
        String response = null;
        if (useRASWebServices) {
            response = stopRemoteServerWS(server, info);
        } else {
            response = stopRemoteServerServlet(server, info);
        }
        return response;
    }
    
    
    private String stopRemoteServerWS(RemoteServer server, RemoteSessionInfo info) {

        //TODO need to implement
        logger.error("stopRemoteServer Web Service call NOT implemented.");
        return "";
    }

    private String stopRemoteServerServlet(RemoteServer server, RemoteSessionInfo info) {
        String response = "";
        if (logger.isDebugEnabled()) {
            logger.debug("stopRemoteServerServlet(" + server + ") started");
        }
        
        // Stopping needs only the server session id and the server's token. The address uses the
        // internal form with the server SSL flag, with no retry.
        String serverAddr = server.getAddress(useRASSSL, true);
        HashMap query = new HashMap();
        query.put("session-id", info.getServerSessionId());
        query.put("token", server.getToken());
        
        String path = "/remote/mockservices/stop-session";        
        response = callServerServlet(server.getId(), serverAddr, path, query);
        
        if (logger.isDebugEnabled()) {
           logger.debug("stopRemoteServerServlet(" + server + ") => " + response);
        }
        return response;
    }

    private String stopRemoteBridge(RemoteBridge bridge, RemoteSessionInfo info) {
        String response = null;
        if (useABSWebServices) {
            response = stopRemoteBridgeWS(bridge, info);
        } else {
            response = stopRemoteBridgeServlet(bridge, info);
        }
        return response;
    }
    
    private String stopRemoteBridgeWS(RemoteBridge bridge, RemoteSessionInfo info) {
    	
        //TODO need to implement
        logger.error("stopRemoteServer Web Service call NOT implemented.");
        return "";
    }

    private String stopRemoteBridgeServlet(RemoteBridge bridge, RemoteSessionInfo info) {
        String response = "";
        if (logger.isDebugEnabled()) {
            logger.debug("stopRemoteServerServlet(" + bridge + ") started");
        }
        
        // Same internal-form address as the bridge start, with the bridge SSL flag.
        String bridgeAddr = bridge.getAddress(useABSSSL, true);
        HashMap query = new HashMap();
        query.put("session-id", info.getServerSessionId());
        query.put("token", bridge.getToken());
        
        String path = "/remote/mockservices/stop-session";        
        response = callBridgeServlet(bridge.getId(), bridgeAddr, path, query);
        
        if (logger.isDebugEnabled()) {
           logger.debug("stopRemoteBridgeServlet("+bridge+") => " + response);
        }
        return response;
    }
    
    /**
     * Strips a leading "result=" from the trimmed reply, so " result=success" becomes "success".
     * Any other text is returned trimmed but otherwise unchanged.
     */
    private String callServerServlet(Identifier id, String server, String path, Map query) {
        String response = ServletUtils.getServlet(server, path, query);
        response = response.trim();
        if (ParamUtils.isPopulated(response)&&response.startsWith("result=")) {
            if (logger.isDebugEnabled()) {
                logger.debug("Called RemoteServer["+server+"] response: " + response);
            }
            response = response.substring("result=".length());
        }
        
        return response;
    }
    
    /**
     * Works like callServerServlet, except that a reply without the "result=" prefix, including an
     * empty one, also marks the bridge OFFLINE through the manager.
     */
    private String callBridgeServlet(Identifier id, String server, String path, Map query) {
        String response = ServletUtils.getServlet(server, path, query);
        response = response.trim();
        if (ParamUtils.isPopulated(response)&&response.startsWith("result=")) {
            if (logger.isDebugEnabled()) {
                logger.debug("Called RemoteBridge["+server+"] response: " + response);
            }
            response = response.substring("result=".length());
        } else {
            logger.debug("Not a valid response, mark off-line");
            ram.setBridgeStatus(id, RemoteServerStatus.OFFLINE);
        }
        
        
        return response;
    }

}
