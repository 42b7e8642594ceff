package com.ai.appframe2.common;

import java.sql.Connection;

/**
 * The transaction session of the current thread.
 */
public interface Session {
  /**
   * Lets a caller check for a running transaction before starting one of its own.
   */
  public boolean isStartTransaction();

  public void startTransaction() throws Exception;

  /** the connection of this data source enlisted in the transaction */
  public Connection getConnection(String dataSourceName) throws Exception;

  public void commitTransaction() throws Exception;

  public void rollbackTransaction() throws Exception;
}
