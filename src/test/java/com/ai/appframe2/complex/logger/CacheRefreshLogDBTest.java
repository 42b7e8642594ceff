/*
 * Checks that the cache refresh logger, in its database-writing configuration, stores each logged
 * entry as one row and commits that row only with the caller's transaction. A static block sets
 * the config properties, and every test first rebuilds the schema through TraceTestDB. Entries are
 * built with newLog and read back as string arrays with TraceTestDB.rows.
 */
package com.ai.appframe2.complex.logger;

import static org.junit.Assert.assertEquals;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.complex.logger.bean.CacheRefreshLog;
import com.ai.appframe2.complex.trace.TraceTestDB;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The cache refresh log with LOG_WRITE_TYPE=2 (trace/log-db.xml): rows in cfg_cache_refresh_log on MariaDB. */
public class CacheRefreshLogDBTest {
    static {
        // Set in a static initializer so the properties are in place when the class loads, before
        // any test method calls into the framework.
        System.setProperty("appframe.aiconfig", "trace/log-db.xml");
        System.setProperty("appframe.xml", "trace/appframe.xml");
    }

    @Before
    public void schema() throws Exception {
        // Runs before every test; the exact row counts asserted below depend on the table starting
        // empty.
        TraceTestDB.createSchema();
    }

    /**
     * Every column the queries read gets a fixed value, so entries differ only in cache id,
     * success flag and start time.
     */
    private static CacheRefreshLog newLog(String cacheId, boolean success) {
        CacheRefreshLog log = new CacheRefreshLog();
        log.setCacheId(cacheId);
        log.setPrefix("p");
        log.setStartTime(new Timestamp(System.currentTimeMillis()));
        log.setSuccess(Boolean.valueOf(success));
        log.setOldCount(new Long(1));
        log.setNewCount(new Long(2));
        log.setCost(new Long(30));
        log.setRemark("r");
        return log;
    }

    @Test
    public void eachLogIsARowWithSuccessFlag() throws Exception {
        ILogger logger = LoggerUtils.getLogger("CacheRefreshLogger");
        logger.log(newLog("c1", true));
        logger.log(newLog("c2", false));
        // The asserts rely on ordering by id putting the row for c1 before the row for c2.
        List rows = TraceTestDB.rows("select cache_id, prefix, success, old_count, new_count, cost, state, remarks"
                + " from cfg_cache_refresh_log order by id");
        assertEquals(2, rows.size());
        // Success true is stored as Y and false as N (next line). The state column reads U, though
        // newLog never sets it.
        assertEquals("c1,p,Y,1,2,30,U,r", join((String[]) rows.get(0)));
        assertEquals("c2,p,N,1,2,30,U,r", join((String[]) rows.get(1)));
    }

    @Test
    public void rowIsCommittedOnlyWithCallersTransaction() throws Exception {
        Session session = ServiceManager.getSession();
        // The first entry is logged inside a transaction that is then rolled back, so no row may
        // remain afterwards.
        session.startTransaction();
        LoggerUtils.getLogger("CacheRefreshLogger").log(newLog("c3", true));
        session.rollbackTransaction();
        assertEquals(0, TraceTestDB.rows("select id from cfg_cache_refresh_log").size());
        session.startTransaction();
        LoggerUtils.getLogger("CacheRefreshLogger").log(newLog("c4", true));
        // Before commitTransaction the logged row is not yet visible to the count, so the logger
        // joins the caller's transaction.
        assertEquals(0, TraceTestDB.rows("select id from cfg_cache_refresh_log").size());
        session.commitTransaction();
        assertEquals(1, TraceTestDB.rows("select id from cfg_cache_refresh_log").size());
    }

    private static String join(String[] row) {
        // A null column comes out as an empty field between the commas.
        return org.apache.commons.lang.StringUtils.join(row, ",");
    }
}
