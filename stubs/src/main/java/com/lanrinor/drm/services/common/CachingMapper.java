// Stand-in for the device-management platform's class of the same name: base of database mappers that
// keep the entities they read in a Cache by id; subclasses supply the SQL and the row mapping.
package com.lanrinor.drm.services.common;

import com.lanrinor.common.cache.Cache;
import com.lanrinor.common.entity.Entity;
import com.lanrinor.common.jdbc.ImmutableResultSet;
import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.SystemContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class CachingMapper {

    private final SystemContext context;
    private Cache cache;

    protected CachingMapper(SystemContext context) {
        this.context = context;
    }

    public SystemContext getContext() {
        return context;
    }

    /** The id column of the rows the select statements return. */
    protected abstract String getIdColumnName();

    /** Selects one row; the id is bound at parameter 1. */
    protected abstract String getSelectByIdSql();

    protected abstract String getSelectAllSql();

    /** Maps the current row. */
    protected abstract Entity createFromResultSet(ImmutableResultSet rs, Connection conn) throws SQLException;

    protected abstract void updateToDatabase(Entity entity, Connection conn) throws SQLException;

    protected abstract void deleteFromDatabase(Identifier id, Connection conn) throws SQLException;

    protected CacheFactory getCacheFactory() {
        return new CacheFactory() {
            public Cache create() {
                return new Cache();
            }
        };
    }

    public synchronized Cache getCache() {
        if (cache == null) {
            cache = getCacheFactory().create();
        }
        return cache;
    }

    /** The cached entity, else the one read by getSelectByIdSql() (then cached); null if no row. */
    public Entity readCached(Identifier id, Connection conn) throws SQLException {
        Entity entity = (Entity) getCache().get(id);
        if (entity != null) {
            return entity;
        }
        PreparedStatement stmt = conn.prepareStatement(getSelectByIdSql());
        try {
            id.bindVariable(1, stmt);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? readCachedFromResultSet(rs, conn) : null;
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }

    /** Maps the current row (no cursor move): the cached entity with its id, else a new one, cached. */
    public Entity readCachedFromResultSet(ResultSet rs, Connection conn) throws SQLException {
        Identifier id = Identifier.createFromDatabase(rs, getIdColumnName());
        Entity entity = (Entity) getCache().get(id);
        if (entity == null) {
            entity = createFromResultSet(new ImmutableResultSet(rs), conn);
            getCache().put(entity.getId(), entity);
        }
        return entity;
    }

    /** Maps every remaining row into a new (mutable) list. */
    public List readMultipleFromResultSet(ResultSet rs, Connection conn) throws SQLException {
        List entities = new ArrayList();
        while (rs.next()) {
            entities.add(readCachedFromResultSet(rs, conn));
        }
        return entities;
    }

    /** Every row of getSelectAllSql(). */
    public List readAll(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(getSelectAllSql());
        try {
            return readMultipleFromResultSet(stmt.executeQuery(), conn);
        } finally {
            JdbcUtils.cleanup(stmt);
        }
    }

    /** Writes the entity and drops its cache entry, so that the next read maps the stored row. */
    public void updateCached(Entity entity, Connection conn) throws SQLException, EntityAlreadyExistsException {
        updateToDatabase(entity, conn);
        getCache().remove(entity.getId());
    }

    public void deleteCached(Identifier id, Connection conn) throws SQLException {
        deleteFromDatabase(id, conn);
        getCache().remove(id);
    }

    public void invalidate(Identifier id) {
        getCache().remove(id);
    }

    public void clearCache() {
        getCache().clear();
    }
}
