package com.ai.appframe2.complex.datasource.interfaces;

import com.ai.appframe2.complex.listener.LifeCycleListener;

import java.sql.Connection;
import java.util.HashMap;

import javax.sql.DataSource;

public interface IDataSource extends LifeCycleListener
{
  public static final ThreadLocal CUR_DATASOURCE = new ThreadLocal();

  public abstract Connection getConnectionFromDataSource(String dataSourceName)
    throws Exception;

  public abstract String getPrimaryDataSource()
    throws Exception;

  public abstract DataSource getDataSource(String dataSourceName)
    throws Exception;

  public abstract HashMap getURLMap()
    throws Exception;

  public abstract void reload(Integer type)
    throws Exception;

  public abstract boolean fetchReloadResult()
    throws Exception;
}
