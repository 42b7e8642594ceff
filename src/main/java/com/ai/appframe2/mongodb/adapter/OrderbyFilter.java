/*
 * Turns the ORDER BY clause of the held SQL into a BasicDBObject that maps upper-case column names
 * to 1 for ascending or -1 for descending. Both filter forms do the same thing, so the ObjectType
 * is ignored. When there is no ORDER BY the result is left untouched.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.MongoDBConstants;
import com.ai.appframe2.mongodb.SqlPatterns;
import com.ai.appframe2.mongodb.SqlUtils;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;
import com.mongodb.BasicDBObject;

import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderbyFilter implements IMongoFilter {

	private static transient Log LOG = LogFactory.getLog(OrderbyFilter.class);

	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, ObjectType aType,
			MongoDBAdapter.MongoSelectObject selectObject) throws Exception {
		filter(sqlHolder, selectObject);
	}

	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, MongoDBAdapter.MongoSelectObject selectObject)
			throws Exception {
		// Collapsing runs of spaces first lets "ORDER   BY" match the single-spaced constant and
		// AFTER_ORDERBY_PATTERN.
		String tmp = SqlUtils.fullTrim(sqlHolder.strSql);
		if (!StringUtils.containsIgnoreCase(tmp, MongoDBConstants.SqlConstants.ORDER_BY)) {
			LOG.debug("no order by.");
			return;
		}
		Matcher orderbyAfterMatcher = SqlPatterns.AFTER_ORDERBY_PATTERN
				.matcher(tmp);
		if (orderbyAfterMatcher.find()) {
			tmp = orderbyAfterMatcher.group(1);
		}
		BasicDBObject orderByObject = new BasicDBObject();
		// Example: "select * from t order by a.x desc, y" leaves " a.x desc, y" and gives {X:-1,
		// Y:1}.
		String[] ss = StringUtils.split(tmp, ",");
		for (String s : ss) {
			String t = StringUtils.trim(s);
			if (StringUtils.endsWithIgnoreCase(t, MongoDBConstants.SqlConstants.DESC)) {
				String[] ssTemp = StringUtils.split(t, " ");
				// The first word of the item is the column, and getColumName strips any table
				// prefix and upper-cases it.
				orderByObject.put(SqlUtils.getColumName(ssTemp[0]), -1);
			} else if (StringUtils.endsWithIgnoreCase(t, MongoDBConstants.SqlConstants.ASC)) {
				String[] ssTemp = StringUtils.split(t, " ");
				orderByObject.put(SqlUtils.getColumName(ssTemp[0]), 1);
			} else {
				// An item with no direction sorts ascending.
				orderByObject.put(SqlUtils.getColumName(t), 1);
			}
		}
		// Keys go in clause order. A column listed twice keeps its first position, and its later
		// direction wins.
		selectObject.orderbyObject = orderByObject;
	}

}
