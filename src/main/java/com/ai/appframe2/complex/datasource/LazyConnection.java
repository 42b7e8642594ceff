/*
 * Stands in for a JDBC connection without holding one until it is first needed. Each Connection
 * method first runs init, which asks the current session for the real connection of the configured
 * data source; the session must be a LocalMutilTransactionImpl. The call is then passed on to that
 * connection. The fetched connection is kept for the object's lifetime, so later calls reuse it,
 * while a failed fetch leaves the object uninitialized so the next call tries again.
 * LazyConnectionConfiger reads once whether lazy fetching is switched on and exposes that flag to
 * callers.
 */
package com.ai.appframe2.complex.datasource;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.complex.datasource.interfaces.IConnectionDataSource;
import com.ai.appframe2.complex.transaction.impl.LocalMutilTransactionImpl;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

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
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 延迟持有真实连接
 */
public class LazyConnection implements Connection, IConnectionDataSource {

    /**
     * Logs under the nested configurer's class name, so messages from both classes share one
     * logger.
     */
    private static final transient Log LOGGER = LogFactory.getLog(LazyConnectionConfiger.class);

    /**
     * Forwarded unchanged to _getRealConnection along with ds; the fetch error message reports it
     * as whether a new connection was requested.
     */
    private boolean isNew = false;
    /**
     * Data source name used for the fetch; changing it through setDataSource only matters before
     * the first fetch, because the fetched connection is never replaced.
     */
    private String ds = "";
    /**
     * Set true only after a successful fetch and never reset; it is checked and set under the
     * object's lock in init.
     */
    private AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Null until init succeeds; after that it receives every delegated call.
     */
    private Connection realConnection = null;

    /**
     * Nothing is fetched here; both values are only stored for init to use later.
     */
    public LazyConnection(boolean isNew, String ds) {
        this.isNew = isNew;
        this.ds = ds;
    }

    /**
     * Holds the process-wide switch for lazy fetching, read once when this nested class is first
     * loaded.
     */
    public static class LazyConnectionConfiger {

        private static boolean lazyEnable = false;
        static {
            try {
                // A missing item parses as false, since trim(null) is null and parseBoolean(null)
                // is false; only "true" in any case after trimming enables it, e.g. " TRUE "
                // becomes "TRUE" and gives true.
                String lazyStr = AIConfigManager.getConfigItem("LAZY_FETCH_DB_CONNECTION");
                lazyEnable = Boolean.parseBoolean(StringUtils.trim(lazyStr));
            } catch (Exception e) {
                // Any exception while reading the item leaves the flag at false, so lazy fetching
                // stays off.
                LOGGER.error("解析配置LAZY_FETCH_DB_CONNECTION项失败，将不开启延迟获取数据连接。");
            }
        }

        public static boolean isLazyEnable() {
            return lazyEnable;
        }
    }

    public void setDataSource(String ds) {
        this.ds = ds;
    }

    /**
     * Returns the name given at construction or by setDataSource, without triggering a fetch.
     */
    public String getDataSource() {
        return this.ds;
    }


    /**
     * 首次使用时从当前事务会话中获取真实连接
     */
    private synchronized void init() throws SQLException {
        // The synchronized method keeps two threads from both fetching on first use; after a
        // success this check skips all work on every later call.
        if (!inited.get()) {
            Session session = ServiceManager.getSession();
            // Only this transaction type can hand out the underlying connection, so any other
            // session type fails the call instead of falling back.
            if (session instanceof LocalMutilTransactionImpl) {
                try {
                    realConnection = ((LocalMutilTransactionImpl) session)._getRealConnection(isNew, ds);
                    // Marked only after the fetch returns, so an exception leaves the flag false
                    // and the next call retries the fetch.
                    inited.set(true);
                } catch (Exception ex) {
                    LOGGER.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.transaction.impl.TransactionImpl.getConnection_error"), ex);
                    // The cause is logged with its stack trace first, because the rethrown
                    // SQLException carries only the cause's message text.
                    throw new java.sql.SQLException("获取数据源" + ds + "的连接失败，是否新建连接:" + isNew + "  " + ex.getMessage());
                }
            } else {
                throw new SQLException("只有LocalMutilTransactionImpl支持初始化连接,当前:" + session.getClass());
            }
        }
    }

