/*
 * Presents the documents of a MongoDB cursor as a forward-only, read-only JDBC ResultSet. next()
 * pulls one document from the cursor into a shared current field, and callers must call it before
 * any getter. Every supported getter goes through one of two value lookups, by upper-cased label
 * or by 1-based position in the document's key order, and each lookup records whether the value
 * was null for wasNull(). The numeric, boolean, decimal and date getters then convert that raw
 * value to the JDBC type. Scrolling, updating, metadata, stream, LOB and calendar methods all
 * throw SQLException("unsupported").
 */
package com.ai.appframe2.mongodb.resultset;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A ResultSet over a MongoDB cursor: next() moves to the next document, the getters read its
 * fields by label (upper-case key) or by position and convert them to the JDBC type.
 */
public class MongoDBResultSet implements ResultSet {
    /**
     * Source of documents, read only in next() and closed in close(); both dereference it, so it
     * must not be null when they are called.
     */
    private DBCursor cursor = null;
    /**
     * The document the getters read: null until the first successful next(), and still holding the
     * last document after next() returns false or close() runs, since neither clears it.
     */
    private DBObject current = null;
    /**
     * Set by each value lookup and read by wasNull(), so it describes only the most recent column
     * read; a missing key and a key stored with a null value both set it to true.
     */
    private boolean wasNull = false;

    /**
     * Only stores the cursor; nothing is fetched until next() is called, so a fresh result set has
     * no current document.
     */
    public MongoDBResultSet(DBCursor cursor) throws SQLException {
        this.cursor = cursor;
    }

    /**
     * Gives the raw current DBObject for fields the typed getters can't convert; before the first
     * next() it returns null instead of throwing as the getters do.
     */
    public DBObject curObject() throws SQLException {
        return current;
    }

    /**
     * Label lookup behind every String-keyed getter: the label is upper-cased before the get, so
     * only upper-case keys can be found. For example getString("name") reads key NAME, and a
     * document storing the key as name yields null with wasNull set to true. With no current
     * document it throws before touching wasNull.
     */
    private Object value(String columnLabel) throws SQLException {
        if (current == null) {
            throw new SQLException("no current document.");
        }
        Object v = current.get(StringUtils.upperCase(columnLabel));
        wasNull = (v == null);
        return v;
    }

    private Object value(int columnIndex) throws SQLException {
        if (current == null) {
            throw new SQLException("no current document.");
        }
        // Copies the key set into a list on every call so a position can be picked; column 1 is
        // the first key in the document's own iteration order, so keys _id, NAME, AGE make index 2
        // read NAME.
        List keys = new ArrayList(current.keySet());
        // Indexes are 1-based as in JDBC; 0, negatives and anything past the key count throw
        // SQLException rather than an IndexOutOfBoundsException from the list.
        if (columnIndex < 1 || columnIndex > keys.size()) {
            throw new SQLException("invalid column index:" + columnIndex);
        }
        Object v = current.get((String) keys.get(columnIndex - 1));
        wasNull = (v == null);
        return v;
    }

    /**
     * Shared conversion for the numeric getters: a Number passes through, anything else is parsed
     * from its toString() as a BigDecimal. A String "12.5" becomes 12.5, which getInt then
     * truncates to 12; a non-numeric string such as "abc" throws NumberFormatException, an
     * unchecked exception, not SQLException. Callers must rule out null first.
     */
    private static Number number(Object v) {
        return v instanceof Number ? (Number) v : new BigDecimal(v.toString());
    }

    /**
     * hasNext() is checked first so the cursor's next() is never called past the end. On false,
     * current is not reset, so getters keep returning the last document's values.
     */
    public boolean next() throws SQLException {
        if (cursor.hasNext()) {
            current = cursor.next();
            return true;
        }
        return false;
    }

    /**
     * Closes only the cursor; current stays set, so getters still read the last document
     * afterwards, and isClosed() cannot report the state because it throws.
     */
    public void close() throws SQLException {
        cursor.close();
    }

