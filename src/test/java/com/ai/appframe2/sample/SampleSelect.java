package com.ai.appframe2.sample;

import com.ai.appframe2.bo.dialect.DialectFactory;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.complex.datasource.DataSourceFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * The library's example: builds the SELECT of the sample BO com.ai.appframe2.sample.bo.Staff (its org name joined
 * through the foreign key) with the PostgreSQL dialect, runs it in a session on the primary pool of appframe.xml and
 * prints the rows. The sample tables come from sql/postgresql_schema.sql.
 */
public class SampleSelect {
  public static void main(String[] args) throws Exception {
    ObjectType staff = ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.sample.bo.Staff");
    // The SQL is printed before it runs, so it can be checked even if the query fails.
    String sql = DialectFactory.getDialect().getSelectSQL(null, staff, null, "ORG_ID = 2 order by NAME", -1, -1, true, false, null);
    System.out.println(sql);
    Session session = ServiceManager.getSession();
    // The connection comes from the session, so a transaction is started first and always
    // committed in finally.
    session.startTransaction();
    try {
      Connection conn = session.getConnection(DataSourceFactory.getDataSource().getPrimaryDataSource());
      ResultSet rs = conn.createStatement().executeQuery(sql);
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        // JDBC columns are 1-based, and labels show aliases rather than column names.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          row.append(i > 1 ? ", " : "").append(meta.getColumnLabel(i)).append("=").append(rs.getString(i));
        }
        System.out.println(row);
      }
      conn.close();
    } finally {
      session.commitTransaction();
    }
  }
}