    /**
     * Each delegating method below follows this pattern: run init, then forward the call with its
     * arguments unchanged and return the real connection's result.
     */
    public Statement createStatement() throws SQLException {
        init();
        return realConnection.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        init();
        return realConnection.prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        init();
        return realConnection.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        init();
        return realConnection.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        init();
        realConnection.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        init();
        return realConnection.getAutoCommit();
    }

    public void commit() throws SQLException {
        init();
        // By this point init has either set realConnection or thrown, so this check only guards
        // against a null returned by the session.
        if (realConnection != null) {
            realConnection.commit();
        }
    }

    public void rollback() throws SQLException {
        init();
        if (realConnection != null) {
            realConnection.rollback();
        }

    }

    public void close() throws SQLException {
        // Closing also runs init, so a lazy connection that was never used fetches a real
        // connection just to close it.
        init();
        if (realConnection != null) {
            realConnection.close();
        }
    }

    public boolean isClosed() throws SQLException {
        init();
        if (realConnection != null) {
            return realConnection.isClosed();
        } else {
            // Reported as closed when no real connection is held after init.
            return true;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        init();
        return realConnection.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        init();
        realConnection.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        init();
        return realConnection.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        init();
        realConnection.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        init();
        return realConnection.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        init();
        realConnection.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        init();
        return realConnection.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        init();
        return realConnection.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        init();
        realConnection.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        init();
        return realConnection.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        init();
        return realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        init();
        return realConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        init();
        return realConnection.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        init();
        realConnection.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
        init();
        realConnection.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        init();
        return realConnection.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        init();
        return realConnection.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        init();
        return realConnection.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        init();
        realConnection.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        init();
        realConnection.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        init();
        return realConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        init();
        return realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        init();
        return realConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        init();
        return realConnection.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        init();
        return realConnection.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        init();
        return realConnection.prepareStatement(sql, columnNames);
    }

    public void abort(Executor executor) throws SQLException {
        init();
        realConnection.abort(executor);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        init();
        return realConnection.createArrayOf(typeName, elements);
    }

    public Blob createBlob() throws SQLException {
        init();
        return realConnection.createBlob();
    }

    public Clob createClob() throws SQLException {
        init();
        return realConnection.createClob();
    }

    public NClob createNClob() throws SQLException {
        init();
        return realConnection.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        init();
        return realConnection.createSQLXML();
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        init();
        return realConnection.createStruct(typeName, attributes);
    }

    public Properties getClientInfo() throws SQLException {
        init();
        return realConnection.getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException {
        init();
        return realConnection.getClientInfo(name);
    }

    public int getNetworkTimeout() throws SQLException {
        init();
        return realConnection.getNetworkTimeout();
    }

    public String getSchema() throws SQLException {
        init();
        return realConnection.getSchema();
    }

    /**
     * Because init runs first, this throws SQLException rather than returning false when no
     * connection can be fetched.
     */
    public boolean isValid(int timeout) throws SQLException {
        init();
        return realConnection.isValid(timeout);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // Connection.setClientInfo may only throw SQLClientInfoException, so a fetch failure is
        // wrapped in one, with no failed-property map and the original kept as cause.
        try {
            init();
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
        realConnection.setClientInfo(properties);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            init();
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
        realConnection.setClientInfo(name, value);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        init();
        realConnection.setNetworkTimeout(executor, milliseconds);
    }

    public void setSchema(String schema) throws SQLException {
        init();
        realConnection.setSchema(schema);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        init();
        return realConnection.isWrapperFor(iface);
    }

    /**
     * Both unwrap and isWrapperFor are answered by the real connection alone; this wrapper does
     * not check its own type.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        init();
        return realConnection.unwrap(iface);
    }

}
