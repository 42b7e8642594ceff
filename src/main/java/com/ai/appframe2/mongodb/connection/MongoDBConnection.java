/*
 * Adapts a MongoDB DB handle to the JDBC Connection interface so JDBC-style callers can get
 * statements for it. The only working path is prepareStatement in its six overloads: each builds a
 * new MongoDBPreparedStatement from the SQL text and this connection, whose getMongoDatabase
 * exposes the DB. setAutoCommit, commit, rollback and close return without effect, and most other
 * calls throw SQLException, so callers must not rely on metadata, isClosed, isValid or unwrap.
 */
package com.ai.appframe2.mongodb.connection;

import com.ai.appframe2.mongodb.resultset.MongoDBPreparedStatement;
import com.mongodb.DB;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A Connection over a MongoDB database: prepareStatement gives a MongoDBPreparedStatement,
 * commit/rollback/close/setAutoCommit do nothing, everything else is unsupported.
 */
public class MongoDBConnection implements Connection {
    /**
     * The database behind every statement from this connection; only the constructor assigns it,
     * so it stays the same for the connection's life.
     */
    private DB db = null;

    /**
     * Stores the DB as given, with no null check.
     */
    public MongoDBConnection(DB db) {
        this.db = db;
    }

    /**
     * The way past the JDBC facade: MongoIdGeneratorAdapter casts a Connection to this class and
     * calls this to reach collections directly.
     */
    public DB getMongoDatabase() {
        return db;
    }

    /**
     * Plain Statement objects are not offered, so callers must go through one of the
     * prepareStatement overloads.
     */
    public Statement createStatement() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Each call builds a new statement; the connection keeps no record of the statements it handed
     * out.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new MongoDBPreparedStatement(sql, this);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        throw new SQLException("unsupported");
    }

    public String nativeSQL(String sql) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * The flag is not stored, so a later getAutoCommit cannot report it and throws instead.
     */
    public void setAutoCommit(boolean arg0) throws SQLException {
        // the client is shared and owned by MongoDBDataSourceImpl
    }

    public boolean getAutoCommit() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Returns without effect, so this connection gives no transaction boundary and grouping
     * several statements into one commit has no meaning here.
     */
    public void commit() throws SQLException {
        // the client is shared and owned by MongoDBDataSourceImpl
    }

    /**
     * Nothing done through earlier statements is undone here, so error handling that counts on
     * rollback must undo its changes by other means.
     */
    public void rollback() throws SQLException {
        // the client is shared and owned by MongoDBDataSourceImpl
    }

    /**
     * Closing keeps the DB handle, so getMongoDatabase still returns it afterwards and further
     * statements can still be prepared.
     */
    public void close() throws SQLException {
        // the client is shared and owned by MongoDBDataSourceImpl
    }

    /**
     * Throws rather than answering, since close keeps no state to report; any caller that checks
     * for a closed connection gets an SQLException.
     */
    public boolean isClosed() throws SQLException {
        throw new SQLException("unsupported");
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setReadOnly(boolean arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean isReadOnly() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setCatalog(String arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public String getCatalog() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setTransactionIsolation(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public int getTransactionIsolation() throws SQLException {
        throw new SQLException("unsupported");
    }

    public SQLWarning getWarnings() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void clearWarnings() throws SQLException {
        throw new SQLException("unsupported");
    }

    public Statement createStatement(int arg0, int arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * The result-set type and concurrency arguments are ignored; the statement is built exactly as
     * by prepareStatement(sql).
     */
    public PreparedStatement prepareStatement(String sql, int arg1, int arg2) throws SQLException {
        return new MongoDBPreparedStatement(sql, this);
    }

    public CallableStatement prepareCall(String sql, int arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setHoldability(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public int getHoldability() throws SQLException {
        throw new SQLException("unsupported");
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLException("unsupported");
    }

    public Savepoint setSavepoint(String arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void rollback(Savepoint arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void releaseSavepoint(Savepoint arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * The holdability argument is ignored along with the other two.
     */
    public PreparedStatement prepareStatement(String sql, int arg1, int arg2, int arg3) throws SQLException {
        return new MongoDBPreparedStatement(sql, this);
    }

    public CallableStatement prepareCall(String sql, int arg1, int arg2, int arg3) throws SQLException {
        throw new SQLException("unsupported");
    }

    public PreparedStatement prepareStatement(String sql, int arg1) throws SQLException {
        return new MongoDBPreparedStatement(sql, this);
    }

    /**
     * The column indexes are ignored.
     */
    public PreparedStatement prepareStatement(String sql, int[] arg1) throws SQLException {
        return new MongoDBPreparedStatement(sql, this);
    }

    /**
     * The column names are ignored.
     */
    public PreparedStatement prepareStatement(String sql, String[] arg1) throws SQLException {
        return new MongoDBPreparedStatement(sql, this);
    }

    public Clob createClob() throws SQLException {
        throw new SQLException("unsupported");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLException("unsupported");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLException("unsupported");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Throws instead of reporting validity, so connection checks that go through isValid cannot
     * use this class.
     */
    public boolean isValid(int arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * Unlike most methods here, both setClientInfo overloads throw SQLClientInfoException, the
     * type the Connection interface declares for them, built with no message and no map of failed
     * properties.
     */
    public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public void setClientInfo(Properties arg0) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public String getClientInfo(String arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Properties getClientInfo() throws SQLException {
        throw new SQLException("unsupported");
    }

    public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setSchema(String arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public String getSchema() throws SQLException {
        throw new SQLException("unsupported");
    }

    public void abort(Executor arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
        throw new SQLException("unsupported");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new SQLException("unsupported");
    }

    /**
     * unwrap and isWrapperFor both throw, so code must reach the DB by casting to
     * MongoDBConnection and calling getMongoDatabase.
     */
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        throw new SQLException("unsupported");
    }

    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        throw new SQLException("unsupported");
    }
}
