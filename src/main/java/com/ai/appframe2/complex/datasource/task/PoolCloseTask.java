/*
 * Closes a DBCP BasicDataSource from a timer once its pool has no borrowed connections or a
 * timeout since construction has passed, then notifies registered listeners. The constructor
 * records the start time and reaches the inner ObjectPool through reflection. Each timer run
 * checks both conditions again.
 */
package com.ai.appframe2.complex.datasource.task;

import com.ai.appframe2.complex.datasource.task.listener.PoolCloseListener;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;

public class PoolCloseTask extends TimerTask
{
  private static transient Log log = LogFactory.getLog(PoolCloseTask.class);
  private String dataSourceName = null;
  private BasicDataSource dataSource;
  private ObjectPool pool;
  private Long startTime = Long.valueOf(0L);
  private Long reloadTimeout = Long.valueOf(0L);
  private List listeners = new ArrayList();

  public PoolCloseTask(String name, BasicDataSource dataSource, long reloadTimeout)
  {
    // If getPool throws, reloadTimeout keeps its default of 0, so the first run after any elapsed
    // millisecond closes the source.
    try
    {
      this.dataSourceName = name;
      this.dataSource = dataSource;
      this.startTime = Long.valueOf(System.currentTimeMillis());

      this.pool = getPool(dataSource);
      this.reloadTimeout = Long.valueOf(reloadTimeout);
    }
    catch (Exception ex)
    {
      log.error("DataSourceCloseTask error", ex);
    }
  }

  public void run()
  {
    boolean close = false;
    // A null pool skips the idle check and leaves only the timeout.
    if ((this.pool != null) && (this.pool.getNumActive() == 0))
    {
      close = true;
    }
    else if (System.currentTimeMillis() - this.startTime.longValue() > this.reloadTimeout.longValue())
    {
      close = true;
    }
    if (close) {
      closeDataSource();
    }
  }

  private void closeDataSource() {
    try {
      this.dataSource.close();
      // Listeners are told only after close returns; an SQLException skips all of them.
      for (int i = 0; i < this.listeners.size(); i++) {
        PoolCloseListener listener = (PoolCloseListener)this.listeners.get(i);
        listener.poolClosed(this.dataSourceName, this.dataSource);
      }
    }
    catch (SQLException e)
    {
      log.error("Close datasource '" + this.dataSourceName + "' failed", e);
    }
  }

  // Reads the internal connection pool of the DBCP data source via reflection
  private ObjectPool getPool(BasicDataSource dataSource)
    throws Exception
  {
    if (dataSource == null) {
      return null;
    }

    Class clazz = dataSource.getClass();
    // Reads BasicDataSource's private "dataSource" field; if the field is absent,
    // NoSuchFieldException reaches the constructor's catch.
    Field dsField = clazz.getDeclaredField("dataSource");
    dsField.setAccessible(true);
    Object ds = dsField.get(dataSource);

    ObjectPool pool = null;
    // Any other inner type, or null, leaves the pool null.
    if ((ds instanceof PoolingDataSource)) {
      PoolingDataSource pds = (PoolingDataSource)ds;
      Field poolField = pds.getClass().getDeclaredField("_pool");
      poolField.setAccessible(true);
      pool = (ObjectPool)poolField.get(pds);
    }

    return pool;
  }

  public void addPoolCloseListener(PoolCloseListener listener)
  {
    // Null and already registered listeners are ignored, so each is notified once per close.
    if ((listener != null) && (!this.listeners.contains(listener))) {
      this.listeners.add(listener);
    }
  }

  public void removePoolCloseListener(PoolCloseListener listener) {
    // Matching uses equals; removing an unregistered listener does nothing.
    this.listeners.remove(listener);
  }
}
