// Stand-in for the device-management platform's class of the same name: a remote_session_info row;
// stores changes and finds its interface, server and name-value pairs through RemoteAccessManager.
package com.lanrinor.drm.services.remote;

import com.lanrinor.common.remote.RemoteInterface;
import com.lanrinor.common.remote.RemoteServer;
import com.lanrinor.common.remote.RemoteSessionInfo;
import com.lanrinor.common.sdk.id.Identifier;

import java.util.Date;
import java.util.Map;

public class LocalRemoteSessionInfo extends RemoteSessionInfo {
    public LocalRemoteSessionInfo(Identifier sessionId, Identifier interfaceId, Identifier soapId,
            Identifier bridgeId, Identifier serverId, Identifier userId, Identifier enterpriseId, Date startTime,
            Date endTime, String userIp, String apbIp, String agentIp, String agentSite, String agentDevice,
            String tasks, String problems, String logFile, String portsUsed, Integer terminationCause,
            Long dataTransfer, Date lastTransfer, String userName, String serverSessionId, int userType) {
        super(sessionId, interfaceId, soapId, bridgeId, serverId, userId, enterpriseId, startTime, endTime, userIp,
                apbIp, agentIp, agentSite, agentDevice, tasks, problems, logFile, portsUsed, terminationCause,
                dataTransfer, lastTransfer, userName, serverSessionId, userType);
    }

    public void updateInfo() throws RemoteAccessException {
        RemoteAccessManager.getInstance().updateInfo(this);
    }

    public RemoteInterface getRemoteInterface() {
        return RemoteAccessManager.getInstance().getInterface(getInterfaceId());
    }

    public RemoteServer getRemoteServer() {
        return RemoteAccessManager.getInstance().getServer(getServerId());
    }

    public Map getNameValueMap() {
        return RemoteAccessManager.getInstance().getNameValueMap(getSessionId());
    }

    public void setNameValueMap(Map nameValueMap) {
        RemoteAccessManager.getInstance().setNameValueMap(getSessionId(), nameValueMap);
    }
}
