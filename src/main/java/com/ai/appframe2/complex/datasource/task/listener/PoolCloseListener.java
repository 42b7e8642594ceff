package com.ai.appframe2.complex.datasource.task.listener;

import org.apache.commons.dbcp.BasicDataSource;

public abstract interface PoolCloseListener
{
  public abstract void poolClosed(String dataSourceName, BasicDataSource dataSource);
}
