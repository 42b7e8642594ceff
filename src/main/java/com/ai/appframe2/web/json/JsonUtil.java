/*
 * Serialises an Object[] to JSON text by recursive walking: null, numbers and booleans are written
 * bare, maps become objects whose keys go through String.valueOf, collections and arrays become
 * JSON arrays, and any other value is written as its quoted toString.
 */
package com.ai.appframe2.web.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 把Map、集合、数组和简单值转成JSON文本
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static String getJsonFromList(Object[] list) throws Exception {
		StringBuffer sb = new StringBuffer();
		append(sb, list);
		return sb.toString();
	}

	private static void append(StringBuffer sb, Object obj) {
		if (obj == null) {
			sb.append("null");
		} else if (obj instanceof Number || obj instanceof Boolean) {
			sb.append(obj);
		} else if (obj instanceof Map) {
			sb.append('{');
			for (Iterator iter = ((Map) obj).entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				append(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				append(sb, entry.getValue());
				sb.append(iter.hasNext() ? "," : "");
			}
			sb.append('}');
		} else if (obj instanceof Collection || obj.getClass().isArray()) {
			// Collections are copied to an array once; other arrays, including primitive ones such
			// as int[], are read through reflection.
			Object[] items = obj instanceof Collection ? ((Collection) obj).toArray() : null;
			int size = items != null ? items.length : Array.getLength(obj);
			sb.append('[');
			for (int i = 0; i < size; i++) {
				sb.append(i > 0 ? "," : "");
				append(sb, items != null ? items[i] : Array.get(obj, i));
			}
			sb.append(']');
		} else {
			String s = obj.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					// OR-ing with 0x10000 and dropping the first hex digit pads to four digits,
					// e.g. a tab (9) gives 10009 and then 0009.
					sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
