/*
 * Runs SQL against MongoDB behind the JDBC PreparedStatement interface, with real handling only
 * for INSERT statements and queries. The constructor matches the SQL against
 * SqlPatterns.INSERT_PATTERN and, on a match, turns the column and value lists into ordered
 * column/value pairs in which "?" and "UUID" are markers to fill in later. The set* methods record
 * bound values in paramsMap. execute() turns the pairs plus those values into one document and
 * inserts it; addBatch() builds a document and queues it, and executeBatch() inserts the queue
 * into the collection named by the table. executeQuery() hands the SQL and the values, in index
 * order, to MongoDBDataStoreHelper and wraps the resulting cursor in a MongoDBResultSet.
 */
package com.ai.appframe2.mongodb.resultset;

import com.ai.appframe2.mongodb.SqlPatterns;
import com.ai.appframe2.mongodb.adapter.MongoDBAdapter;
import com.ai.appframe2.mongodb.connection.MongoDBConnection;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreHelper;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;
import com.ai.appframe2.mongodb.id.generator.MongoIdGeneratorAdapter;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对应用户真正使用的PreparedStatement
 **/
public class MongoDBPreparedStatement implements PreparedStatement {
    private static transient Log LOG = LogFactory.getLog(MongoDBPreparedStatement.class);//日志
    private String strSql = "";//sql语句
    /**
     * A TreeMap keeps keys sorted, so values() yields parameters in index order; consumers read
     * them positionally, so only the order of the indexes matters, not their exact numbers.
     */
    private Map<Integer, Object> paramsMap = new TreeMap<Integer, Object>();//参数存放
    /**
     * Set only by the constructor, when the SQL matches INSERT_PATTERN; execute, addBatch and
     * executeBatch do nothing unless it is true.
     */
    private boolean isInsert = false;//是否是insert语句
    /**
     * Upper-cased and trimmed; used both as the collection name and as the key passed to
     * MongoIdGeneratorAdapter.getNewId.
     */
    private String tableName = "";//常用于表名提取,针对insert语句
    /**
     * Documents built by addBatch and waiting for executeBatch; emptied after a successful insert
     * or by clearBatch.
     */
    private List<DBObject> batchAddedList = new ArrayList<DBObject>();//参看addBatch和executeBatch
    /**
     * Filled once by the constructor in the column order of the SQL; each value is either a parsed
     * literal or one of the markers "?" and "UUID".
     */
    private List<InsertKeyValue> insertColumnKeyValueList = new ArrayList<InsertKeyValue>();//key:column value:value
    /**
     * Read by getCollection and by the cursor lookup in executeQuery, so it must stay the
     * connection this statement was created on.
     */
    private Connection conn = null;//必须将相关的连接保存起来

    /**
     * One column of the INSERT paired with its parsed value or marker, kept in a list so the SQL's
     * column order is preserved.
     */
    private class InsertKeyValue {
        public String key;
        public Object value;

        public InsertKeyValue(String _k, Object _v) {
            key = _k;
            value = _v;
        }
    }


    /**
     * For SQL that does not match INSERT_PATTERN only strSql and conn are set, and the statement
     * can then only be queried.
     */
    public MongoDBPreparedStatement(String sql, Connection _conn) {
        this.strSql = sql;
        this.conn = _conn;
        //对insert语句的特殊处理
        Matcher matcher = SqlPatterns.INSERT_PATTERN.matcher(strSql);


        if (matcher.matches()) {
            this.isInsert = true;
            // Group 1 of the pattern is taken as the table name, group 2 as the column list and
            // group 3 as the value list.
            this.tableName = StringUtils.upperCase(StringUtils.trim(matcher.group(1)));

            String columns = matcher.group(2);
            String values = matcher.group(3);
            List<String> columnList = new ArrayList<String>();
            List<Object> valueList = new ArrayList<Object>();

            // Column names are split on every comma, with no quote handling, then trimmed and
            // upper-cased so they become the document keys.
            for (String _c : StringUtils.split(columns, ",")) {
                columnList.add(StringUtils.upperCase(StringUtils.trim(_c)));
            }
            // The lookahead accepts a comma only if an even number of single quotes follows it up
            // to the end, so the comma lies outside any quoted literal; for example "'a,b', ?, 5"
            // splits into "'a,b'", "?" and "5".
            for (String _v : values.split(",(?=(?:[^']*'[^']*')*[^']*$)")) {//引号内的逗号不作分隔
                String value = StringUtils.trim(_v);

                //主要是为了关于时间的特殊处理
                if (StringUtils.equalsIgnoreCase(value, "SYSDATE")) {
                    // The Date is created once, here, so every execute or batch row from this
                    // statement stores this same construction-time instance.
                    valueList.add(new java.util.Date());
                } else if (StringUtils.equalsIgnoreCase(value, "?")) {
                    // The marker is stored as the literal string "?", which
                    // constructMongoDocOfCurrent later swaps for the next bound parameter.
                    valueList.add("?");
                } else if (StringUtils.endsWithIgnoreCase(value, "$seq.nextval")) {
                    //序列值在生成文档时替换为新的id
                    valueList.add("UUID");
                } else if (StringUtils.equals(value, "null")) {
                    // The comparison is case-sensitive, so only lowercase null yields a null
                    // value; "NULL" falls through to the BigDecimal branch and throws
                    // NumberFormatException there.
                    valueList.add(null);
                } else {//字符：'whale' 或者 数字：234242
                    // A quoted literal is stored as group 1 of SINGLE_QUOTE_PATTERN, the text
                    // captured inside the quotes.
                    Matcher strMatcher = SqlPatterns.SINGLE_QUOTE_PATTERN.matcher(value);
                    if (strMatcher.matches()) {
                        valueList.add(strMatcher.group(1));

                    } else {
                        // Any other text must be numeric; otherwise BigDecimal throws an unchecked
                        // NumberFormatException out of the constructor.
                        valueList.add(new BigDecimal(value));
                    }
                }
            }

            // Columns and values are paired by position and the loop runs once per column, so
            // extra values are dropped and too few values throw IndexOutOfBoundsException.
            for (int i = 0; i < columnList.size(); i++) {
                insertColumnKeyValueList.add(new InsertKeyValue(columnList.get(i), valueList.get(i)));
            }
        }
    }


