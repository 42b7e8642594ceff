package com.ai.appframe2.util;

import com.ai.appframe2.common.AIException;

import java.util.ArrayList;

/**
 * String helpers for SQL parameters: ":name " bind names and "{name}" table params.
 */
public class StringUtils {

  private StringUtils() {
  }

  /**
   * the names found between begin and the next end, in order; an empty array when there are none
   */
  public static String[] getParamFromString(String src, String begin, String end) {
    ArrayList list = new ArrayList();
    int index = (src == null) ? -1 : src.indexOf(begin);
    while (index >= 0) {
      int endIndex = src.indexOf(end, index + begin.length());
      if (endIndex < 0) {
        break;
      }
      list.add(src.substring(index + begin.length(), endIndex));
      index = src.indexOf(begin, endIndex + end.length());
    }
    return (String[]) list.toArray(new String[0]);
  }

  /**
   * replaces each begin+name+end of src by repl
   */
  public static String replaceParamString(String src, String[] names, String repl, String begin, String end) throws AIException {
    for (int i = 0; names != null && i < names.length; i++) {
      src = replaceParamString(src, begin + names[i] + end, repl);
    }
    return src;
  }

  /**
   * replaces every oldStr of src by newStr
   */
  public static String replaceParamString(String src, String oldStr, String newStr) throws AIException {
    return org.apache.commons.lang.StringUtils.replace(src, oldStr, newStr);
  }
}
