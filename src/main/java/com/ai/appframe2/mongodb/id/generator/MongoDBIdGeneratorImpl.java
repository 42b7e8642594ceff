/*
 * Supplies ids and the system date without touching a database: each id comes from
 * MongoIdGeneratorAdapter keyed by table name, and the date comes from the local clock.
 */
package com.ai.appframe2.mongodb.id.generator;

import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.bo.ObjectTypeSingleValue;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.complex.tab.id.AdvanceIdGeneratorImpl;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class MongoDBIdGeneratorImpl extends AdvanceIdGeneratorImpl {

    @Override
	public Timestamp getSysDate(String dataSourceName) throws Exception {
		// The data source name is ignored.
		return new Timestamp(System.currentTimeMillis());
	}

	@Override
	public BigDecimal getNewId(String tableName) throws AIException {
		return new BigDecimal(MongoIdGeneratorAdapter.getNewId(tableName)); 
	}

	@Override
	public BigDecimal getNewId(ObjectType type) throws AIException {
		// Null and single-value types are refused. Any other type is resolved through its mapped
		// entity name and the table-name overload.
		if (type instanceof ObjectTypeNull || type instanceof ObjectTypeSingleValue) {
			throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.tab.id.undo_getNewId",
					new String[]{type.getFullName()}));
	    }
		
		return getNewId(type.getMapingEnty());
	}
	
}
