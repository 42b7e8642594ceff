/*
 * Checks PoolCloseTask on DBCP pools against a local PostgreSQL. An idle pool is closed on the
 * first run, and its listener receives the pool's name. A pool with a borrowed connection stays
 * open until the reload timeout has passed. task attaches a listener that records names in the
 * per-test closed list.
 */
package com.ai.appframe2.complex.datasource.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.complex.datasource.task.listener.PoolCloseListener;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

/**
 * Closing a DBCP pool on the local PostgreSQL.
 */
public class PoolCloseTaskTest {
  private final List closed = new ArrayList();

  private PoolCloseTask task(String name, BasicDataSource ds, long timeout) {
    PoolCloseTask task = new PoolCloseTask(name, ds, timeout);
    task.addPoolCloseListener(new PoolCloseListener() {
      public void poolClosed(String dataSourceName, BasicDataSource dataSource) {
        closed.add(dataSourceName);
      }
    });
    return task;
  }

  private static BasicDataSource pool() throws Exception {
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName("org.postgresql.Driver");
    ds.setUrl("jdbc:postgresql://127.0.0.1:5432/test");
    ds.setUsername("postgres");
    return ds;
  }

  @Test
  public void closesAnIdlePool() throws Exception {
    BasicDataSource ds = pool();
    // Borrowing and returning one connection opens the pool and leaves no active connection.
    ds.getConnection().close();
    task("idle", ds, 60000).run();
    assertEquals("[idle]", closed.toString());
    assertTrue(ds.isClosed());
  }

  @Test
  public void waitsForTheReloadTimeoutWhileAConnectionIsOut() throws Exception {
    BasicDataSource ds = pool();
    Connection out = ds.getConnection();
    PoolCloseTask task = task("busy", ds, 300);
    // This first run comes within the 300 ms timeout with a connection still out, so nothing
    // closes and no listener is called.
    task.run();
    assertFalse(ds.isClosed());
    assertTrue(closed.isEmpty());
    // After 400 ms, more than the 300 ms timeout, the second run closes the pool even though the
    // connection is still out.
    Thread.sleep(400);
    task.run();
    assertTrue(ds.isClosed());
    assertEquals("[busy]", closed.toString());
    // The connection is returned only after the pool has closed, so it is not left open after the
    // test.
    out.close();
  }
}
