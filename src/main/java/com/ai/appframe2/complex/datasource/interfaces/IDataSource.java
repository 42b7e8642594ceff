/*
 * Declares how callers look up named data sources and their connections, find the primary one,
 * read a URL map, and start and then poll a timed reload, while also receiving lifecycle events.
 */
package com.ai.appframe2.complex.datasource.interfaces;

import com.ai.appframe2.complex.listener.LifeCycleListener;

import java.sql.Connection;
import java.util.HashMap;

import javax.sql.DataSource;

public interface IDataSource extends LifeCycleListener
{
  /**
   * Per-thread slot shared by every implementation; each thread reads only what it stored itself.
   */
  public static final ThreadLocal CUR_DATASOURCE = new ThreadLocal();

  public Connection getConnectionFromDataSource(String dataSourceName)
    throws Exception;

  public String getPrimaryDataSource()
    throws Exception;

  public DataSource getDataSource(String dataSourceName)
    throws Exception;

  public HashMap getURLMap()
    throws Exception;

  public void reload(Integer seconds)
    throws Exception;

  public boolean fetchReloadResult()
    throws Exception;
}
