/*
 * One step in a chain where each filter reads the SQL in a SqlHolder and writes its part into one
 * shared MongoSelectObject. The ObjectType form lets a filter use the business-object type.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;

public interface IMongoFilter {
	void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder,ObjectType aType,MongoDBAdapter.MongoSelectObject selectObject) throws Exception;
	void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder,MongoDBAdapter.MongoSelectObject selectObject) throws Exception;
}
