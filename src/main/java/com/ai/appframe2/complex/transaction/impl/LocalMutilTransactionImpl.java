package com.ai.appframe2.complex.transaction.impl;

import com.ai.appframe2.common.Session;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.datasource.LazyConnection;
import com.ai.appframe2.mongodb.connection.MongoDBConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The transaction session of one thread over several data sources: one real connection per data source,
 * enlisted on first use and finished by commit or rollback.
 */
public class LocalMutilTransactionImpl implements Session {
  private static transient Log log = LogFactory.getLog(LocalMutilTransactionImpl.class);

  private boolean started = false;
  private HashMap connections = new HashMap();

  public boolean isStartTransaction() {
    return started;
  }

  public void startTransaction() throws Exception {
    started = true;
  }

  /**
   * the connection of the data source; a LazyConnection when LAZY_FETCH_DB_CONNECTION is on.
   * Closing it leaves the transaction's connection open.
   */
  public Connection getConnection(String ds) throws Exception {
    if (LazyConnection.LazyConnectionConfiger.isLazyEnable()) {
      return new LazyConnection(false, ds);
    }
    return _getRealConnection(false, ds);
  }

  /**
   * a new pooled connection of its own if isNew or outside a transaction, else the transaction's connection
   * of the data source (taken from the pool on first use); a MongoDBConnection as it is, it ignores close
   */
  public Connection _getRealConnection(boolean isNew, String ds) throws Exception {
    if (isNew || !started) {
      return DataSourceFactory.getDataSource().getConnectionFromDataSource(ds);
    }
    Connection conn = (Connection) connections.get(ds);
    if (conn == null) {
      conn = DataSourceFactory.getDataSource().getConnectionFromDataSource(ds);
      conn.setAutoCommit(false);
      connections.put(ds, conn);
    }
    if (conn instanceof MongoDBConnection) {
      return conn;
    }
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class},
        new EnlistedConnection(conn));
  }

  public void commitTransaction() throws Exception {
    finish(true);
  }

  public void rollbackTransaction() throws Exception {
    finish(false);
  }

  private void finish(boolean commit) throws Exception {
    Exception error = null;
    for (Iterator iter = connections.values().iterator(); iter.hasNext(); ) {
      Connection conn = (Connection) iter.next();
      try {
        if (error == null && commit) {
          conn.commit();
        } else {
          conn.rollback();
        }
      } catch (Exception ex) {
        log.error("end transaction error", ex);
        error = ex;
      } finally {
        conn.close();
      }
    }
    connections.clear();
    started = false;
    if (error != null) {
      throw error;
    }
  }

  /**
   * the transaction's connection as handed out: close() does nothing, the transaction closes it
   */
  private static class EnlistedConnection implements InvocationHandler {
    private Connection conn;

    EnlistedConnection(Connection conn) {
      this.conn = conn;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getName().equals("close")) {
        return null;
      }
      try {
        return method.invoke(conn, args);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    }
  }
}
