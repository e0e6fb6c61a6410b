// Stand-in for the device-management platform's class of the same name: the details of a remote-access
// session (one remote_session_info row); subclasses load the linked objects and store changes.
package com.lanrinor.common.remote;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.services.remote.RemoteAccessException;

import java.util.Date;
import java.util.Map;

public abstract class RemoteSessionInfo {
    private final Identifier sessionId;
    private final Identifier interfaceId;
    private Identifier soapId;
    private Identifier bridgeId;
    private Identifier serverId;
    private final Identifier userId;
    private final Identifier enterpriseId;
    private final Date startTime;
    private Date endTime;
    private final String userIp;
    private String apbIp;
    private final String agentIp;
    private final String agentSite;
    private final String agentDevice;
    private final String tasks;
    private final String problems;
    private final String logFile;
    private final String portsUsed;
    private Integer terminationCause;
    private final Long dataTransfered;
    private final Date lastTransfer;
    private final String userName;
    private final String serverSessionId;
    private final int userType;
    private Identifier vendorId;
    private String vendorOrganizationName;

    protected RemoteSessionInfo(Identifier sessionId, Identifier interfaceId, Identifier soapId,
            Identifier bridgeId, Identifier serverId, Identifier userId, Identifier enterpriseId, Date startTime,
            Date endTime, String userIp, String apbIp, String agentIp, String agentSite, String agentDevice,
            String tasks, String problems, String logFile, String portsUsed, Integer terminationCause,
            Long dataTransfered, Date lastTransfer, String userName, String serverSessionId, int userType) {
        this.sessionId = sessionId;
        this.interfaceId = interfaceId;
        this.soapId = soapId;
        this.bridgeId = bridgeId;
        this.serverId = serverId;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.userIp = userIp;
        this.apbIp = apbIp;
        this.agentIp = agentIp;
        this.agentSite = agentSite;
        this.agentDevice = agentDevice;
        this.tasks = tasks;
        this.problems = problems;
        this.logFile = logFile;
        this.portsUsed = portsUsed;
        this.terminationCause = terminationCause;
        this.dataTransfered = dataTransfered;
        this.lastTransfer = lastTransfer;
        this.userName = userName;
        this.serverSessionId = serverSessionId;
        this.userType = userType;
    }

    /** Stores this info's current values. */
    public abstract void updateInfo() throws RemoteAccessException;

    /** The interface the session was opened on, or null when it is unknown. */
    public abstract RemoteInterface getRemoteInterface();

    /** The server the session runs on, or null when none is set or known. */
    public abstract RemoteServer getRemoteServer();

    public abstract Map getNameValueMap();

    public abstract void setNameValueMap(Map nameValueMap);

    /** Ends the session now with the given cause; with store set, the change is stored at once. */
    public void sessionEnded(int cause, boolean store) throws RemoteAccessException {
        endTime = new Date();
        terminationCause = Integer.valueOf(cause);
        if (store) {
            updateInfo();
        }
    }

    public Identifier getSessionId() {
        return sessionId;
    }

    public Identifier getInterfaceId() {
        return interfaceId;
    }

    public Identifier getSoapId() {
        return soapId;
    }

    public void setSoapId(Identifier soapId) {
        this.soapId = soapId;
    }

    public Identifier getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(Identifier bridgeId) {
        this.bridgeId = bridgeId;
    }

    public Identifier getServerId() {
        return serverId;
    }

    public void setServerId(Identifier serverId) {
        this.serverId = serverId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getUserIP() {
        return userIp;
    }

    public String getAPBIP() {
        return apbIp;
    }

    public void setAPBIP(String apbIp) {
        this.apbIp = apbIp;
    }

    public String getAgentIP() {
        return agentIp;
    }

    public String getAgentSite() {
        return agentSite;
    }

    public String getAgentDevice() {
        return agentDevice;
    }

    public String getTasks() {
        return tasks;
    }

    public String getProblems() {
        return problems;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getPortsUsed() {
        return portsUsed;
    }

    /** The termination cause; 0 while none is recorded (callers read it as an int). */
    public int getTerminationCause() {
        return terminationCause == null ? 0 : terminationCause.intValue();
    }

    public Long getDataTransfered() {
        return dataTransfered;
    }

    public Date getLastTransfer() {
        return lastTransfer;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerSessionId() {
        return serverSessionId;
    }

    public int getUserType() {
        return userType;
    }

    public void setVendorId(Identifier vendorId) {
        this.vendorId = vendorId;
    }

    public void setVendorOrganizationName(String vendorOrganizationName) {
        this.vendorOrganizationName = vendorOrganizationName;
    }

    public String toString() {
        return "RemoteSessionInfo[session=" + sessionId + ",ssid=" + serverSessionId + ",interface=" + interfaceId
                + ",user=" + userId + ",enterprise=" + enterpriseId + ",server=" + serverId + ",bridge=" + bridgeId
                + ",soap=" + soapId + ",end=" + endTime + ",cause=" + terminationCause
                + (vendorId == null ? "" : ",vendor=" + vendorId + "/" + vendorOrganizationName) + "]";
    }
}
