/*
 * Builds the SQL and ids that differ by database; DialectFactory hands out one shared instance of
 * it.
 */
package com.ai.appframe2.bo.dialect;

import com.ai.appframe2.common.ObjectType;

import java.sql.Connection;

/**
 * The database dialect.
 */
public interface IDialect {
  public String getDatabaseType();

  public String getSelectSQL(Connection conn, ObjectType objectType, String[] aCols, String aCond, int aStartNum,
                             int aEndNum, boolean aFkFlag, boolean aDistinctFlag, String[] aExtenBOArray) throws Exception;

  public long getNewId(Connection conn, String sequenceName) throws Exception;

  public boolean isSupportRowId();
}
