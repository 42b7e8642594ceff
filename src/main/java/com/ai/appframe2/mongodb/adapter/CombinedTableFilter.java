/*
 * Handles the combined-query case, where the ObjectType maps to SQL instead of a table. It marks
 * the result as combined and names the collection with an MD5 digest of that SQL. The form without
 * a type always throws, because the type is needed here.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.MD5Util;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CombinedTableFilter implements IMongoFilter {

	private static transient Log LOG = LogFactory
			.getLog(CombinedTableFilter.class);
	
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, MongoDBAdapter.MongoSelectObject selectObject)
			throws Exception {
		throw new Exception("unsupported method.");
	}

	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, ObjectType aType,
			MongoDBAdapter.MongoSelectObject selectObject) throws Exception {
		// ObjectTypeNull is rejected as well as null, since neither has mapping SQL to hash.
		if(aType == null || aType instanceof ObjectTypeNull){
			LOG.error("combined query,but object type is null or instanceof ObjectTypeNull.");
			throw new Exception("combined query,but object type is null or instanceof ObjectTypeNull.");
		}
		String boSql = aType.getMapingEnty();
		if(StringUtils.isEmpty(boSql)){
			LOG.error("the sql configed in bo file is empty.");
			throw new Exception("the sql configed in bo file is empty.");
		}
		selectObject.isCombinedQuery=true;
		// The collection name comes from the SQL text alone through MD5Util.md5, so any change to
		// that text, even in spacing, points to a different collection.
		selectObject.collection = MD5Util.md5(boSql);
	}
}
