// Stand-in for the device-management platform's class of the same name: builds a SELECT from columns,
// tables, filters and an ordering, optionally as a counting statement or wrapped in an enclosing
// statement, and prepares it with the filters' values bound as parameters.
package com.lanrinor.common.jdbc.builder;

import com.lanrinor.common.sdk.id.Identifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlStatement {

    /** Placeholder for this statement inside an enclosing statement (see addEnclosureStatment). */
    public static final String ENCLOSURE = "#ENCLOSURE#";

    private final String columns;
    private final boolean counting;
    private final List<Table> tables = new ArrayList<Table>();
    private final List<Filter> filters = new ArrayList<Filter>();
    private final List<String> enclosures = new ArrayList<String>();
    private String orderingColumn;
    private String orderingFunction;
    private String selectClause;

    /**
     * @param columns the select list, e.g. "d.device_id, d.name"
     * @param counting true for a statement that counts the rows instead of returning them
     */
    public SqlStatement(String columns, boolean counting) {
        this.columns = columns;
        this.counting = counting;
        processForCountStatment();
    }

    public SqlStatement(String columns) {
        this(columns, false);
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    /**
     * Orders the rows: column is an extra select expression used for sorting (may be null),
     * function the ORDER BY text, e.g. "UPPER(d.name) ASC".
     */
    public void setOrdering(String column, String function) {
        this.orderingColumn = column;
        this.orderingFunction = function;
        processForCountStatment();
    }

    public boolean isCountingStatement() {
        return counting;
    }

    /** Wraps the statement: the text given holds ENCLOSURE where this statement goes. */
    public void addEnclosureStatment(String enclosure) {
        enclosures.add(enclosure);
    }

    public void dropOrderingColumn() {
        orderingColumn = null;
    }

    public void dropOrderingFunction() {
        orderingFunction = null;
    }

    /**
     * Rebuilds the select clause: a counting statement selects COUNT(*), or, once an enclosing
     * statement does the counting, its distinct columns; other statements select the columns.
     */
    public void processForCountStatment() {
        if (counting) {
            selectClause = enclosures.isEmpty() ? "SELECT COUNT(*)" : "SELECT DISTINCT " + columns;
        } else {
            selectClause = "SELECT " + columns + (orderingColumn == null ? "" : ", " + orderingColumn);
        }
    }

    public String getSqlStatement() {
        StringBuilder sql = new StringBuilder(selectClause).append(" FROM ");
        for (int i = 0; i < tables.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(tables.get(i).getSql());
        }
        for (int i = 0; i < filters.size(); i++) {
            sql.append(i > 0 ? " AND (" : " WHERE (").append(filters.get(i).getSql()).append(")");
        }
        if (orderingFunction != null && !counting) {
            sql.append(" ORDER BY ").append(orderingFunction);
        }
        String text = sql.toString();
        for (String enclosure : enclosures) {
            text = enclosure.replace(ENCLOSURE, text);
        }
        return text;
    }

    /** The values of all filters, in the order of their placeholders. */
    public List getValues() {
        List values = new ArrayList();
        for (Filter filter : filters) {
            values.addAll(filter.getValues());
        }
        return values;
    }

    /** Prepares the statement with every filter value bound; the caller closes it. */
    public PreparedStatement getPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(getSqlStatement());
        try {
            List values = getValues();
            for (int i = 0; i < values.size(); i++) {
                bind(stmt, i + 1, values.get(i));
            }
            return stmt;
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
    }

    private static void bind(PreparedStatement stmt, int index, Object value) throws SQLException {
        if (value == null) {
            stmt.setNull(index, Types.VARCHAR);
        } else if (value instanceof Identifier) {
            ((Identifier) value).bindVariable(index, stmt);
        } else if (value instanceof Date) {
            stmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
        } else {
            stmt.setObject(index, value);
        }
    }

    public String toString() {
        return getSqlStatement() + " " + getValues();
    }
}
