// Stand-in for the device-management platform's class of the same name: a numeric entity id,
// compared by value; EMPTY_IDENTIFIER stands for "no id" and binds as SQL NULL.
package com.lanrinor.common.sdk.id;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import com.lanrinor.common.jdbc.ImmutableResultSet;

import org.apache.commons.beanutils.Converter;

public class Identifier implements Serializable {

    public static final Identifier EMPTY_IDENTIFIER = new Identifier(0L, true);

    /** Converts a number or numeric string into an Identifier (registered with BeanUtils at start-up). */
    public static final Converter CONVERTER = new Converter() {
        public Object convert(Class type, Object value) {
            if (value == null || value instanceof Identifier) {
                return value;
            }
            String text = value.toString().trim();
            return text.length() == 0 ? EMPTY_IDENTIFIER : new Identifier(Long.parseLong(text));
        }
    };

    private final long value;
    private final boolean empty;

    public Identifier(long value) {
        this(value, false);
    }

    private Identifier(long value, boolean empty) {
        this.value = value;
        this.empty = empty;
    }

    public long getValue() {
        return value;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isPopulated() {
        return !empty;
    }

    public static boolean isPopulated(Identifier id) {
        return id != null && id.isPopulated();
    }

    public void bindVariable(int index, PreparedStatement statement) throws SQLException {
        if (empty) {
            statement.setNull(index, Types.INTEGER);
        } else {
            statement.setLong(index, value);
        }
    }

    public static Identifier createFromDatabase(ResultSet resultSet, String column) throws SQLException {
        long id = resultSet.getLong(column);
        return resultSet.wasNull() ? EMPTY_IDENTIFIER : new Identifier(id);
    }

    public static Identifier createFromDatabase(ImmutableResultSet row, String column) throws SQLException {
        long id = row.getLong(column);
        return row.wasNull() ? EMPTY_IDENTIFIER : new Identifier(id);
    }

    public static Identifier createFromDatabase(CallableStatement statement, int index) throws SQLException {
        long id = statement.getLong(index);
        return statement.wasNull() ? EMPTY_IDENTIFIER : new Identifier(id);
    }

    public boolean equals(Object other) {
        return other instanceof Identifier && ((Identifier) other).empty == empty
            && ((Identifier) other).value == value;
    }

    public int hashCode() {
        return empty ? -1 : (int) (value ^ (value >>> 32));
    }

    public String toString() {
        return empty ? "" : String.valueOf(value);
    }
}
