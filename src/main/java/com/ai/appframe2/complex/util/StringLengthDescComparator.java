package com.ai.appframe2.complex.util;

import java.util.Comparator;

/**
 * 字符串按长度降序，长度相同按自然顺序
 */
public class StringLengthDescComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String s1 = (String) o1;
		String s2 = (String) o2;
		if (s1.length() != s2.length()) {
			// Longer strings come first: compare("abc","ab") gives 2-3 = -1, so abc sorts before
			// ab.
			return s2.length() - s1.length();
		}
		return s1.compareTo(s2);
	}
}
