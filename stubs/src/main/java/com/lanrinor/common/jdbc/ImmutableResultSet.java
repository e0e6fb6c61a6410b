// Stand-in for the device-management platform's class of the same name: a read-only view of the
// current row of a ResultSet; reads go to the wrapped set, cursor moves and updates are refused.
package com.lanrinor.common.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ImmutableResultSet implements ResultSet {

    private final ResultSet rs;

    public ImmutableResultSet(ResultSet rs) {
        this.rs = rs;
    }

    private static SQLException readOnly() {
        return new SQLException("read-only view of the current row");
    }

    public boolean absolute(int a0) throws SQLException { throw readOnly(); }
    public void afterLast() throws SQLException { throw readOnly(); }
    public void beforeFirst() throws SQLException { throw readOnly(); }
    public void cancelRowUpdates() throws SQLException { throw readOnly(); }
    public void clearWarnings() throws SQLException { rs.clearWarnings(); }
    public void close() throws SQLException { // the owner of the result set closes it
    }
    public void deleteRow() throws SQLException { throw readOnly(); }
    public int findColumn(String a0) throws SQLException { return rs.findColumn(a0); }
    public boolean first() throws SQLException { throw readOnly(); }
    public java.sql.Array getArray(String a0) throws SQLException { return rs.getArray(a0); }
    public java.sql.Array getArray(int a0) throws SQLException { return rs.getArray(a0); }
    public java.io.InputStream getAsciiStream(String a0) throws SQLException { return rs.getAsciiStream(a0); }
    public java.io.InputStream getAsciiStream(int a0) throws SQLException { return rs.getAsciiStream(a0); }
    public java.math.BigDecimal getBigDecimal(String a0, int a1) throws SQLException { return rs.getBigDecimal(a0, a1); }
    public java.math.BigDecimal getBigDecimal(String a0) throws SQLException { return rs.getBigDecimal(a0); }
    public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException { return rs.getBigDecimal(a0, a1); }
    public java.math.BigDecimal getBigDecimal(int a0) throws SQLException { return rs.getBigDecimal(a0); }
    public java.io.InputStream getBinaryStream(String a0) throws SQLException { return rs.getBinaryStream(a0); }
    public java.io.InputStream getBinaryStream(int a0) throws SQLException { return rs.getBinaryStream(a0); }
    public java.sql.Blob getBlob(String a0) throws SQLException { return rs.getBlob(a0); }
    public java.sql.Blob getBlob(int a0) throws SQLException { return rs.getBlob(a0); }
    public boolean getBoolean(String a0) throws SQLException { return rs.getBoolean(a0); }
    public boolean getBoolean(int a0) throws SQLException { return rs.getBoolean(a0); }
    public byte getByte(String a0) throws SQLException { return rs.getByte(a0); }
    public byte getByte(int a0) throws SQLException { return rs.getByte(a0); }
    public byte[] getBytes(String a0) throws SQLException { return rs.getBytes(a0); }
    public byte[] getBytes(int a0) throws SQLException { return rs.getBytes(a0); }
    public java.io.Reader getCharacterStream(String a0) throws SQLException { return rs.getCharacterStream(a0); }
    public java.io.Reader getCharacterStream(int a0) throws SQLException { return rs.getCharacterStream(a0); }
    public java.sql.Clob getClob(String a0) throws SQLException { return rs.getClob(a0); }
    public java.sql.Clob getClob(int a0) throws SQLException { return rs.getClob(a0); }
    public int getConcurrency() throws SQLException { return rs.getConcurrency(); }
    public String getCursorName() throws SQLException { return rs.getCursorName(); }
    public java.sql.Date getDate(String a0, java.util.Calendar a1) throws SQLException { return rs.getDate(a0, a1); }
    public java.sql.Date getDate(String a0) throws SQLException { return rs.getDate(a0); }
    public java.sql.Date getDate(int a0, java.util.Calendar a1) throws SQLException { return rs.getDate(a0, a1); }
    public java.sql.Date getDate(int a0) throws SQLException { return rs.getDate(a0); }
    public double getDouble(String a0) throws SQLException { return rs.getDouble(a0); }
    public double getDouble(int a0) throws SQLException { return rs.getDouble(a0); }
    public int getFetchDirection() throws SQLException { return rs.getFetchDirection(); }
    public int getFetchSize() throws SQLException { return rs.getFetchSize(); }
    public float getFloat(String a0) throws SQLException { return rs.getFloat(a0); }
    public float getFloat(int a0) throws SQLException { return rs.getFloat(a0); }
    public int getHoldability() throws SQLException { return rs.getHoldability(); }
    public int getInt(String a0) throws SQLException { return rs.getInt(a0); }
    public int getInt(int a0) throws SQLException { return rs.getInt(a0); }
    public long getLong(String a0) throws SQLException { return rs.getLong(a0); }
    public long getLong(int a0) throws SQLException { return rs.getLong(a0); }
    public java.sql.ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }
    public java.io.Reader getNCharacterStream(String a0) throws SQLException { return rs.getNCharacterStream(a0); }
    public java.io.Reader getNCharacterStream(int a0) throws SQLException { return rs.getNCharacterStream(a0); }
    public java.sql.NClob getNClob(String a0) throws SQLException { return rs.getNClob(a0); }
    public java.sql.NClob getNClob(int a0) throws SQLException { return rs.getNClob(a0); }
    public String getNString(String a0) throws SQLException { return rs.getNString(a0); }
    public String getNString(int a0) throws SQLException { return rs.getNString(a0); }
    public <T> T getObject(String a0, Class<T> a1) throws SQLException { return rs.getObject(a0, a1); }
    public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException { return rs.getObject(a0, a1); }
    public Object getObject(String a0) throws SQLException { return rs.getObject(a0); }
    public <T> T getObject(int a0, Class<T> a1) throws SQLException { return rs.getObject(a0, a1); }
    public Object getObject(int a0, java.util.Map<String, Class<?>> a1) throws SQLException { return rs.getObject(a0, a1); }
    public Object getObject(int a0) throws SQLException { return rs.getObject(a0); }
    public java.sql.Ref getRef(String a0) throws SQLException { return rs.getRef(a0); }
    public java.sql.Ref getRef(int a0) throws SQLException { return rs.getRef(a0); }
    public int getRow() throws SQLException { return rs.getRow(); }
    public java.sql.RowId getRowId(String a0) throws SQLException { return rs.getRowId(a0); }
    public java.sql.RowId getRowId(int a0) throws SQLException { return rs.getRowId(a0); }
    public java.sql.SQLXML getSQLXML(String a0) throws SQLException { return rs.getSQLXML(a0); }
    public java.sql.SQLXML getSQLXML(int a0) throws SQLException { return rs.getSQLXML(a0); }
    public short getShort(String a0) throws SQLException { return rs.getShort(a0); }
    public short getShort(int a0) throws SQLException { return rs.getShort(a0); }
    public java.sql.Statement getStatement() throws SQLException { return rs.getStatement(); }
    public String getString(String a0) throws SQLException { return rs.getString(a0); }
    public String getString(int a0) throws SQLException { return rs.getString(a0); }
    public java.sql.Time getTime(String a0, java.util.Calendar a1) throws SQLException { return rs.getTime(a0, a1); }
    public java.sql.Time getTime(String a0) throws SQLException { return rs.getTime(a0); }
    public java.sql.Time getTime(int a0, java.util.Calendar a1) throws SQLException { return rs.getTime(a0, a1); }
    public java.sql.Time getTime(int a0) throws SQLException { return rs.getTime(a0); }
    public java.sql.Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException { return rs.getTimestamp(a0, a1); }
    public java.sql.Timestamp getTimestamp(String a0) throws SQLException { return rs.getTimestamp(a0); }
    public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException { return rs.getTimestamp(a0, a1); }
    public java.sql.Timestamp getTimestamp(int a0) throws SQLException { return rs.getTimestamp(a0); }
    public int getType() throws SQLException { return rs.getType(); }
    public java.net.URL getURL(String a0) throws SQLException { return rs.getURL(a0); }
    public java.net.URL getURL(int a0) throws SQLException { return rs.getURL(a0); }
    public java.io.InputStream getUnicodeStream(String a0) throws SQLException { return rs.getUnicodeStream(a0); }
    public java.io.InputStream getUnicodeStream(int a0) throws SQLException { return rs.getUnicodeStream(a0); }
    public java.sql.SQLWarning getWarnings() throws SQLException { return rs.getWarnings(); }
    public void insertRow() throws SQLException { throw readOnly(); }
    public boolean isAfterLast() throws SQLException { return rs.isAfterLast(); }
    public boolean isBeforeFirst() throws SQLException { return rs.isBeforeFirst(); }
    public boolean isClosed() throws SQLException { return rs.isClosed(); }
    public boolean isFirst() throws SQLException { return rs.isFirst(); }
    public boolean isLast() throws SQLException { return rs.isLast(); }
    public boolean isWrapperFor(Class<?> a0) throws SQLException { return rs.isWrapperFor(a0); }
    public boolean last() throws SQLException { throw readOnly(); }
    public void moveToCurrentRow() throws SQLException { throw readOnly(); }
    public void moveToInsertRow() throws SQLException { throw readOnly(); }
    public boolean next() throws SQLException { throw readOnly(); }
    public boolean previous() throws SQLException { throw readOnly(); }
    public void refreshRow() throws SQLException { throw readOnly(); }
    public boolean relative(int a0) throws SQLException { throw readOnly(); }
    public boolean rowDeleted() throws SQLException { return rs.rowDeleted(); }
    public boolean rowInserted() throws SQLException { return rs.rowInserted(); }
    public boolean rowUpdated() throws SQLException { return rs.rowUpdated(); }
    public void setFetchDirection(int a0) throws SQLException { throw readOnly(); }
    public void setFetchSize(int a0) throws SQLException { throw readOnly(); }
    public <T> T unwrap(Class<T> a0) throws SQLException { return rs.unwrap(a0); }
    public void updateArray(String a0, java.sql.Array a1) throws SQLException { throw readOnly(); }
    public void updateArray(int a0, java.sql.Array a1) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(String a0, java.io.InputStream a1) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw readOnly(); }
    public void updateAsciiStream(int a0, java.io.InputStream a1) throws SQLException { throw readOnly(); }
    public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException { throw readOnly(); }
    public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(String a0, java.io.InputStream a1) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw readOnly(); }
    public void updateBinaryStream(int a0, java.io.InputStream a1) throws SQLException { throw readOnly(); }
    public void updateBlob(String a0, java.io.InputStream a1, long a2) throws SQLException { throw readOnly(); }
    public void updateBlob(String a0, java.io.InputStream a1) throws SQLException { throw readOnly(); }
    public void updateBlob(String a0, java.sql.Blob a1) throws SQLException { throw readOnly(); }
    public void updateBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { throw readOnly(); }
    public void updateBlob(int a0, java.io.InputStream a1) throws SQLException { throw readOnly(); }
    public void updateBlob(int a0, java.sql.Blob a1) throws SQLException { throw readOnly(); }
    public void updateBoolean(String a0, boolean a1) throws SQLException { throw readOnly(); }
    public void updateBoolean(int a0, boolean a1) throws SQLException { throw readOnly(); }
    public void updateByte(String a0, byte a1) throws SQLException { throw readOnly(); }
    public void updateByte(int a0, byte a1) throws SQLException { throw readOnly(); }
    public void updateBytes(String a0, byte[] a1) throws SQLException { throw readOnly(); }
    public void updateBytes(int a0, byte[] a1) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateClob(String a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateClob(String a0, java.sql.Clob a1) throws SQLException { throw readOnly(); }
    public void updateClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateClob(int a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateClob(int a0, java.sql.Clob a1) throws SQLException { throw readOnly(); }
    public void updateDate(String a0, java.sql.Date a1) throws SQLException { throw readOnly(); }
    public void updateDate(int a0, java.sql.Date a1) throws SQLException { throw readOnly(); }
    public void updateDouble(String a0, double a1) throws SQLException { throw readOnly(); }
    public void updateDouble(int a0, double a1) throws SQLException { throw readOnly(); }
    public void updateFloat(String a0, float a1) throws SQLException { throw readOnly(); }
    public void updateFloat(int a0, float a1) throws SQLException { throw readOnly(); }
    public void updateInt(String a0, int a1) throws SQLException { throw readOnly(); }
    public void updateInt(int a0, int a1) throws SQLException { throw readOnly(); }
    public void updateLong(String a0, long a1) throws SQLException { throw readOnly(); }
    public void updateLong(int a0, long a1) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateNCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateNClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateNClob(String a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateNClob(String a0, java.sql.NClob a1) throws SQLException { throw readOnly(); }
    public void updateNClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw readOnly(); }
    public void updateNClob(int a0, java.io.Reader a1) throws SQLException { throw readOnly(); }
    public void updateNClob(int a0, java.sql.NClob a1) throws SQLException { throw readOnly(); }
    public void updateNString(String a0, String a1) throws SQLException { throw readOnly(); }
    public void updateNString(int a0, String a1) throws SQLException { throw readOnly(); }
    public void updateNull(String a0) throws SQLException { throw readOnly(); }
    public void updateNull(int a0) throws SQLException { throw readOnly(); }
    public void updateObject(String a0, Object a1, int a2) throws SQLException { throw readOnly(); }
    public void updateObject(String a0, Object a1) throws SQLException { throw readOnly(); }
    public void updateObject(int a0, Object a1, int a2) throws SQLException { throw readOnly(); }
    public void updateObject(int a0, Object a1) throws SQLException { throw readOnly(); }
    public void updateRef(String a0, java.sql.Ref a1) throws SQLException { throw readOnly(); }
    public void updateRef(int a0, java.sql.Ref a1) throws SQLException { throw readOnly(); }
    public void updateRow() throws SQLException { throw readOnly(); }
    public void updateRowId(String a0, java.sql.RowId a1) throws SQLException { throw readOnly(); }
    public void updateRowId(int a0, java.sql.RowId a1) throws SQLException { throw readOnly(); }
    public void updateSQLXML(String a0, java.sql.SQLXML a1) throws SQLException { throw readOnly(); }
    public void updateSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { throw readOnly(); }
    public void updateShort(String a0, short a1) throws SQLException { throw readOnly(); }
    public void updateShort(int a0, short a1) throws SQLException { throw readOnly(); }
    public void updateString(String a0, String a1) throws SQLException { throw readOnly(); }
    public void updateString(int a0, String a1) throws SQLException { throw readOnly(); }
    public void updateTime(String a0, java.sql.Time a1) throws SQLException { throw readOnly(); }
    public void updateTime(int a0, java.sql.Time a1) throws SQLException { throw readOnly(); }
    public void updateTimestamp(String a0, java.sql.Timestamp a1) throws SQLException { throw readOnly(); }
    public void updateTimestamp(int a0, java.sql.Timestamp a1) throws SQLException { throw readOnly(); }
    public boolean wasNull() throws SQLException { return rs.wasNull(); }
}
