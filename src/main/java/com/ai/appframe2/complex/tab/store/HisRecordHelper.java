package com.ai.appframe2.complex.tab.store;

import com.ai.appframe2.common.DataContainerInterface;

import java.sql.Connection;

/**
 * Writes a history copy of a data container when history is set up for its table; no table has
 * history set up here, so nothing is written.
 */
public class HisRecordHelper {

    private HisRecordHelper() {}

    public static void recordHis(Connection conn, DataContainerInterface dc) throws Exception {
    }
}
