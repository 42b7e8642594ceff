package com.ai.appframe2.bo.dialect;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;
import com.ai.appframe2.common.ServiceManager;

/**
 * What the dialects share: BO attribute names in a condition turned into alias.column.
 */
public abstract class AbstractDialectImpl {

  /**
   * Rewrites the attribute references of cond: a bare ATTR of the first type that has it becomes alias.column,
   * a qualified Q.ATTR (Q = an alias or the short name of a type, e.g. Org for a.b.Org) becomes that type's
   * alias.column. Quoted literals, :params and unknown words stay as they are.
   */
  public static String getCondition(String[] typeNames, String[] aliases, String cond) throws Exception {
    if (cond == null || cond.trim().length() == 0) {
      return cond;
    }
    ObjectType[] types = new ObjectType[typeNames.length];
    for (int i = 0; i < typeNames.length; i++) {
      types[i] = ServiceManager.getObjectTypeFactory().getInstance(typeNames[i]);
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    int n = cond.length();
    while (i < n) {
      char c = cond.charAt(i);
      int j = i + 1;
      if (c == '\'') {
        while (j < n && cond.charAt(j++) != '\'') ;
        sb.append(cond, i, j);
      } else if (c == ':' || Character.isDigit(c)) {
        while (j < n && Character.isJavaIdentifierPart(cond.charAt(j))) j++;
        sb.append(cond, i, j);
      } else if (Character.isJavaIdentifierStart(c)) {
        while (j < n && (Character.isJavaIdentifierPart(cond.charAt(j)) || cond.charAt(j) == '.')) j++;
        String word = cond.substring(i, j);
        int dot = word.lastIndexOf('.');
        String column = null;
        for (int k = 0; k < types.length && column == null; k++) {
          if (dot < 0) {
            column = getColumn(types[k], aliases[k], word);
          } else if (isQualifier(word.substring(0, dot), typeNames[k], aliases[k])) {
            column = getColumn(types[k], aliases[k], word.substring(dot + 1));
          }
        }
        sb.append(column == null ? word : column);
      } else {
        sb.append(c);
      }
      i = j;
    }
    return sb.toString();
  }

  private static boolean isQualifier(String q, String typeName, String alias) {
    return q.equalsIgnoreCase(alias) || q.equalsIgnoreCase(typeName.substring(typeName.lastIndexOf('.') + 1));
  }

  private static String getColumn(ObjectType type, String alias, String attr) {
    Property p = type == null ? null : type.getProperty(attr);
    if (p == null && type != null) {
      p = type.getProperty(attr.toUpperCase());
    }
    return p == null ? null : alias + "." + p.getMapingColName();
  }

  /**
   * {the part before the first sep (any case), the part after}, each trimmed; "" for a missing part
   */
  public static String[] splitString(String s, String sep) {
    String[] rtn = new String[]{"", ""};
    if (s == null) {
      return rtn;
    }
    int index = s.toLowerCase().indexOf(sep.toLowerCase());
    String before = index < 0 ? s.trim() : s.substring(0, index).trim();
    String after = index < 0 ? "" : s.substring(index + sep.length()).trim();
    if (before.length() > 0) {
      rtn[0] = before;
    }
    if (after.length() > 0) {
      rtn[1] = after;
    }
    return rtn;
  }
}
