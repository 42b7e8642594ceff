/*
 * For Sybase, rewrites length( as char_length( and substr( as substring( in SQL text; for other
 * database types the SQL is returned unchanged.
 */
package com.ai.appframe2.complex.datasource;

import com.ai.appframe2.bo.dialect.DialectFactory;

public final class MultDBHelp {

  /**
   * sybase时将length、substr(转换为char_length、substring(
   */
  public static String sqlConvert(String sql) {

    if (DialectFactory.getDialect().getDatabaseType().equalsIgnoreCase(
        "SYBASE")) {
      if (sql.indexOf("length") > -1) {
        sql = sql.replaceAll("\\blength\\s*\\(", "char_length(");
      }
      if (sql.indexOf("substr(") > -1) {
        sql = sql.replaceAll("substr\\(", "substring(");
      }
    }
    return sql;
  }
}
