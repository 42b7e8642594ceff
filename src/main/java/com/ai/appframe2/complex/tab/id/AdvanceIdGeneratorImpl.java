package com.ai.appframe2.complex.tab.id;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Ids from the database sequence TABLE$SEQ and the database time, through the dialect.
 */
public abstract class AdvanceIdGeneratorImpl {

    public abstract Timestamp getSysDate(String dataSourceName) throws Exception;

    public abstract BigDecimal getNewId(String tableName) throws AIException;

    public abstract BigDecimal getNewId(ObjectType type) throws AIException;
}
