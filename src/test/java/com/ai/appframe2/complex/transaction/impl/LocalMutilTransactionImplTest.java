/*
 * Checks lazy connections from DBCP pools inside session transactions. setUp loads the data
 * configs, gets the data source and creates the schema on the base pool. Inside a transaction, a
 * pool connection is taken only at the first statement. Later requests for the same data source
 * share that connection, and commit or rollback hands it back. ids() reads with a separate
 * connection, so it sees only committed rows. The second test checks that a lazy connection whose
 * first fetch failed can fetch again later.
 */
package com.ai.appframe2.complex.transaction.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.bo.dialect.PostgreSQLDialectImplTest;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.datasource.LazyConnection;
import com.ai.appframe2.complex.datasource.interfaces.IDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions over the DBCP pools of data/appframe.xml, with LAZY_FETCH_DB_CONNECTION=true (data/AIConfig.xml).
 */
public class LocalMutilTransactionImplTest {
  private static IDataSource ds;

  @BeforeClass
  public static void setUp() throws Exception {
    // Set before DataSourceFactory is first asked for the data source in this class.
    System.setProperty("appframe.aiconfig", "data/AIConfig.xml");
    System.setProperty("appframe.xml", "data/appframe.xml");
    ds = DataSourceFactory.getDataSource();
    Connection conn = ds.getConnectionFromDataSource("base");
    PostgreSQLDialectImplTest.createSchema(conn);
    conn.close();
  }

  private static String ids() throws Exception {
    Connection conn = ds.getConnectionFromDataSource("base");
    // string_agg joins the ids above 2 into one ordered list, such as "7,8,9", and gives null when
    // there are none.
    ResultSet rs = conn.createStatement().executeQuery("select string_agg(org_id::text, ',' order by org_id) from sample_org where org_id > 2");
    rs.next();
    String rtn = rs.getString(1);
    // Closing this separate connection returns it to the pool, so it does not count against the
    // active numbers the tests check.
    conn.close();
    return rtn;
  }

  @Test
  public void lazyConnectionsCommitAndRollback() throws Exception {
    BasicDataSource base = (BasicDataSource) ds.getDataSource("base");
    BasicDataSource other = (BasicDataSource) ds.getDataSource("other");
    Session session = ServiceManager.getSession();
    session.startTransaction();
    Connection conn = session.getConnection(ds.getPrimaryDataSource());
    assertTrue(conn instanceof LazyConnection);
    // No pool connection has been taken yet: the lazy connection waits for its first statement.
    assertEquals(0, base.getNumActive());
    conn.createStatement().execute("insert into sample_org values (7, 'a')");
    assertEquals(1, base.getNumActive());
    // Closing it inside the transaction does not return it: base stays at 1 active after conn2
    // runs its insert.
    conn.close();
    Connection conn2 = session.getConnection("base");
    conn2.createStatement().execute("insert into sample_org values (8, 'b')");
    conn2.close();
    // A second data source gets its own connection within the same transaction, so other also
    // shows one active.
    session.getConnection("other").createStatement().execute("insert into sample_org values (9, 'c')");
    assertEquals(1, base.getNumActive());
    assertEquals(1, other.getNumActive());
    // Nothing is committed yet, so the outside read finds no ids and string_agg gives null.
    assertEquals(null, ids());
    session.commitTransaction();
    // Commit hands the session's connections back to both pools.
    assertEquals(0, base.getNumActive() + other.getNumActive());
    assertEquals("7,8,9", ids());

    session.startTransaction();
    session.getConnection("base").createStatement().execute("insert into sample_org values (10, 'd')");
    // Rollback discards id 10, and the connection goes back to the pool.
    session.rollbackTransaction();
    assertEquals("7,8,9", ids());
    assertEquals(0, base.getNumActive());
  }

  @Test
  public void lazyConnectionRetriesAfterAFailedFetch() throws Exception {
    BasicDataSource other = (BasicDataSource) ds.getDataSource("other");
    // Limits other to one connection with a 100 ms wait, so the fetch below times out while held
    // occupies the slot.
    other.setMaxActive(1);
    other.setMaxWait(100);
    Connection held = ds.getConnectionFromDataSource("other");
    // Made directly, outside any session, so only its own fetch is under test.
    Connection conn = new LazyConnection(false, "other");
    try {
      // The first statement triggers the fetch, which fails because held occupies the only slot.
      conn.createStatement();
      fail();
    } catch (SQLException ex) {
    }
    held.close();
    // The same object, after held has freed the slot: the fetch is tried again and succeeds, so
    // the earlier failure is not kept.
    conn.createStatement().close();
    conn.close();
    // Restores the pool, where a maxWait of -1 means waiting without limit.
    other.setMaxActive(8);
    other.setMaxWait(-1);
  }
}
