/*
 * Turns a SqlHolder into a MongoSelectObject by passing one result object through a fixed sequence
 * of filters. Plain table queries run the validation, table, query and order-by filters. Combined
 * queries swap the first two for CombinedTableFilter. getInstance builds a new adapter each time,
 * so adapters share no state.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

public class MongoDBAdapter {
	
	private List<IMongoFilter> tableFilterList = new ArrayList<IMongoFilter>();
	private List<IMongoFilter> combinedFilterList = new ArrayList<IMongoFilter>();

	/**
	 * List order is call order, and each filter sees what earlier ones wrote into the shared
	 * result.
	 */
	private MongoDBAdapter() {
		tableFilterList.add(new ValidFilter());
		tableFilterList.add(new TableFilter());
		tableFilterList.add(new QueryFilter());
		tableFilterList.add(new OrderbyFilter());
		
		combinedFilterList.add(new CombinedTableFilter());
		combinedFilterList.add(new QueryFilter());
		combinedFilterList.add(new OrderbyFilter());
	}

	public static MongoDBAdapter getInstance() {
		return new MongoDBAdapter();
	}

	public MongoSelectObject change(MongoDBDataStoreImpl.SqlHolder sqlHolder, ObjectType aType)
			throws Exception {
		MongoSelectObject selectObject = new MongoSelectObject();
		// A null type or a mapping type of "table" in any case takes the table chain, and any
		// other type takes the combined chain.
		if (aType == null
				|| StringUtils.equalsIgnoreCase(aType.getMapingEntyType(),
						"table")) {
			// 普通表查询
			for (IMongoFilter filter : tableFilterList) {
				// An exception from any filter stops the chain and reaches the caller, so no
				// partly built object is returned.
				filter.filter(sqlHolder, aType, selectObject);
			}
		} else {
			// 组合查询
			for (IMongoFilter filter : combinedFilterList) {
				filter.filter(sqlHolder, aType, selectObject);
			}
		}
		return selectObject;
	}

	/**
	 * With no type, only the table chain runs, through each filter's two-argument form.
	 */
	public MongoSelectObject change(MongoDBDataStoreImpl.SqlHolder sqlHolder) throws Exception {
		MongoSelectObject selectObject = new MongoSelectObject();
		for (IMongoFilter filter : tableFilterList) {
			filter.filter(sqlHolder, selectObject);
		}
		return selectObject;
	}

	/**
	 * Fields start at null or false and are set only by the filters: orderbyObject, for example,
	 * stays null when the SQL has no ORDER BY.
	 */
	public static class MongoSelectObject {
		public String collection;
		public DBObject queryObject;
		public DBObject orderbyObject;
		public boolean isCombinedQuery;
		@Override
		public String toString() {
			return "MongoSelectObject [collection=" + collection
					+ ", queryObject=" + queryObject + ", orderbyObject="
					+ orderbyObject + ", isCombinedQuery=" + isCombinedQuery
					+ "]";
		}
		
		
	}
}
