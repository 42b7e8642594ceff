package com.ai.appframe2.complex.tab.id;

import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.bo.ObjectTypeSingleValue;
import com.ai.appframe2.bo.dialect.DialectFactory;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.datasource.interfaces.IDataSource;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ids from the database sequence TABLE$SEQ and the database time, through the dialect.
 */
public class AdvanceIdGeneratorImpl {
    private static transient Log log = LogFactory.getLog(AdvanceIdGeneratorImpl.class);

    public Timestamp getSysDate(String dataSourceName) throws Exception {
        Connection conn = DataSourceFactory.getDataSource().getConnectionFromDataSource(dataSourceName);
        return new Timestamp(DialectFactory.getDialect().getSysDate(conn));
    }

    public BigDecimal getNewId(String tableName) throws AIException {
        Connection conn = null;
        try {
            IDataSource ds = DataSourceFactory.getDataSource();
            conn = ds.getConnectionFromDataSource(ds.getPrimaryDataSource());
            return new BigDecimal(DialectFactory.getDialect().getNewId(conn, tableName + "$SEQ"));
        } catch (Exception e) {
            log.error("get new id error of:" + tableName, e);
            throw new AIException(e.getMessage());
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    public BigDecimal getNewId(ObjectType type) throws AIException {
        if (type instanceof ObjectTypeNull || type instanceof ObjectTypeSingleValue) {
            throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.tab.id.undo_getNewId",
                    new String[]{type.getFullName()}));
        }
        return getNewId(type.getMapingEnty());
    }
}
