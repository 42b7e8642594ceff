/*
 * Finds the single table named in a select and stores it, upper-cased, as the MongoDB collection;
 * it also marks the query as not combined. The SQL is cut to the text before WHERE and then to the
 * text after FROM. That text is split on commas, and anything other than exactly one table fails.
 * The alias is dropped by keeping the first word.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.SqlPatterns;
import com.ai.appframe2.mongodb.SqlUtils;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 从sql中解析出表名，作为mongodb的collection
 */
public class TableFilter implements IMongoFilter
{
	private static transient Log LOG = LogFactory.getLog(TableFilter.class);

	//单表查询
	/** select * from abc t where t.id = ? */
	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, ObjectType aType,
			MongoDBAdapter.MongoSelectObject selectObject) throws Exception
	{
		// The object type is not needed to find the table, so this overload uses the two-argument
		// one.
		this.filter(sqlHolder, selectObject);

	}

	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, MongoDBAdapter.MongoSelectObject selectObject)
			throws Exception
	{
		//首先除去where
		String temp = SqlUtils.fullTrim(sqlHolder.strSql);
		Matcher whereMatcher = SqlPatterns.BEFORE_WHERE_PATTERN.matcher(temp);
		if (whereMatcher.find())
		{
			temp = whereMatcher.group(1);
		}
		//select t.* from m t
		Matcher fromMatcher = SqlPatterns.AFTER_FROM_PATTERN.matcher(temp);
		if (fromMatcher.find())
		{
			//m t
			temp = fromMatcher.group(1);
		}
		// The trimmed text is split on commas, and empty text gives no tokens. So both a missing
		// table and "from a, b" fail the count check.
		String[] tables = StringUtils.split(StringUtils.trim(temp), ",");
		if (tables == null || tables.length != 1)
		{
			throw new Exception("no table name is found, or more than one table names are found.");
		}
		//m t --> m
		String[] tableNameWithAlas = StringUtils.split(StringUtils.trim(tables[0]), " ");
		if (tableNameWithAlas == null || tableNameWithAlas.length == 0
				|| StringUtils.isEmpty(tableNameWithAlas[0]))
		{
			throw new Exception("unvalid table name:" + tables[0]);
		}

		selectObject.isCombinedQuery = false;
		selectObject.collection = StringUtils.upperCase(tableNameWithAlas[0]);
	}

	/**
	 * Prints every group of each `BEFORE_WHERE_PATTERN` match on a sample select.
	 */
	private static void testWhere()
	{
		String s = "select * from abc t where";
		Matcher matcher = SqlPatterns.BEFORE_WHERE_PATTERN.matcher(s);
		System.out.println("where test.");
		while (matcher.find())
		{
			for (int i = 0; i <= matcher.groupCount(); i++)
			{
				System.out.println(matcher.group(i));
			}
		}
	}

	/**
	 * Prints every group of each `AFTER_FROM_PATTERN` match on the same sample select.
	 */
	private static void testSelect()
	{
		String s = "select * from abc t where";
		Matcher matcher = SqlPatterns.AFTER_FROM_PATTERN.matcher(s);
		System.out.println("select test.");
		while (matcher.find())
		{
			for (int i = 0; i <= matcher.groupCount(); i++)
			{
				System.out.println(matcher.group(i));
			}
		}
	}

	/**
	 * Repeats the steps of `filter` on a sample with no table name between FROM and WHERE. It
	 * prints the table it finds or throws.
	 */
	private static void test() throws Exception
	{
		String temp = "select * from   where adf";
		Matcher whereMatcher = SqlPatterns.BEFORE_WHERE_PATTERN.matcher(temp);
		if (whereMatcher.find())
		{
			temp = whereMatcher.group(1);
		}
		Matcher fromMatcher = SqlPatterns.AFTER_FROM_PATTERN.matcher(temp);
		if (fromMatcher.find())
		{
			temp = fromMatcher.group(1);
		}
		String[] tables = StringUtils.split(StringUtils.trim(temp), ",");
		if (tables == null || tables.length != 1)
		{
			throw new Exception("no table name is found, or more than one table names are found.");
		}
		String[] tableNameWithAlas = StringUtils.split(StringUtils.trim(tables[0]), " ");
		if (tableNameWithAlas == null || tableNameWithAlas.length == 0
				|| StringUtils.isEmpty(tableNameWithAlas[0]))
		{
			throw new Exception("unvalid table name:" + tables[0]);
		}
		System.out.println(StringUtils.upperCase(StringUtils.trim(tableNameWithAlas[0])));
	}

	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		testWhere();
		testSelect();
		test();
	}

}
