/*
 * Rejects SQL that the MongoDB path cannot run, by throwing an exception for JOIN, UNION or GROUP
 * BY; otherwise it changes nothing.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.SqlPatterns;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;

import java.util.regex.Matcher;

/**
 * 不支持join,union操作
 * 不支持group操作
 */
public class ValidFilter implements IMongoFilter
{

	/**
	 * 验证sql是否合法
	 */
	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, ObjectType aType,
			MongoDBAdapter.MongoSelectObject selectObject) throws Exception
	{
		this.filter(sqlHolder, selectObject);

	}

	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, MongoDBAdapter.MongoSelectObject selectObject)
			throws Exception
	{
		String sql = sqlHolder.strSql;

		// JOIN and UNION are searched for anywhere in the SQL.
		if (SqlPatterns.JOIN_PATTERN.matcher(sql).find())
		{
			throw new Exception("join unsupported in mongodb.");
		}
		if (SqlPatterns.UNION_PATTERN.matcher(sql).find())
		{
			throw new Exception("union unsupported in mongodb.");
		}
		Matcher groupMatcher = SqlPatterns.GROUP_BY_PATTERN.matcher(sql);
		// `matches()` requires `GROUP_BY_PATTERN` to cover the whole SQL string, unlike the
		// `find()` used for the two checks above.
		if (groupMatcher.matches())
		{
			throw new Exception("group by unsupported in mongodb.");
		}

	}
}