    /**
     * Reflects only the last value lookup; unsupported getters throw before reaching it and leave
     * the flag unchanged.
     */
    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    /**
     * Any stored type is rendered with toString(), so a date or nested document returns its string
     * form rather than failing; null stays null.
     */
    public String getString(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? null : v.toString();
    }

    /**
     * A stored Boolean is used as is; otherwise null gives false and other values go through
     * number(...) and test intValue() != 0. So 2 gives true, 0 gives false, and 0.5 also gives
     * false because intValue() truncates it to 0; a string such as "true" throws
     * NumberFormatException.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : v != null && number(v).intValue() != 0;
    }

    /**
     * Null reads as 0, so wasNull() is the only way to tell it from a stored 0. byteValue() keeps
     * just the low 8 bits with no range check: a stored 300 comes back as 44.
     */
    public byte getByte(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).byteValue();
    }

    /**
     * Same null-as-0 rule; shortValue() wraps out-of-range values the same way, for example 40000
     * becomes -25536.
     */
    public short getShort(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).shortValue();
    }

    /**
     * intValue() drops any fraction and wraps values beyond the int range, for example a stored
     * 3.9 reads as 3.
     */
    public int getInt(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).intValue();
    }

    /**
     * Strings are parsed through BigDecimal first, so "10000000000" reads as 10000000000 here,
     * where getInt would wrap it to 1410065408.
     */
    public long getLong(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).longValue();
    }

    /**
     * floatValue() can round large integers, for example a stored 16777217 reads as 16777216.0.
     */
    public float getFloat(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).floatValue();
    }

    /**
     * Null reads as 0.0; strings in exponent form such as "1e3" parse through BigDecimal to
     * 1000.0.
     */
    public double getDouble(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? 0 : number(v).doubleValue();
    }

    /**
     * The scale-taking overload throws even though the one-argument getBigDecimal below converts
     * values.
     */
    public BigDecimal getBigDecimal(int columnIndex, int arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Bytes are not returned here; getObject gives the raw stored value instead.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * The stored value must be a java.util.Date; any other non-null type, such as a string, throws
     * ClassCastException. The full millisecond value is kept, so the time of day is not cut off in
     * the returned java.sql.Date.
     */
    public Date getDate(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? null : new Date(((java.util.Date) v).getTime());
    }

    /**
     * Keeps the full millisecond value, so the date part is carried inside the Time rather than
     * cleared.
     */
    public Time getTime(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? null : new Time(((java.util.Date) v).getTime());
    }

    /**
     * Precision is milliseconds, the resolution of java.util.Date, so the nanos field holds at
     * most the millisecond fraction.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null ? null : new Timestamp(((java.util.Date) v).getTime());
    }

    /**
     * The stream getters all throw; text is read with getString instead.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Label twin of getString(int); the same upper-casing lookup and toString() rule apply.
     */
    public String getString(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? null : v.toString();
    }

    /**
     * Same rules as getBoolean(int): a Boolean as is, null as false, other values true when
     * intValue() is non-zero.
     */
    public boolean getBoolean(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v instanceof Boolean ? ((Boolean) v).booleanValue() : v != null && number(v).intValue() != 0;
    }

    /**
     * The String-keyed numeric getters mirror the index versions: null gives 0 and number(...)
     * does the conversion, with the same truncation and wrapping.
     */
    public byte getByte(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? 0 : number(v).byteValue();
    }

    public short getShort(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? 0 : number(v).shortValue();
    }

    public int getInt(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? 0 : number(v).intValue();
    }

    public long getLong(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? 0 : number(v).longValue();
    }

    public float getFloat(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? 0 : number(v).floatValue();
    }

    public double getDouble(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? 0 : number(v).doubleValue();
    }

    public BigDecimal getBigDecimal(String columnLabel, int arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * As with getDate(int), a non-Date value throws ClassCastException, and the time of day is
     * kept.
     */
    public Date getDate(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? null : new Date(((java.util.Date) v).getTime());
    }

    public Time getTime(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? null : new Time(((java.util.Date) v).getTime());
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null ? null : new Timestamp(((java.util.Date) v).getTime());
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Warnings are not tracked, and clearWarnings() throws too, so generic JDBC code calling
     * either must catch SQLException.
     */
    public SQLWarning getWarnings() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void clearWarnings() throws SQLException {
        throw new SQLException("unsupported");
    }

    public String getCursorName() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * No metadata is offered; positions come from each document's own keys, so callers wanting
     * field names read curObject().keySet().
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Returns the raw stored value with no conversion, so this getter works for any field type;
     * null and a missing key both give null.
     */
    public Object getObject(int columnIndex) throws SQLException {
        return value(columnIndex);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return value(columnLabel);
    }

    /**
     * No label-to-index mapping is offered; since positions follow each document's key order, an
     * index found for one row need not hold for the next.
     */
    public int findColumn(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Null and BigDecimal values pass straight through; anything else goes via toString(), so a
     * Double 0.1 becomes exactly 0.1 rather than the long binary expansion new BigDecimal(double)
     * gives, and an Integer 42 becomes 42. Non-numeric strings throw NumberFormatException.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        Object v = value(columnIndex);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    /**
     * Same conversion as the index version, keyed by the upper-cased label.
     */
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        Object v = value(columnLabel);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    /**
     * Cursor position is not tracked, so position queries and every scrolling move throw; only
     * forward movement through next() is offered.
     */
    public boolean isBeforeFirst() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean isAfterLast() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean isFirst() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean isLast() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void beforeFirst() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void afterLast() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean first() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean last() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * No row counter is kept, so the current row number cannot be read.
     */
    public int getRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean absolute(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean relative(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean previous() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Fetch direction and size can be neither set nor read here; batching follows the cursor's own
     * settings.
     */
    public void setFetchDirection(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public int getFetchDirection() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setFetchSize(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public int getFetchSize() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Type and concurrency are not reported, even though the behaviour is forward-only and
     * read-only.
     */
    public int getType() throws SQLException {
        throw new SQLException("unsupported");
    }

    public int getConcurrency() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Change tracking is not offered, since nothing here modifies documents.
     */
    public boolean rowUpdated() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean rowInserted() throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean rowDeleted() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Every update method, by index or by label, throws; documents cannot be written through this
     * class.
     */
    public void updateNull(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBoolean(int columnIndex, boolean arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateByte(int columnIndex, byte arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateShort(int columnIndex, short arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateInt(int columnIndex, int arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateLong(int columnIndex, long arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateFloat(int columnIndex, float arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateDouble(int columnIndex, double arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBigDecimal(int columnIndex, BigDecimal arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateString(int columnIndex, String arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBytes(int columnIndex, byte[] arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateDate(int columnIndex, Date arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateTime(int columnIndex, Time arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateTimestamp(int columnIndex, Timestamp arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateAsciiStream(int columnIndex, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBinaryStream(int columnIndex, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateCharacterStream(int columnIndex, Reader arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateObject(int columnIndex, Object arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateObject(int columnIndex, Object arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNull(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBoolean(String columnLabel, boolean arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateByte(String columnLabel, byte arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateShort(String columnLabel, short arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateInt(String columnLabel, int arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateLong(String columnLabel, long arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateFloat(String columnLabel, float arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateDouble(String columnLabel, double arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBigDecimal(String columnLabel, BigDecimal arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateString(String columnLabel, String arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBytes(String columnLabel, byte[] arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateDate(String columnLabel, Date arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateTime(String columnLabel, Time arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateTimestamp(String columnLabel, Timestamp arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateAsciiStream(String columnLabel, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBinaryStream(String columnLabel, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateCharacterStream(String columnLabel, Reader arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateObject(String columnLabel, Object arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateObject(String columnLabel, Object arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Row-level insert, update, delete and refresh throw as well, as does moving to or from an
     * insert row.
     */
    public void insertRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void deleteRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void refreshRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void cancelRowUpdates() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void moveToInsertRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void moveToCurrentRow() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * No Statement stands behind this result set; it is built straight from a cursor.
     */
    public Statement getStatement() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Type-map reads throw; getObject without a map returns the raw value.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Ref, Blob, Clob and Array getters throw; getObject returns the raw value instead.
     */
    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Clob getClob(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Ref getRef(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Clob getClob(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Array getArray(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Calendar overloads throw; the plain date and time getters use the stored milliseconds with
     * no time-zone adjustment.
     */
    public Date getDate(int columnIndex, Calendar arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Date getDate(String columnLabel, Calendar arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Time getTime(int columnIndex, Calendar arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Time getTime(String columnLabel, Calendar arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Timestamp getTimestamp(int columnIndex, Calendar arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Timestamp getTimestamp(String columnLabel, Calendar arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * URLs are not parsed; getString gives the stored text.
     */
    public URL getURL(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public URL getURL(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateRef(int columnIndex, Ref arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateRef(String columnLabel, Ref arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBlob(int columnIndex, Blob arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBlob(String columnLabel, Blob arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateClob(int columnIndex, Clob arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateClob(String columnLabel, Clob arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateArray(int columnIndex, Array arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateArray(String columnLabel, Array arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Row ids throw; the document's _id key is lower case, so the upper-casing label getters look
     * up _ID and miss it, leaving index reads or curObject() as the ways to reach it.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateRowId(int columnIndex, RowId arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateRowId(String columnLabel, RowId arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Holdability is not reported.
     */
    public int getHoldability() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Throws rather than reporting state, so callers must track closing themselves.
     */
    public boolean isClosed() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNString(int columnIndex, String arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNString(String columnLabel, String arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * NClob reads and writes throw like the other LOB methods.
     */
    public void updateNClob(int columnIndex, NClob arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNClob(String columnLabel, NClob arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * SQLXML reads and writes throw as well.
     */
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateSQLXML(int columnIndex, SQLXML arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateSQLXML(String columnLabel, SQLXML arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * The N-string getters throw even though getString returns the same text.
     */
    public String getNString(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public String getNString(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNCharacterStream(int columnIndex, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNCharacterStream(String columnLabel, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateAsciiStream(int columnIndex, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBinaryStream(int columnIndex, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateCharacterStream(int columnIndex, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateAsciiStream(String columnLabel, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBinaryStream(String columnLabel, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateCharacterStream(String columnLabel, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBlob(int columnIndex, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBlob(String columnLabel, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateClob(int columnIndex, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateClob(String columnLabel, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNClob(int columnIndex, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNClob(String columnLabel, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNCharacterStream(int columnIndex, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNCharacterStream(String columnLabel, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * The length-free stream and LOB update overloads throw like the sized ones.
     */
    public void updateAsciiStream(int columnIndex, InputStream arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBinaryStream(int columnIndex, InputStream arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateCharacterStream(int columnIndex, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateAsciiStream(String columnLabel, InputStream arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBinaryStream(String columnLabel, InputStream arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateCharacterStream(String columnLabel, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBlob(int columnIndex, InputStream arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateBlob(String columnLabel, InputStream arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateClob(int columnIndex, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateClob(String columnLabel, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNClob(int columnIndex, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void updateNClob(String columnLabel, Reader arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Typed getObject throws; the untyped getObject gives the raw value for the caller to convert.
     */
    public <T> T getObject(int columnIndex, Class<T> arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public <T> T getObject(String columnLabel, Class<T> arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Unwrapping is not offered; curObject() is the way to reach the underlying document.
     */
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Throws instead of answering false, so probing code must catch SQLException.
     */
    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        throw new SQLException("unsupported");
    }
}
