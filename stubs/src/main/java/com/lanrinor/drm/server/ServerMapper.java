// Stand-in for the device-management platform's class of the same name: reads servers from s2s_server
// and keeps them by id.
package com.lanrinor.drm.server;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerMapper {

    private static final String SELECT_BY_ID = "SELECT server_id, name, NVL(local, 1) is_local FROM s2s_server WHERE server_id = ?";
    private static final String SELECT_BY_NAME = "SELECT server_id, name, NVL(local, 1) is_local FROM s2s_server WHERE UPPER(name) = UPPER(?)";

    private static final ServerMapper INSTANCE = new ServerMapper();

    private final Map<Identifier, Server> cache = new ConcurrentHashMap<Identifier, Server>();

    public static ServerMapper getInstance(Context context) {
        return INSTANCE;
    }

    /** The server with the id; null for an empty id or no row. */
    public Server read(Identifier serverId, Connection conn) throws SQLException {
        if (!Identifier.isPopulated(serverId)) {
            return null;
        }
        Server server = cache.get(serverId);
        if (server == null) {
            server = readOne(SELECT_BY_ID, serverId, conn);
        }
        return server;
    }

    /** The server with the name (case ignored); null if there is no row. */
    public Server findByName(String name, Connection conn) throws SQLException {
        return readOne(SELECT_BY_NAME, name, conn);
    }

    private Server readOne(String sql, Object key, Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            if (key instanceof Identifier) {
                ((Identifier) key).bindVariable(1, stmt);
            } else {
                stmt.setString(1, (String) key);
            }
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Server server = new Server(Identifier.createFromDatabase(rs, "server_id"), rs.getString("name"),
                rs.getInt("is_local") == 1);
            cache.put(server.getId(), server);
            return server;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }
}
