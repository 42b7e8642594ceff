/*
 * Converts loosely typed values, such as strings, database values or numbers, to the Java type a
 * BO attribute names, and binds them to JDBC statements. transfer does all conversion, with
 * toNumber and toTimestamp normalising numbers and dates first. getAsBoolean, getAsLong,
 * getAsDateTime and setPrepareStatementParameter call transfer and then unwrap or bind its result.
 */
package com.ai.appframe2.common;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;

/**
 * Converts values to the java types named by BO attributes ("String", "Long", "DateTime", java.lang.Integer ...).
 */
public final class DataType {

  private DataType() {
  }

  /**
   * the value converted to the named type; null (or a blank string for a non-String type) gives null,
   * an unknown type gives the value as it is
   */
  public static Object transfer(Object value, String type) {
    // Keeps the last dotted segment, and the leading dot lets a bare name survive: java.lang.Long
    // and Long both give Long. A null type gives null, which matches nothing, so the value comes
    // back unchanged.
    String t = StringUtils.substringAfterLast("." + type, ".");
    if (value == null || "String".equalsIgnoreCase(t)) {
      return value == null ? null : value.toString();
    }
    // Checked after the String case, so a blank string stays a string for String attributes but
    // becomes null for every other type.
    if (value instanceof String && StringUtils.isBlank((String) value)) {
      return null;
    }
    if ("Boolean".equalsIgnoreCase(t)) {
      if (value instanceof Boolean) {
        return value;
      }
      if (value instanceof Number) {
        return Boolean.valueOf(((Number) value).intValue() != 0);
      }
      String s = value.toString().trim();
      // Any other text, including false, N and 0, gives false rather than an error.
      return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s) || "Y".equalsIgnoreCase(s));
    }
    if ("DateTime".equalsIgnoreCase(t) || "Timestamp".equalsIgnoreCase(t)) {
      return toTimestamp(value);
    }
    if ("Date".equalsIgnoreCase(t)) {
      return new java.sql.Date(toTimestamp(value).getTime());
    }
    if ("Time".equalsIgnoreCase(t)) {
      // A string must already be in hh:mm:ss form; other values go through toTimestamp and keep
      // its milliseconds.
      return value instanceof String ? Time.valueOf(((String) value).trim()) : new Time(toTimestamp(value).getTime());
    }
    if ("Long".equalsIgnoreCase(t)) {
      // longValue drops any fraction, so 12.7 gives 12, and a value beyond the long range keeps
      // only its low 64 bits.
      return Long.valueOf(toNumber(value).longValue());
    }
    if ("Integer".equalsIgnoreCase(t) || "int".equals(t)) {
      // int matches only in lower case, while Integer matches in any case.
      return Integer.valueOf(toNumber(value).intValue());
    }
    if ("Short".equalsIgnoreCase(t)) {
      return Short.valueOf(toNumber(value).shortValue());
    }
    if ("Double".equalsIgnoreCase(t)) {
      return Double.valueOf(toNumber(value).doubleValue());
    }
    if ("Float".equalsIgnoreCase(t)) {
      return Float.valueOf(toNumber(value).floatValue());
    }
    if ("BigDecimal".equalsIgnoreCase(t)) {
      return toNumber(value);
    }
    return value;
  }

  private static BigDecimal toNumber(Object value) {
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    // Other numbers and strings go through their text form, so a non-numeric string throws
    // NumberFormatException.
    return new BigDecimal(value.toString().trim());
  }

  private static Timestamp toTimestamp(Object value) {
    if (value instanceof Timestamp) {
      return (Timestamp) value;
    }
    if (value instanceof java.util.Date) {
      return new Timestamp(((java.util.Date) value).getTime());
    }
    if (value instanceof Number) {
      return new Timestamp(((Number) value).longValue());
    }
    String s = value.toString().trim();
    // A string of at most 10 characters is taken as a date alone and gets midnight appended before
    // Timestamp.valueOf parses it.
    return Timestamp.valueOf(s.length() <= 10 ? s + " 00:00:00" : s);
  }

  /**
   * false for null
   */
  public static boolean getAsBoolean(Object value) {
    Object b = transfer(value, "Boolean");
    return b != null && ((Boolean) b).booleanValue();
  }

  /**
   * 0 for null
   */
  public static long getAsLong(Object value) {
    Object l = transfer(value, "Long");
    // A blank string also gives 0, because transfer turns it into null.
    return l == null ? 0 : ((Long) l).longValue();
  }

  public static Timestamp getAsDateTime(Object value) {
    return (Timestamp) transfer(value, "DateTime");
  }

  /**
   * binds the value, converted to the type, with the typed setter; null and unknown types go through
   * setObject(index, value)
   */
  public static void setPrepareStatementParameter(PreparedStatement ps, int index, String type, Object value)
      throws Exception {
    Object v = transfer(value, type);
    if (v instanceof String) {
      ps.setString(index, (String) v);
    }
    else if (v instanceof Long) {
      ps.setLong(index, ((Long) v).longValue());
    }
    else if (v instanceof Integer) {
      ps.setInt(index, ((Integer) v).intValue());
    }
    else if (v instanceof Short) {
      ps.setShort(index, ((Short) v).shortValue());
    }
    else if (v instanceof Double) {
      ps.setDouble(index, ((Double) v).doubleValue());
    }
    else if (v instanceof Float) {
      ps.setFloat(index, ((Float) v).floatValue());
    }
    else if (v instanceof BigDecimal) {
      ps.setBigDecimal(index, (BigDecimal) v);
    }
    else if (v instanceof Boolean) {
      ps.setBoolean(index, ((Boolean) v).booleanValue());
    }
    else if (v instanceof Timestamp) {
      ps.setTimestamp(index, (Timestamp) v);
    }
    else if (v instanceof java.sql.Date) {
      ps.setDate(index, (java.sql.Date) v);
    }
    else if (v instanceof Time) {
      ps.setTime(index, (Time) v);
    }
    else {
      ps.setObject(index, v);
    }
  }
}
