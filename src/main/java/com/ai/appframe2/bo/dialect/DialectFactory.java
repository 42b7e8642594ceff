package com.ai.appframe2.bo.dialect;

/**
 * The dialect of the data sources. PostgreSQL is the only dialect there is.
 */
public final class DialectFactory {
  private static final IDialect DIALECT = new PostgreSQLDialectImpl();

  private DialectFactory() {
  }

  public static IDialect getDialect() {
    return DIALECT;
  }
}
