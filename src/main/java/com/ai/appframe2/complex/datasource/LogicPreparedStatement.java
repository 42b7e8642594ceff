/*
 * Wraps a driver PreparedStatement and passes each JDBC call on to it, while recording in a map,
 * keyed by parameter index, the values given to the primitive, BigDecimal, String, byte-array,
 * date-time and Object setters. Only the no-argument executeQuery uses that record: it hands the
 * driver's result set, the SQL text given at construction and the map to LogicResultSet.
 * Parameters must therefore be set before that call to appear in the map, and clearParameters
 * empties the map along with the driver's bindings. setFetchSize is the one call that is dropped,
 * and only when the dialect reports a Sybase database.
 */
package com.ai.appframe2.complex.datasource;

import com.ai.appframe2.bo.dialect.DialectFactory;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LogicPreparedStatement implements PreparedStatement {

  /**
   * Set once by the constructor and never reassigned; every method reaches the database through
   * this driver statement.
   */
  private PreparedStatement parent = null;

  /**
   * SQL text given at construction; this class never executes it itself, it only passes it to
   * LogicResultSet from executeQuery(), and the String-taking execute overloads ignore it.
   */
  private String sql = null;

  /**
   * Maps a boxed parameter index to the last value set for it, so a second set on the same index
   * replaces the first: setInt(1, 5) then setString(1, "a") leaves {1="a"}. Entries stay across
   * executions until they are overwritten or clearParameters runs; setNull and the stream, LOB,
   * NString and Calendar setters never touch it.
   */
  private Map map = new HashMap();

  public LogicPreparedStatement(PreparedStatement parent, String sql) {
    // Neither argument is copied or checked; closing this wrapper closes the driver statement
    // given here.
    this.parent = parent;
    this.sql = sql;
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#executeQuery()
   */
  public ResultSet executeQuery() throws SQLException {
    // The driver runs the query first, so if it throws, no LogicResultSet is built; this method
    // passes the map and sql fields themselves and makes no copy of either.
    return new LogicResultSet(this, parent.executeQuery(), sql, map);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#executeUpdate()
   */
  public int executeUpdate() throws SQLException {
    // Update results are not wrapped, and the recorded parameters stay in the map for the next
    // execution.
    return parent.executeUpdate();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    // Only forwarded: the map is not updated, so a value recorded earlier for this index stays
    // there even though the driver now binds NULL.
    parent.setNull(parameterIndex, sqlType);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setBoolean(int, boolean)
   */
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    parent.setBoolean(parameterIndex, x);
    // The value is boxed into the map only after the driver accepts it, so if the driver throws,
    // the map keeps its previous entry for this index.
    map.put(new Integer(parameterIndex), new Boolean(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setByte(int, byte)
   */
  public void setByte(int parameterIndex, byte x) throws SQLException {
    parent.setByte(parameterIndex, x);
    map.put(new Integer(parameterIndex), new Byte(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setShort(int, short)
   */
  public void setShort(int parameterIndex, short x) throws SQLException {
    parent.setShort(parameterIndex, x);
    map.put(new Integer(parameterIndex), new Short(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setInt(int, int)
   */
  public void setInt(int parameterIndex, int x) throws SQLException {
    parent.setInt(parameterIndex, x);
    // setInt(2, 7) stores key 2 with value 7; Integer keys compare by value, so a later set on
    // index 2 replaces this entry rather than adding a second one.
    map.put(new Integer(parameterIndex), new Integer(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setLong(int, long)
   */
  public void setLong(int parameterIndex, long x) throws SQLException {
    parent.setLong(parameterIndex, x);
    map.put(new Integer(parameterIndex), new Long(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setFloat(int, float)
   */
  public void setFloat(int parameterIndex, float x) throws SQLException {
    parent.setFloat(parameterIndex, x);
    map.put(new Integer(parameterIndex), new Float(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setDouble(int, double)
   */
  public void setDouble(int parameterIndex, double x) throws SQLException {
    parent.setDouble(parameterIndex, x);
    map.put(new Integer(parameterIndex), new Double(x));
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
   */
  public void setBigDecimal(int parameterIndex, BigDecimal x)
      throws SQLException {
    parent.setBigDecimal(parameterIndex, x);
    // A null BigDecimal is stored as a null value, so the index stays present as a key with no
    // value.
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setString(int, java.lang.String)
   */
  public void setString(int parameterIndex, String x) throws SQLException {
    parent.setString(parameterIndex, x);
    // As with BigDecimal, a null string leaves the key present with a null value.
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setBytes(int, byte[])
   */
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    parent.setBytes(parameterIndex, x);
    // The array itself is stored, so changing its contents after this call changes what the map
    // holds.
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
   */
  public void setDate(int parameterIndex, Date x) throws SQLException {
    parent.setDate(parameterIndex, x);
    // Only this Calendar-free overload records the date; the Calendar overload below forwards
    // without storing anything.
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
   */
  public void setTime(int parameterIndex, Time x) throws SQLException {
    parent.setTime(parameterIndex, x);
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
   */
  public void setTimestamp(int parameterIndex, Timestamp x)
      throws SQLException {
    parent.setTimestamp(parameterIndex, x);
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream,
   *      int)
   */
  public void setAsciiStream(int parameterIndex, InputStream x, int length)
      throws SQLException {
    // Stream parameters are only forwarded and never appear in the map.
    parent.setAsciiStream(parameterIndex, x, length);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream,
   *      int)
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length)
      throws SQLException {
    parent.setUnicodeStream(parameterIndex, x, length);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream,
   *      int)
   */
  public void setBinaryStream(int parameterIndex, InputStream x, int length)
      throws SQLException {
    parent.setBinaryStream(parameterIndex, x, length);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#clearParameters()
   */
  public void clearParameters() throws SQLException {
    parent.clearParameters();
    // The driver is cleared first, so if it throws, the recorded values are left untouched.
    map.clear();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType,
      int scale) throws SQLException {
    parent.setObject(parameterIndex, x, targetSqlType, scale);
    // The target SQL type and the scale go only to the driver; the map keeps the raw object x.
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType)
      throws SQLException {
    parent.setObject(parameterIndex, x, targetSqlType);
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
    parent.setObject(parameterIndex, x);
    map.put(new Integer(parameterIndex), x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#execute()
   */
  public boolean execute() throws SQLException {
    // The boolean comes straight from the driver; any result set must then be fetched with
    // getResultSet, which returns it unwrapped.
    return parent.execute();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#addBatch()
   */
  public void addBatch() throws SQLException {
    // The map is not snapshotted per batch row; after several addBatch calls it holds only the
    // latest value for each index.
    parent.addBatch();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader,
   *      int)
   */
  public void setCharacterStream(int parameterIndex, Reader reader, int length)
      throws SQLException {
    parent.setCharacterStream(parameterIndex, reader, length);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
   */
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    // Ref, Blob, Clob and Array values are forwarded but never recorded.
    parent.setRef(parameterIndex, x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
   */
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    parent.setBlob(parameterIndex, x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
   */
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    parent.setClob(parameterIndex, x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
   */
  public void setArray(int parameterIndex, Array x) throws SQLException {
    parent.setArray(parameterIndex, x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#getMetaData()
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return parent.getMetaData();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date,
   *      java.util.Calendar)
   */
  public void setDate(int parameterIndex, Date x, Calendar cal)
      throws SQLException {
    // The Calendar overloads of setDate, setTime and setTimestamp forward without recording a
    // value.
    parent.setDate(parameterIndex, x, cal);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time,
   *      java.util.Calendar)
   */
  public void setTime(int parameterIndex, Time x, Calendar cal)
      throws SQLException {
    parent.setTime(parameterIndex, x, cal);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp,
   *      java.util.Calendar)
   */
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
      throws SQLException {
    parent.setTimestamp(parameterIndex, x, cal);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
   */
  public void setNull(int paramIndex, int sqlType, String typeName)
      throws SQLException {
    // Like the two-argument setNull, this leaves any earlier map entry for paramIndex in place.
    parent.setNull(paramIndex, sqlType, typeName);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
   */
  public void setURL(int parameterIndex, URL x) throws SQLException {
    parent.setURL(parameterIndex, x);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.PreparedStatement#getParameterMetaData()
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    return parent.getParameterMetaData();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#executeQuery(java.lang.String)
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    // Runs the given SQL directly and returns the driver's result set as it is; neither the stored
    // sql nor the map is involved.
    return parent.executeQuery(sql);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#executeUpdate(java.lang.String)
   */
  public int executeUpdate(String sql) throws SQLException {
    return parent.executeUpdate(sql);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#close()
   */
  public void close() throws SQLException {
    // Closes only the driver statement; the map and sql fields are left as they are.
    parent.close();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getMaxFieldSize()
   */
  public int getMaxFieldSize() throws SQLException {
    return parent.getMaxFieldSize();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setMaxFieldSize(int)
   */
  public void setMaxFieldSize(int max) throws SQLException {
    parent.setMaxFieldSize(max);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getMaxRows()
   */
  public int getMaxRows() throws SQLException {
    return parent.getMaxRows();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setMaxRows(int)
   */
  public void setMaxRows(int max) throws SQLException {
    parent.setMaxRows(max);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setEscapeProcessing(boolean)
   */
  public void setEscapeProcessing(boolean enable) throws SQLException {
    parent.setEscapeProcessing(enable);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getQueryTimeout()
   */
  public int getQueryTimeout() throws SQLException {
    return parent.getQueryTimeout();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setQueryTimeout(int)
   */
  public void setQueryTimeout(int seconds) throws SQLException {
    parent.setQueryTimeout(seconds);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#cancel()
   */
  public void cancel() throws SQLException {
    parent.cancel();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getWarnings()
   */
  public SQLWarning getWarnings() throws SQLException {
    return parent.getWarnings();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#clearWarnings()
   */
  public void clearWarnings() throws SQLException {
    parent.clearWarnings();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setCursorName(java.lang.String)
   */
  public void setCursorName(String name) throws SQLException {
    parent.setCursorName(name);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#execute(java.lang.String)
   */
  public boolean execute(String sql) throws SQLException {
    // The sql argument is executed as given, not the text stored at construction.
    return parent.execute(sql);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getResultSet()
   */
  public ResultSet getResultSet() throws SQLException {
    // Returns the driver's result set without the LogicResultSet wrapper.
    return parent.getResultSet();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getUpdateCount()
   */
  public int getUpdateCount() throws SQLException {
    return parent.getUpdateCount();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getMoreResults()
   */
  public boolean getMoreResults() throws SQLException {
    return parent.getMoreResults();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setFetchDirection(int)
   */
  public void setFetchDirection(int direction) throws SQLException {
    parent.setFetchDirection(direction);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getFetchDirection()
   */
  public int getFetchDirection() throws SQLException {
    return parent.getFetchDirection();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#setFetchSize(int)
   */
  public void setFetchSize(int rows) throws SQLException {
    // The dialect is looked up on every call and its type is compared ignoring case, so "sybase"
    // and "SYBASE" both skip the driver call.
    if (DialectFactory.getDialect().getDatabaseType().equalsIgnoreCase(
        "SYBASE")) {
      // 如果是sybase的时候不设置fetchsize
      return;
    }
    // Reached for every other database type; on Sybase, setFetchSize(100) leaves the driver's
    // fetch size as it was, and getFetchSize reports that earlier value.
    parent.setFetchSize(rows);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getFetchSize()
   */
  public int getFetchSize() throws SQLException {
    return parent.getFetchSize();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getResultSetConcurrency()
   */
  public int getResultSetConcurrency() throws SQLException {
    return parent.getResultSetConcurrency();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getResultSetType()
   */
  public int getResultSetType() throws SQLException {
    return parent.getResultSetType();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#addBatch(java.lang.String)
   */
  public void addBatch(String sql) throws SQLException {
    // Adds literal SQL to the driver's batch; the recorded parameter values are neither used nor
    // cleared.
    parent.addBatch(sql);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#clearBatch()
   */
  public void clearBatch() throws SQLException {
    parent.clearBatch();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#executeBatch()
   */
  public int[] executeBatch() throws SQLException {
    // The driver's per-command update counts are returned directly, and the map is not cleared
    // afterwards.
    return parent.executeBatch();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getConnection()
   */
  public Connection getConnection() throws SQLException {
    return parent.getConnection();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getMoreResults(int)
   */
  public boolean getMoreResults(int current) throws SQLException {
    return parent.getMoreResults(current);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getGeneratedKeys()
   */
  public ResultSet getGeneratedKeys() throws SQLException {
    return parent.getGeneratedKeys();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#executeUpdate(java.lang.String, int)
   */
  public int executeUpdate(String sql, int autoGeneratedKeys)
      throws SQLException {
    return parent.executeUpdate(sql, autoGeneratedKeys);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#executeUpdate(java.lang.String, int[])
   */
  public int executeUpdate(String sql, int[] columnIndexes)
      throws SQLException {
    return parent.executeUpdate(sql, columnIndexes);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#executeUpdate(java.lang.String, java.lang.String[])
   */
  public int executeUpdate(String sql, String[] columnNames)
      throws SQLException {
    return parent.executeUpdate(sql, columnNames);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#execute(java.lang.String, int)
   */
  public boolean execute(String sql, int autoGeneratedKeys)
      throws SQLException {
    return parent.execute(sql, autoGeneratedKeys);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#execute(java.lang.String, int[])
   */
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    return parent.execute(sql, columnIndexes);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#execute(java.lang.String, java.lang.String[])
   */
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    return parent.execute(sql, columnNames);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.sql.Statement#getResultSetHoldability()
   */
  public int getResultSetHoldability() throws SQLException {
    return parent.getResultSetHoldability();
  }

  /**
   * From here on, the stream, reader, LOB, NString, RowId and SQLXML setters only forward; none of
   * them records a value in the map.
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    parent.setAsciiStream(parameterIndex, x);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    parent.setAsciiStream(parameterIndex, x, length);
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    parent.setBinaryStream(parameterIndex, x);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    parent.setBinaryStream(parameterIndex, x, length);
  }

  public void setBlob(int parameterIndex, InputStream x) throws SQLException {
    parent.setBlob(parameterIndex, x);
  }

  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
    parent.setBlob(parameterIndex, x, length);
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    parent.setCharacterStream(parameterIndex, reader);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    parent.setCharacterStream(parameterIndex, reader, length);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    parent.setClob(parameterIndex, reader);
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    parent.setClob(parameterIndex, reader, length);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    parent.setNCharacterStream(parameterIndex, reader);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    parent.setNCharacterStream(parameterIndex, reader, length);
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    parent.setNClob(parameterIndex, value);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    parent.setNClob(parameterIndex, reader);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    parent.setNClob(parameterIndex, reader, length);
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    // Although it takes a String, this setter is not recorded, unlike setString.
    parent.setNString(parameterIndex, value);
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    parent.setRowId(parameterIndex, x);
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    parent.setSQLXML(parameterIndex, xmlObject);
  }

  public void closeOnCompletion() throws SQLException {
    parent.closeOnCompletion();
  }

  public boolean isCloseOnCompletion() throws SQLException {
    return parent.isCloseOnCompletion();
  }

  public boolean isClosed() throws SQLException {
    // Reflects the driver statement's own state, which closeOnCompletion can change once its
    // result sets close.
    return parent.isClosed();
  }

  public boolean isPoolable() throws SQLException {
    return parent.isPoolable();
  }

  public void setPoolable(boolean poolable) throws SQLException {
    parent.setPoolable(poolable);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // Both wrapper queries go to the driver statement, so only what it implements or wraps is
    // reported; this class itself is not checked.
    return parent.isWrapperFor(iface);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    return parent.unwrap(iface);
  }

}
