/*
 * Checks the PostgreSQL dialect's SQL generation and its server calls against a live "base" data
 * source. setUp points the framework at the data configuration files and opens one shared
 * connection. It rebuilds the sample schema and only then fetches the dialect. Each query test
 * builds SQL through getSelectSQL and compares both the exact text and the rows that rows returns
 * for it. createSchema is public so other tests can rebuild the same fixtures.
 */
package com.ai.appframe2.bo.dialect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.bo.ObjectTypeImpl;
import com.ai.appframe2.bo.PropertyImpl;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PostgreSQL dialect over the sample BOs and tables (sql/postgresql_schema.sql).
 */
public class PostgreSQLDialectImplTest {
  private static IDialect dialect;
  private static Connection conn;

  @BeforeClass
  public static void setUp() throws Exception {
    // The properties must be set before any framework call reads the configuration, so they come
    // ahead of getting the connection.
    System.setProperty("appframe.aiconfig", "data/AIConfig.xml");
    System.setProperty("appframe.xml", "data/appframe.xml");
    conn = DataSourceFactory.getDataSource().getConnectionFromDataSource("base");
    createSchema(conn);
    dialect = DialectFactory.getDialect();
  }

  /** runs the shipped schema: drops, creates and fills the sample tables */
  public static void createSchema(Connection conn) throws Exception {
    // Strips -- comments up to each line end first, then splits on every semicolon. Blank pieces,
    // such as the one after the last semicolon, are skipped below.
    String[] sqls = IOUtils.toString(PostgreSQLDialectImplTest.class.getResourceAsStream("/sql/postgresql_schema.sql"), "UTF-8")
        .replaceAll("--[^\n]*", "").split(";");
    Statement st = conn.createStatement();
    for (int i = 0; i < sqls.length; i++) {
      if (sqls[i].trim().length() > 0) {
        st.execute(sqls[i]);
      }
    }
    st.close();
  }

  /**
   * Flattens each row into its columns' string values joined by "|", in result order, e.g.
   * "2|Bob|2|Branch|U|..."; a SQL null shows as "null".
   */
  private static List rows(String sql) throws Exception {
    List rtn = new ArrayList();
    Statement st = conn.createStatement();
    ResultSet rs = st.executeQuery(sql);
    while (rs.next()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      rtn.add(sb.toString());
    }
    st.close();
    return rtn;
  }

  @Test
  public void tableBOWithFilterForeignKeyExtensionOrderAndPage() throws Exception {
    ObjectType staff = ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.sample.bo.Staff");
    // Traced in the expected text: StaffExt becomes alias E0, unqualified columns get the M.
    // prefix, sysdate becomes current_timestamp, the org foreign key adds F2 with ORG_NAME, and
    // the BO's own STATE = 'U' is ANDed in. Rows 2 to 3 give limit 3-2+1 = 2 and offset 2-1 = 1.
    String sql = dialect.getSelectSQL(conn, staff, null,
        "PHONE like '555%' and StaffExt.STAFF_ID = STAFF_ID and CREATE_DATE < sysdate order by STAFF_ID desc", 2, 3,
        true, false, new String[]{"com.ai.appframe2.sample.bo.StaffExt"});
    assertEquals(" select M.STAFF_ID,M.STAFF_NAME as NAME,M.ORG_ID, F2.ORG_NAME as ORG_NAME,M.STATE,M.CREATE_DATE"
        + " from sample_staff M,sample_org F2,sample_staff_ext E0 where ( M.STATE = 'U' )  and ( M.ORG_ID = F2.ORG_ID ) "
        + " and E0.PHONE like '555%' and E0.STAFF_ID = M.STAFF_ID and M.CREATE_DATE < current_timestamp"
        + " order by M.STAFF_ID desc limit 2 offset 1", sql);
    // The expected rows follow STAFF_ID descending, as the order by clause asks.
    assertEquals(Arrays.asList(new String[]{"2|Bob|2|Branch|U|2024-01-02 09:00:00", "1|Alice|1|Head office|U|2024-01-01 09:00:00"}),
        rows(sql));
  }

  @Test
  public void customQueryBOIsWrapped() throws Exception {
    ObjectType count = ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.sample.bo.OrgStaffCount");
    // Passing -1, -1 asks for no paging. A query-type BO's mapping SQL is wrapped as a derived
    // table aliased MS__, and the filter applies outside it with no column prefixes.
    String sql = dialect.getSelectSQL(conn, count, new String[]{"ORG_ID", "STAFF_NUM"}, "STAFF_NUM > 2", -1, -1, false, false, null);
    assertEquals(" select ORG_ID,STAFF_NUM from (" + count.getMapingEnty() + " ) as MS__  where STAFF_NUM > 2", sql);
    assertEquals(Arrays.asList(new String[]{"2|3"}), rows(sql));
  }

  @Test
  public void unknownForeignKeyBO() throws Exception {
    // Builds a BO in code whose ORG_ID property points to a foreign BO type that is not
    // registered.
    ObjectTypeImpl type = new ObjectTypeImpl("x.Bad", "sample_staff", "table", null);
    type.addProperty(new PropertyImpl("ORG_ID", "ORG_ID", "", "Long", "x.NoSuch", "ORG_ID = NoSuch.ORG_ID", new String[0]), false);
    try {
      dialect.getSelectSQL(conn, type, null, null, -1, -1, true, false, null);
      fail();
    } catch (AIException ex) {
      // The message is the localized no_busi_object text, then ":" and the missing type name.
      assertEquals(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.impl.SqlBuilder.no_busi_object") + ":x.NoSuch", ex.getMessage());
    }
    // The failed lookup must not leave an "x.NoSuch" type registered.
    assertEquals(null, ServiceManager.getObjectTypeFactory().getInstance("x.NoSuch"));
  }

  @Test
  public void newIdAndSysDateFromTheServer() throws Exception {
    // The schema is rebuilt on each run, so the sequence yields 100 and then 101, one step per
    // call.
    assertEquals(100, dialect.getNewId(conn, "sample_staff$seq"));
    assertEquals(101, dialect.getNewId(conn, "sample_staff$seq"));
    // Uses a second connection from the data source; server time must lie within five seconds of
    // the local clock.
    long sysDate = ((PostgreSQLDialectImpl) dialect).getSysDate(DataSourceFactory.getDataSource().getConnectionFromDataSource("base"));
    assertTrue(Math.abs(sysDate - System.currentTimeMillis()) < 5000);
  }
}
