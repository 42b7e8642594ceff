package com.ai.appframe2.complex.tab.split;

import com.ai.appframe2.common.DataContainerInterface;

/**
 * The physical table of a data container under split-table rules; no rules are configured here,
 * so the table stays as it is.
 */
public class SplitTableFactory {

    private SplitTableFactory() {}

    public static String createTableName(String tableName, DataContainerInterface dc) throws Exception {
        return tableName;
    }
}
