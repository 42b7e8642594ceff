/*
 * Hands out increasing numeric ids per table name from counter documents kept in a MongoDB
 * collection. getNewId takes the primary datasource's connection, casts it to MongoDBConnection,
 * and increments the counter for the upper-cased name through one findAndModify call, returning
 * the new value. Any failure is logged and rethrown as AIException.
 */
package com.ai.appframe2.mongodb.id.generator;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.datasource.interfaces.IDataSource;
import com.ai.appframe2.mongodb.MongoDBConstants;
import com.ai.appframe2.mongodb.connection.MongoDBConnection;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.sql.Connection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sequence per collection, kept in the collection MONGO_IDS of the primary MongoDB datasource.
 */
public class MongoIdGeneratorAdapter {
    private static transient Log LOG = LogFactory.getLog(MongoIdGeneratorAdapter.class);

    private MongoIdGeneratorAdapter() {}

    public static long getNewId(String tableName) throws AIException {
        try {
            IDataSource ds = DataSourceFactory.getDataSource();
            Connection conn = ds.getConnectionFromDataSource(ds.getPrimaryDataSource());
            // Upper-casing makes "staff" and "STAFF" share one counter; a null name stays null
            // under commons-lang upperCase.
            DBObject query = new BasicDBObject(MongoDBConstants.IDGenerator.COLLECTION_NAME, StringUtils.upperCase(tableName));
            DBObject update = new BasicDBObject("$inc", new BasicDBObject(MongoDBConstants.IDGenerator.SEQUENCE, 1L));
            // With upsert=true the counter is created on first use, so a new name's first id is 1;
            // returnNew=true returns the value after the increment, e.g. a stored 41 yields 42.
            DBObject rtn = ((MongoDBConnection) conn).getMongoDatabase().getCollection(MongoDBConstants.IDGenerator.ID_TABLE_NAME)
                    .findAndModify(query, null, null, false, update, true, true);
            // Read through Number because a stored counter may come back as a numeric type other
            // than Long.
            return ((Number) rtn.get(MongoDBConstants.IDGenerator.SEQUENCE)).longValue();
        } catch (Exception e) {
            LOG.error("get new id error of:" + tableName, e);
            // Only the message travels on; the cause and its stack trace appear only in the log
            // line above.
            throw new AIException(e.getMessage());
        }
    }
}
