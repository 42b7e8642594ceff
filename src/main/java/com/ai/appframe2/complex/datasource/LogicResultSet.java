/*
 * Wraps a driver result set so that rows read exactly as they do from the driver, while a failed
 * row fetch can be reported with the SQL and bound values that produced it. The constructor takes
 * the owning statement, the driver result set, the SQL text and a map of parameter values. Every
 * ResultSet method then forwards to the driver result set with the same arguments and returns its
 * result unchanged. Only next adds behaviour: it logs a failure with the SQL and parameters, then
 * rethrows it. getStatement is the one method that answers from this object's own state; no field
 * changes after construction.
 */
package com.ai.appframe2.complex.datasource;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The result set of a LogicPreparedStatement: passes every call to the real result set and keeps
 * the SQL and its parameters (index -> value) to report a failing fetch.
 */
public class LogicResultSet implements ResultSet {
  /**
   * Shared by every instance and used only by next, to record fetch failures at error level.
   */
  private static transient Log log = LogFactory.getLog(LogicResultSet.class);

  /**
   * Returned by getStatement; this class never calls it, and close does not close it.
   */
  private Statement statement = null;

  /**
   * The driver result set that receives every call, so cursor position, column values, warnings
   * and the open or closed state all live there.
   */
  private ResultSet parent = null;

  /**
   * Kept only for the error message in next; it is never executed or changed here.
   */
  private String sql = null;

  /**
   * Printed through its own toString in the error message of next and read nowhere else; the
   * reference is stored, not copied, so later changes by the caller show up in that message.
   */
  private Map params = null;

  /**
   * Stores the four arguments without checking them: parent must be non-null or the first
   * forwarded call throws NullPointerException, while a null sql or params only prints as null in
   * the log.
   */
  public LogicResultSet(Statement statement, ResultSet parent, String sql, Map params) throws SQLException {
    this.statement = statement;
    this.parent = parent;
    this.sql = sql;
    this.params = params;
  }

  /**
   * Answers with the statement passed to the constructor instead of asking parent, so code that
   * goes from the rows back to their statement reaches the creator's statement, not the driver's
   * own.
   */
  public Statement getStatement() throws SQLException {
    return statement;
  }

  /**
   * A failed row advance is logged with the SQL and parameters and then rethrown; past the last
   * row it returns false, exactly as the driver does.
   */
  public boolean next() throws SQLException {
    try {
      return parent.next();
    } catch (SQLException ex) {
      // The exception is handed to the logger too, so its stack trace is kept with the message; a
      // successful call logs nothing.
      log.error("fetch error, sql:" + sql + " params:" + params, ex);
      // The same exception object is rethrown rather than wrapped, so callers still see the
      // driver's subclass, SQL state and error code.
      throw ex;
    }
  }

  /**
   * Cursor moves other than next go straight to parent and are not logged when they fail; by JDBC
   * they are rejected with SQLException on a forward-only result set.
   */
  public boolean absolute(int row) throws SQLException {
    return parent.absolute(row);
  }

  public void afterLast() throws SQLException {
    parent.afterLast();
  }

  public void beforeFirst() throws SQLException {
    parent.beforeFirst();
  }

  /**
   * Drops update calls made on the current row before updateRow; once updateRow has run there is
   * nothing left for it to cancel.
   */
  public void cancelRowUpdates() throws SQLException {
    parent.cancelRowUpdates();
  }

  public void clearWarnings() throws SQLException {
    parent.clearWarnings();
  }

  /**
   * Closes only the driver result set; the statement field is left as it is and stays reachable
   * through getStatement, and later calls fail inside parent.
   */
  public void close() throws SQLException {
    parent.close();
  }

  public void deleteRow() throws SQLException {
    parent.deleteRow();
  }

  /**
   * Resolves a label against parent's columns; the result is the 1-based index used by the int
   * overloads below.
   */
  public int findColumn(String columnLabel) throws SQLException {
    return parent.findColumn(columnLabel);
  }

  public boolean first() throws SQLException {
    return parent.first();
  }

  public Array getArray(int columnIndex) throws SQLException {
    return parent.getArray(columnIndex);
  }