    /**
     * Runs the given SQL with an empty parameter list; values bound on this statement are not
     * used.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        if (StringUtils.isEmpty(sql)) {
            throw new SQLException("query sql is empty.");
        }
        MongoDBDataStoreImpl.SqlHolder sqlHolder = new MongoDBDataStoreImpl.SqlHolder(sql, new ArrayList<Object>(0));
        return executeQuery(sqlHolder);
    }

    /**
     * The bound values are handed over as a list in ascending index order, matching the
     * placeholders positionally.
     */
    public ResultSet executeQuery() throws SQLException {
        if (StringUtils.isEmpty(strSql)) {
            throw new SQLException("query sql is empty.");
        }
        List<Object> params = new ArrayList<Object>(paramsMap.values());
        MongoDBDataStoreImpl.SqlHolder sqlHolder = new MongoDBDataStoreImpl.SqlHolder(strSql, params);
        return executeQuery(sqlHolder);
    }

    /**
     * Both public executeQuery forms end here; parse errors are printed and rethrown as
     * SQLException, whose message always quotes strSql, even when the holder carried a different
     * SQL string.
     */
    private ResultSet executeQuery(MongoDBDataStoreImpl.SqlHolder sqlHolder) throws SQLException {
        MongoDBAdapter.MongoSelectObject selectObject = null;
        try {
            selectObject = MongoDBDataStoreHelper.parseSql(sqlHolder);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException("error occurs when execute sql:" + strSql);
        }


        // The cursor is looked up through the statement's own connection, using the filter and
        // fields that parseSql produced.
        DBCursor cursor = MongoDBDataStoreHelper.getDBCursorFromSelectObject(conn, selectObject);

        // The result set wraps the live cursor, so rows are read from MongoDB as the caller
        // iterates.
        ResultSet rs = new MongoDBResultSet(cursor);

        return rs;
    }

    /**
     * For non-insert statements this does nothing and no parameters are cleared.
     */
    public void addBatch() throws SQLException {
        if (isInsert) {
            //拼凑JSON语句

            BasicDBObject object = null;
            try {
                // Any failure while building, including id generation or running out of bound
                // values, is logged and rethrown as SQLException naming the table.
                object = constructMongoDocOfCurrent();
            } catch (Exception e) {
                LOG.error("get new id error of:" + tableName, e);
                throw new SQLException("get new id error of:" + tableName);
            }
            batchAddedList.add(object);

            //将参数清空
            paramsMap.clear();
        }
    }

    /**
     * Builds one document from insertColumnKeyValueList in column order: each "?" takes the next
     * bound value, each "UUID" gets a fresh id for tableName, and any other value is copied as
     * parsed. For INSERT INTO T(A,B,C) VALUES(?, T$SEQ.NEXTVAL, ?) with values "x" at index 1 and
     * 5 at index 2, the result is {A:"x", B:<new id>, C:5}. With fewer bound values than "?"
     * markers, it.next() throws NoSuchElementException; any surplus values are ignored.
     */
    private BasicDBObject constructMongoDocOfCurrent() throws Exception {
        BasicDBObject doc = new BasicDBObject();
        Iterator<Object> it = paramsMap.values().iterator();
        for (InsertKeyValue entry : insertColumnKeyValueList) {
            String columnName = entry.key;
            Object fValue = entry.value;

            if (fValue instanceof String && StringUtils.equalsIgnoreCase("?", (String) fValue)) {
                fValue = it.next();
            } else if (fValue instanceof String && StringUtils.equalsIgnoreCase("UUID", (String) fValue)) {
                fValue = MongoIdGeneratorAdapter.getNewId(tableName);
            }
            doc.append(columnName, fValue);
        }
        return doc;
    }


