/*
 * Callback given the name and instance of a data source just closed.
 */
package com.ai.appframe2.complex.datasource.task.listener;

import org.apache.commons.dbcp.BasicDataSource;

public interface PoolCloseListener
{
  public void poolClosed(String dataSourceName, BasicDataSource dataSource);
}