  public Array getArray(String columnLabel) throws SQLException {
    return parent.getArray(columnLabel);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    return parent.getAsciiStream(columnIndex);
  }

  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    return parent.getAsciiStream(columnLabel);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return parent.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return parent.getBigDecimal(columnLabel);
  }

  /**
   * The scale overloads are passed on unchanged, so any rounding to the scale is done by the
   * driver.
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    return parent.getBigDecimal(columnIndex, scale);
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return parent.getBigDecimal(columnLabel, scale);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return parent.getBinaryStream(columnIndex);
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    return parent.getBinaryStream(columnLabel);
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    return parent.getBlob(columnIndex);
  }

  public Blob getBlob(String columnLabel) throws SQLException {
    return parent.getBlob(columnLabel);
  }

  /**
   * Primitive getters return the driver's value for SQL NULL, which JDBC makes false or 0, so
   * wasNull must be asked right after to tell NULL apart from a real zero.
   */
  public boolean getBoolean(int columnIndex) throws SQLException {
    return parent.getBoolean(columnIndex);
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    return parent.getBoolean(columnLabel);
  }

  public byte getByte(int columnIndex) throws SQLException {
    return parent.getByte(columnIndex);
  }

  public byte getByte(String columnLabel) throws SQLException {
    return parent.getByte(columnLabel);
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    return parent.getBytes(columnIndex);
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    return parent.getBytes(columnLabel);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    return parent.getCharacterStream(columnIndex);
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException {
    return parent.getCharacterStream(columnLabel);
  }

  public Clob getClob(int columnIndex) throws SQLException {
    return parent.getClob(columnIndex);
  }

  public Clob getClob(String columnLabel) throws SQLException {
    return parent.getClob(columnLabel);
  }

  /**
   * Concurrency and type are those parent was created with; together they decide whether the
   * update methods and the scrolling calls work.
   */
  public int getConcurrency() throws SQLException {
    return parent.getConcurrency();
  }

  public String getCursorName() throws SQLException {
    return parent.getCursorName();
  }

  public Date getDate(int columnIndex) throws SQLException {
    return parent.getDate(columnIndex);
  }

  public Date getDate(String columnLabel) throws SQLException {
    return parent.getDate(columnLabel);
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return parent.getDate(columnIndex, cal);
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return parent.getDate(columnLabel, cal);
  }

  public double getDouble(int columnIndex) throws SQLException {
    return parent.getDouble(columnIndex);
  }

  public double getDouble(String columnLabel) throws SQLException {
    return parent.getDouble(columnLabel);
  }

  public int getFetchDirection() throws SQLException {
    return parent.getFetchDirection();
  }

  public int getFetchSize() throws SQLException {
    return parent.getFetchSize();
  }

  public float getFloat(int columnIndex) throws SQLException {
    return parent.getFloat(columnIndex);
  }

  public float getFloat(String columnLabel) throws SQLException {
    return parent.getFloat(columnLabel);
  }

  public int getHoldability() throws SQLException {
    return parent.getHoldability();
  }

  public int getInt(int columnIndex) throws SQLException {
    return parent.getInt(columnIndex);
  }

  public int getInt(String columnLabel) throws SQLException {
    return parent.getInt(columnLabel);
  }

  public long getLong(int columnIndex) throws SQLException {
    return parent.getLong(columnIndex);
  }

  public long getLong(String columnLabel) throws SQLException {
    return parent.getLong(columnLabel);
  }

  /**
   * Metadata comes from parent, so column names, labels and types are those of the driver's query
   * result.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return parent.getMetaData();
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return parent.getNCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return parent.getNCharacterStream(columnLabel);
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    return parent.getNClob(columnIndex);
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    return parent.getNClob(columnLabel);
  }

  public String getNString(int columnIndex) throws SQLException {
    return parent.getNString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    return parent.getNString(columnLabel);
  }

  /**
   * Returns whatever Java type the driver maps the column to; no conversion is done here.
   */
  public Object getObject(int columnIndex) throws SQLException {
    return parent.getObject(columnIndex);
  }

  public Object getObject(String columnLabel) throws SQLException {
    return parent.getObject(columnLabel);
  }

  /**
   * Conversion to the requested type is done wholly by the driver; an unsupported type surfaces as
   * the driver's SQLException.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    return parent.getObject(columnIndex, type);
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    return parent.getObject(columnIndex, map);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return parent.getObject(columnLabel, type);
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    return parent.getObject(columnLabel, map);
  }

  public Ref getRef(int columnIndex) throws SQLException {
    return parent.getRef(columnIndex);
  }

  public Ref getRef(String columnLabel) throws SQLException {
    return parent.getRef(columnLabel);
  }

  /**
   * Row number as parent counts it, starting at 1; JDBC gives 0 when there is no current row.
   */
  public int getRow() throws SQLException {
    return parent.getRow();
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    return parent.getRowId(columnIndex);
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    return parent.getRowId(columnLabel);
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    return parent.getSQLXML(columnIndex);
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    return parent.getSQLXML(columnLabel);
  }

  public short getShort(int columnIndex) throws SQLException {
    return parent.getShort(columnIndex);
  }

  public short getShort(String columnLabel) throws SQLException {
    return parent.getShort(columnLabel);
  }

  /**
   * Any column type is converted to text by the driver's rules; a SQL NULL comes back as null, not
   * as the word null.
   */
  public String getString(int columnIndex) throws SQLException {
    return parent.getString(columnIndex);
  }

  public String getString(String columnLabel) throws SQLException {
    return parent.getString(columnLabel);
  }

  public Time getTime(int columnIndex) throws SQLException {
    return parent.getTime(columnIndex);
  }

  public Time getTime(String columnLabel) throws SQLException {
    return parent.getTime(columnLabel);
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return parent.getTime(columnIndex, cal);
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    return parent.getTime(columnLabel, cal);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return parent.getTimestamp(columnIndex);
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return parent.getTimestamp(columnLabel);
  }

  /**
   * The Calendar overloads let parent build the value in that calendar's time zone when the column
   * stores none.
   */
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return parent.getTimestamp(columnIndex, cal);
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    return parent.getTimestamp(columnLabel, cal);
  }

  /**
   * JDBC rejects absolute, previous and the other scrolling calls for TYPE_FORWARD_ONLY, so this
   * value tells which of the forwarded moves can succeed.
   */
  public int getType() throws SQLException {
    return parent.getType();
  }

  public URL getURL(int columnIndex) throws SQLException {
    return parent.getURL(columnIndex);
  }

  public URL getURL(String columnLabel) throws SQLException {
    return parent.getURL(columnLabel);
  }

  /**
   * Deprecated JDBC getters are forwarded too; whether they work is up to the driver.
   */
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return parent.getUnicodeStream(columnIndex);
  }

  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    return parent.getUnicodeStream(columnLabel);
  }

  /**
   * The warnings are those collected on parent, and clearWarnings above clears the same chain.
   */
  public SQLWarning getWarnings() throws SQLException {
    return parent.getWarnings();
  }

  /**
   * Sends the row built after moveToInsertRow to the database through parent.
   */
  public void insertRow() throws SQLException {
    parent.insertRow();
  }

  public boolean isAfterLast() throws SQLException {
    return parent.isAfterLast();
  }

  public boolean isBeforeFirst() throws SQLException {
    return parent.isBeforeFirst();
  }

  /**
   * Reports parent's state, so it turns true after close above.
   */
  public boolean isClosed() throws SQLException {
    return parent.isClosed();
  }

  public boolean isFirst() throws SQLException {
    return parent.isFirst();
  }

  public boolean isLast() throws SQLException {
    return parent.isLast();
  }

  /**
   * Only parent's wrapper chain is asked; this class itself is not considered, so the answer for
   * LogicResultSet.class depends on the driver.
   */
  public boolean isWrapperFor(Class<?> x) throws SQLException {
    return parent.isWrapperFor(x);
  }

  public boolean last() throws SQLException {
    return parent.last();
  }

  public void moveToCurrentRow() throws SQLException {
    parent.moveToCurrentRow();
  }

  /**
   * Moves parent to its insert row; moveToCurrentRow above returns to the row that was current
   * before.
   */
  public void moveToInsertRow() throws SQLException {
    parent.moveToInsertRow();
  }

  public boolean previous() throws SQLException {
    return parent.previous();
  }

  /**
   * Rereads the current row from the database and discards updates on it not yet sent with
   * updateRow.
   */
  public void refreshRow() throws SQLException {
    parent.refreshRow();
  }

  /**
   * A negative count moves backward; like the other scrolling calls, a failure here is not logged.
   */
  public boolean relative(int rows) throws SQLException {
    return parent.relative(rows);
  }

  public boolean rowDeleted() throws SQLException {
    return parent.rowDeleted();
  }

  public boolean rowInserted() throws SQLException {
    return parent.rowInserted();
  }

  public boolean rowUpdated() throws SQLException {
    return parent.rowUpdated();
  }

  /**
   * Fetch direction and size are hints for the driver, which may ignore them.
   */
  public void setFetchDirection(int direction) throws SQLException {
    parent.setFetchDirection(direction);
  }

  public void setFetchSize(int rows) throws SQLException {
    parent.setFetchSize(rows);
  }

  /**
   * Unwrapping skips this wrapper and reaches the driver's objects, so calls made on the unwrapped
   * object bypass the fetch logging in next.
   */
  public <T> T unwrap(Class<T> type) throws SQLException {
    return parent.unwrap(type);
  }

  /**
   * Each update method changes only parent's current row or insert row; by JDBC the change reaches
   * the database when updateRow or insertRow runs, and only on an updatable result set.
   */
  public void updateArray(int columnIndex, Array x) throws SQLException {
    parent.updateArray(columnIndex, x);
  }

  public void updateArray(String columnLabel, Array x) throws SQLException {
    parent.updateArray(columnLabel, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
    parent.updateAsciiStream(columnIndex, x);
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
    parent.updateAsciiStream(columnLabel, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    parent.updateAsciiStream(columnIndex, x, length);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
    parent.updateAsciiStream(columnIndex, x, length);
  }

  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
    parent.updateAsciiStream(columnLabel, x, length);
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
    parent.updateAsciiStream(columnLabel, x, length);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    parent.updateBigDecimal(columnIndex, x);
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
    parent.updateBigDecimal(columnLabel, x);
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
    parent.updateBinaryStream(columnIndex, x);
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
    parent.updateBinaryStream(columnLabel, x);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
    parent.updateBinaryStream(columnIndex, x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
    parent.updateBinaryStream(columnIndex, x, length);
  }

  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
    parent.updateBinaryStream(columnLabel, x, length);
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
    parent.updateBinaryStream(columnLabel, x, length);
  }

  public void updateBlob(int columnIndex, InputStream x) throws SQLException {
    parent.updateBlob(columnIndex, x);
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    parent.updateBlob(columnIndex, x);
  }

  public void updateBlob(String columnLabel, InputStream x) throws SQLException {
    parent.updateBlob(columnLabel, x);
  }

  public void updateBlob(String columnLabel, Blob x) throws SQLException {
    parent.updateBlob(columnLabel, x);
  }

  /**
   * Lengths are passed on unchanged; the int and long overloads reach different driver methods.
   */
  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
    parent.updateBlob(columnIndex, x, length);
  }

  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
    parent.updateBlob(columnLabel, x, length);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    parent.updateBoolean(columnIndex, x);
  }

  public void updateBoolean(String columnLabel, boolean x) throws SQLException {
    parent.updateBoolean(columnLabel, x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    parent.updateByte(columnIndex, x);
  }

  public void updateByte(String columnLabel, byte x) throws SQLException {
    parent.updateByte(columnLabel, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    parent.updateBytes(columnIndex, x);
  }

  public void updateBytes(String columnLabel, byte[] x) throws SQLException {
    parent.updateBytes(columnLabel, x);
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
    parent.updateCharacterStream(columnIndex, x);
  }

  public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
    parent.updateCharacterStream(columnLabel, x);
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    parent.updateCharacterStream(columnIndex, x, length);
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    parent.updateCharacterStream(columnIndex, x, length);
  }

  public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
    parent.updateCharacterStream(columnLabel, x, length);
  }

  public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
    parent.updateCharacterStream(columnLabel, x, length);
  }

  public void updateClob(int columnIndex, Reader x) throws SQLException {
    parent.updateClob(columnIndex, x);
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException {
    parent.updateClob(columnIndex, x);
  }

  public void updateClob(String columnLabel, Reader x) throws SQLException {
    parent.updateClob(columnLabel, x);
  }

  public void updateClob(String columnLabel, Clob x) throws SQLException {
    parent.updateClob(columnLabel, x);
  }

  public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
    parent.updateClob(columnIndex, x, length);
  }

  public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
    parent.updateClob(columnLabel, x, length);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    parent.updateDate(columnIndex, x);
  }

  public void updateDate(String columnLabel, Date x) throws SQLException {
    parent.updateDate(columnLabel, x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    parent.updateDouble(columnIndex, x);
  }

  public void updateDouble(String columnLabel, double x) throws SQLException {
    parent.updateDouble(columnLabel, x);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    parent.updateFloat(columnIndex, x);
  }

  public void updateFloat(String columnLabel, float x) throws SQLException {
    parent.updateFloat(columnLabel, x);
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    parent.updateInt(columnIndex, x);
  }

  public void updateInt(String columnLabel, int x) throws SQLException {
    parent.updateInt(columnLabel, x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    parent.updateLong(columnIndex, x);
  }

  public void updateLong(String columnLabel, long x) throws SQLException {
    parent.updateLong(columnLabel, x);
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
    parent.updateNCharacterStream(columnIndex, x);
  }

  public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
    parent.updateNCharacterStream(columnLabel, x);
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
    parent.updateNCharacterStream(columnIndex, x, length);
  }

  public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
    parent.updateNCharacterStream(columnLabel, x, length);
  }

  public void updateNClob(int columnIndex, Reader x) throws SQLException {
    parent.updateNClob(columnIndex, x);
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException {
    parent.updateNClob(columnIndex, x);
  }

  public void updateNClob(String columnLabel, Reader x) throws SQLException {
    parent.updateNClob(columnLabel, x);
  }

  public void updateNClob(String columnLabel, NClob x) throws SQLException {
    parent.updateNClob(columnLabel, x);
  }

  public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
    parent.updateNClob(columnIndex, x, length);
  }

  public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
    parent.updateNClob(columnLabel, x, length);
  }

  public void updateNString(int columnIndex, String x) throws SQLException {
    parent.updateNString(columnIndex, x);
  }

  public void updateNString(String columnLabel, String x) throws SQLException {
    parent.updateNString(columnLabel, x);
  }

  /**
   * Stores SQL NULL in the column of parent's current row or insert row.
   */
  public void updateNull(int columnIndex) throws SQLException {
    parent.updateNull(columnIndex);
  }

  public void updateNull(String columnLabel) throws SQLException {
    parent.updateNull(columnLabel);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    parent.updateObject(columnIndex, x);
  }

  public void updateObject(String columnLabel, Object x) throws SQLException {
    parent.updateObject(columnLabel, x);
  }

  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
    parent.updateObject(columnIndex, x, scaleOrLength);
  }

  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
    parent.updateObject(columnLabel, x, scaleOrLength);
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException {
    parent.updateRef(columnIndex, x);
  }

  public void updateRef(String columnLabel, Ref x) throws SQLException {
    parent.updateRef(columnLabel, x);
  }

  /**
   * Writes the pending updates of the current row to the database; while on the insert row,
   * insertRow is used instead.
   */
  public void updateRow() throws SQLException {
    parent.updateRow();
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException {
    parent.updateRowId(columnIndex, x);
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException {
    parent.updateRowId(columnLabel, x);
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
    parent.updateSQLXML(columnIndex, x);
  }

  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
    parent.updateSQLXML(columnLabel, x);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    parent.updateShort(columnIndex, x);
  }

  public void updateShort(String columnLabel, short x) throws SQLException {
    parent.updateShort(columnLabel, x);
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    parent.updateString(columnIndex, x);
  }

  public void updateString(String columnLabel, String x) throws SQLException {
    parent.updateString(columnLabel, x);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    parent.updateTime(columnIndex, x);
  }

  public void updateTime(String columnLabel, Time x) throws SQLException {
    parent.updateTime(columnLabel, x);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    parent.updateTimestamp(columnIndex, x);
  }

  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
    parent.updateTimestamp(columnLabel, x);
  }

  /**
   * Refers to the last column read; each getter calls parent exactly once and reads no other
   * column, so the answer matches the getter the caller just used.
   */
  public boolean wasNull() throws SQLException {
    return parent.wasNull();
  }
}