    /**
     * Requires conn to be a MongoDBConnection; for any other Connection db stays null and the
     * getCollection call on it fails.
     */
    private DBCollection getCollection() {

        DB db = null;
        if (conn instanceof MongoDBConnection) {
            db = ((MongoDBConnection) conn).getMongoDatabase();
        }
        DBCollection collection = db.getCollection(tableName);
        return collection;
    }

    /**
     * All queued documents go to MongoDB in a single insert call, and the queue is cleared only
     * after that call returns, so documents stay queued if it throws. The returned array is always
     * empty, whatever the number of rows.
     */
    public int[] executeBatch() throws SQLException {
        if (isInsert && !batchAddedList.isEmpty()) {
            DBCollection collection = getCollection();

            collection.insert(batchAddedList);
            batchAddedList.clear();
        }
        return new int[0];
    }

    /**
     * 执行当前的insert语句
     *
     * @see java.sql.PreparedStatement#execute()
     */
    public boolean execute() throws SQLException {
        // Inserts one document built from the current parameters. The parameters are not cleared,
        // so calling it again without rebinding inserts another document with the same values (and
        // a new id for any "UUID" column). It always returns false.
        if (isInsert) {
            //拼凑JSON语句
            BasicDBObject object = null;
            try {
                object = constructMongoDocOfCurrent();
            } catch (Exception e) {
                LOG.error("get new id error of:" + tableName, e);
                throw new SQLException("get new id error of:" + tableName);
            }
            DBCollection collection = getCollection();
            collection.insert(object);
        }
        return false;
    }




    /**
     * Direct SQL updates are rejected; INSERTs are handled through execute() and batches instead.
     */
    public int executeUpdate(String sql) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");

    }

    /**
     * Does nothing, so queued batch documents and bound parameters stay in memory.
     */
    public void close() throws SQLException {

    }

    /**
     * Methods like this one, which only throw SQLException, mark JDBC features with no MongoDB
     * mapping here.
     */
    public int getMaxFieldSize() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setMaxFieldSize(int max) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int getMaxRows() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setMaxRows(int max) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int getQueryTimeout() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void cancel() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public SQLWarning getWarnings() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void clearWarnings() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setCursorName(String name) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean execute(String sql) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public ResultSet getResultSet() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int getUpdateCount() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean getMoreResults() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setFetchDirection(int direction) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int getFetchDirection() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    /**
     * Accepted and ignored, unlike getFetchSize, which throws.
     */
    public void setFetchSize(int rows) throws SQLException {


    }

    public int getFetchSize() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int getResultSetConcurrency() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int getResultSetType() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void addBatch(String sql) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    /**
     * Discards only the queued documents; the values in paramsMap are left as they are.
     */
    public void clearBatch() throws SQLException {
        batchAddedList.clear();
    }

    public Connection getConnection() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean getMoreResults(int current) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }


    /**
     * A fixed 0 is returned instead of a holdability setting.
     */
    public int getResultSetHoldability() throws SQLException {
        return 0;
    }

    /**
     * Returns 0 without running anything; INSERTs must go through execute() or
     * addBatch/executeBatch.
     */
    public int executeUpdate() throws SQLException {
        return 0;
    }


    /**
     * Stores nothing, so the placeholder at this index is filled by the next higher bound value,
     * and the last placeholder runs short.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {

    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // Each supported setter stores the boxed value under its index, replacing any value bound
        // there earlier.
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        // The array is stored by reference, so changing it before execution changes what is
        // inserted or queried.
        paramsMap.put(parameterIndex, x);

    }

    @Override
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    /**
     * Stream setters with int lengths accept the call but store nothing.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    }

    /**
     * Clearing empties paramsMap, leaving the queued batch untouched.
     */
    @Override
    public void clearParameters() throws SQLException {
        paramsMap.clear();
    }

    /**
     * Only the two-argument setObject records a value; the variants with a target SQL type store
     * nothing.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        paramsMap.put(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
    }

    /**
     * Returns null, so callers cannot get column metadata before executing.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return null;
    }

    /**
     * The Calendar forms of the date/time setters store nothing, unlike the two-argument forms
     * above.
     */
    @Override
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    }

    @Override
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return null;
    }

    


    /**
     * The JDBC 4 setters for row ids, national strings, LOBs, XML and long-length streams all
     * throw SQLException.
     */
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    /**
     * Lifecycle and pooling queries throw SQLException, even though close() itself succeeds.
     */
    public boolean isClosed() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void setPoolable(boolean poolable) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean isPoolable() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public void closeOnCompletion() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean isCloseOnCompletion() throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    /**
     * Wrapper access throws, so callers cannot unwrap this statement to another type.
     */
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        throw new SQLException("unsupproted method in mongodb.");
    }

}
