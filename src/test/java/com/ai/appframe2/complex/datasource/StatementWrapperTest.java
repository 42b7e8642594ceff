/*
 * Runs three JDBC wrappers against the PostgreSQL sample schema, rebuilt once by the dialect
 * test's createSchema on a shared "base" connection. LogicPreparedStatement must pass parameters
 * and fetch size through and present itself as its result set's statement. MultDBHelp.sqlConvert
 * must return SQL that needs no change as the same object. TraceStatement must add a JDBC trace
 * child and fill the current log4x trace only while tracing is on.
 */
package com.ai.appframe2.complex.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.appframe2.bo.dialect.PostgreSQLDialectImplTest;
import com.ai.appframe2.complex.trace.ITrace;
import com.ai.appframe2.complex.trace.simpletrace.SimpleTraceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LogicPreparedStatement, MultDBHelp and TraceStatement over PostgreSQL (LOG4X_ENABLE=true in data/AIConfig.xml).
 */
public class StatementWrapperTest {
  private static Connection conn;

  @BeforeClass
  public static void setUp() throws Exception {
    System.setProperty("appframe.aiconfig", "data/AIConfig.xml");
    System.setProperty("appframe.xml", "data/appframe.xml");
    conn = DataSourceFactory.getDataSource().getConnectionFromDataSource("base");
    PostgreSQLDialectImplTest.createSchema(conn);
  }

  @Test
  public void logicPreparedStatementKeepsRows() throws Exception {
    String sql = "select staff_name from sample_staff where org_id = ? and state = ? order by staff_id";
    // The wrapper gets the raw prepared statement and its SQL text.
    LogicPreparedStatement ps = new LogicPreparedStatement(conn.prepareStatement(sql), sql);
    ps.setLong(1, 2);
    ps.setString(2, "U");
    ps.setFetchSize(10);
    assertEquals(10, ps.getFetchSize());
    ResultSet rs = ps.executeQuery();
    // The result set names the wrapper, not the inner statement, as its statement.
    assertSame(ps, rs.getStatement());
    StringBuilder names = new StringBuilder();
    while (rs.next()) {
      names.append(rs.getString("STAFF_NAME")).append(",");
    }
    assertEquals("Bob,Dave,Erin,", names.toString());
    ps.close();
    String other = "select length(staff_name), substr(staff_name, 1, 2) from sample_staff";
    // assertSame: SQL that needs no conversion comes back as the identical String object.
    assertSame(other, MultDBHelp.sqlConvert(other));
  }

  @Test
  public void traceStatementRecordsTheSql() throws Exception {
    final List children = new ArrayList();
    SimpleTraceFactory.enableTrace();
    // A stub trace level that only collects children, so the test can read the JDBC trace the
    // statement adds.
    SimpleTraceFactory.pushTraceLevel(new ITrace() {
      public void addChild(ITrace objITrace) {
        children.add(objITrace);
      }

      public String toXml() {
        return "";
      }
    });
    Trace log4x = new Trace();
    Log4xClient.getInstance().setCurrentTrace(log4x);
    TraceStatement st = new TraceStatement(conn.createStatement(), "tester");
    long start = System.currentTimeMillis();
    ResultSet rs = st.executeQuery("select count(*) from sample_staff");
    rs.next();
    assertEquals(5, rs.getInt(1));
    assertEquals(1, children.size());
    assertEquals("<jdbc type=\"S\" username=\"tester\"><sql>select count(*) from sample_staff</sql></jdbc>",
        ((ITrace) children.get(0)).toXml());
    // The same query also lands in the log4x trace's data under "sql", with a start time no
    // earlier than the call and a non-negative elapsed time.
    assertEquals("select count(*) from sample_staff", log4x.getData().get("sql"));
    assertTrue(log4x.getStartTime() >= start && log4x.getElapsedTime() >= 0);

    // With tracing disabled and no current log4x trace, the update adds no child and leaves the
    // earlier log4x data unchanged.
    SimpleTraceFactory.disableTrace();
    Log4xClient.getInstance().setCurrentTrace(null);
    st.executeUpdate("update sample_staff set state = state where staff_id = 1");
    assertEquals(1, children.size());
    assertEquals("select count(*) from sample_staff", log4x.getData().get("sql"));
    st.close();
  }
}
