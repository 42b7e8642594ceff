package com.ai.appframe2.common;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataTypeTest {

  @Test
  public void transfersTextToTheNamedTypes() {
    assertEquals(Long.valueOf(12), DataType.transfer(" 12 ", "Long"));
    assertEquals(Integer.valueOf(3), DataType.transfer("3", "java.lang.Integer"));
    assertEquals(new BigDecimal("1.50"), DataType.transfer("1.50", "BigDecimal"));
    assertEquals(Timestamp.valueOf("2024-05-06 00:00:00"), DataType.transfer("2024-05-06", "DateTime"));
    assertEquals(java.sql.Date.valueOf("2024-05-06"), DataType.transfer("2024-05-06", "Date"));
    assertEquals(Boolean.TRUE, DataType.transfer("Y", "Boolean"));
    assertNull(DataType.transfer(" ", "Long"));
    assertEquals("abc", DataType.transfer("abc", "Unknown"));
  }

  /** MongoDBPreparedStatement only records the typed setters and setObject(int,Object) */
  @Test
  public void bindsWithTypedSetters() throws Exception {
    final List calls = new ArrayList();
    PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { PreparedStatement.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            calls.add(method.getName() + Arrays.asList(args));
            return null;
          }
        });
    DataType.setPrepareStatementParameter(ps, 1, "Long", "12");
    DataType.setPrepareStatementParameter(ps, 2, "DateTime", new java.util.Date(0));
    DataType.setPrepareStatementParameter(ps, 3, "Integer", null);
    assertEquals(Arrays.asList(new String[] { "setLong[1, 12]", "setTimestamp[2, " + new Timestamp(0) + "]",
        "setObject[3, null]" }), calls);
  }
}
