/*
 * Static helpers that normalize SQL fragments before the filters parse them.
 */
package com.ai.appframe2.mongodb;

import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;

public class SqlUtils {

	private SqlUtils(){}
	
	/**
	 * Null and "" come back unchanged.
	 */
	public static String fullTrim(String str){
		if(StringUtils.isEmpty(str)){
			return str;
		}
		// split with " " drops the empty tokens between repeated spaces, so "  a   b " becomes "a
		// b". Only the space character is collapsed; tabs stay.
		String[] ss = StringUtils.split(StringUtils.trim(str)," ");
		return StringUtils.join(ss," ");
	}

	/**
	 * 如果前面有表名，则去掉表名的前缀；列名转为大写
	 */
	public static String getColumName(String column) throws Exception {
		// More than one dot, as in "s.t.c", fails the length check and throws, while "t.c" gives
		// "C".
		if(StringUtils.containsIgnoreCase(column, ".")){
			String[] ss = StringUtils.split(StringUtils.trim(column),".");
			if(ss == null || ss.length != 2){
				throw new Exception("unvalid column.");
			}
			return StringUtils.upperCase(StringUtils.trim(ss[1]));
		}
		return StringUtils.upperCase(StringUtils.trim(column));
	}
	
	public static void main(String[] args){
		System.out.println(fullTrim("hello    hello"));
	}
	
}
