// Stand-in for the device-management platform's class of the same name: finds this (the local) server,
// the s2s_server row named by the settings.
package com.lanrinor.drm.server;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.util.ServerUtils;

import java.sql.Connection;
import java.sql.SQLException;

public class ServerManager {

    private static volatile Server localServer;

    private final Context context;

    private ServerManager(Context context) {
        this.context = context;
    }

    public static ServerManager getInstance(Context context) {
        return new ServerManager(context);
    }

    /** Reads the local server's row; fails when there is none or it is not marked local. */
    public void initializeLocalServer() throws ServerManagementException {
        String name = ServerUtils.getServerName();
        Connection conn = null;
        try {
            conn = JdbcUtils.getConnection(context);
            Server server = ServerMapper.getInstance(context).findByName(name, conn);
            if (server == null) {
                throw new ServerManagementException("No row for the local server '" + name + "' in s2s_server");
            }
            if (!server.isLocal()) {
                throw new ServerManagementException("Server '" + name + "' is not marked local in s2s_server");
            }
            localServer = server;
        } catch (SQLException e) {
            throw new ServerManagementException("Cannot read the local server '" + name + "'", e);
        } finally {
            JdbcUtils.cleanup(conn);
        }
    }

    public Server getLocalServer() throws ServerManagementException {
        if (localServer == null) {
            initializeLocalServer();
        }
        return localServer;
    }
}
