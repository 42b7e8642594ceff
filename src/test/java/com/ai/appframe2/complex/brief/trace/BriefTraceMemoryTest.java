/*
 * Checks the memory-batched trace mode against the cfg_trace table on MariaDB. Traces collect in
 * memory and are stored on write, without duplicating content already in the table, while
 * writeToDB inserts directly. trace starts a service trace, adds one JDBC entry and returns the
 * XML the stored row should hold. count counts the rows whose content matches exactly.
 */
package com.ai.appframe2.complex.brief.trace;

import static org.junit.Assert.assertEquals;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.ai.appframe2.complex.trace.TraceTestDB;
import com.ai.appframe2.complex.trace.impl.JdbcTrace;

import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/** TRACE_WRITE_TYPE=2 (trace/brief-memory.xml, TRACE_MAP_MAX_SIZE=2): memory batch and writeToDB into cfg_trace on MariaDB. */
public class BriefTraceMemoryTest {
    static {
        // A static block sets the config before any framework class reads it, ahead of even
        // @BeforeClass.
        System.setProperty("appframe.aiconfig", "trace/brief-memory.xml");
        System.setProperty("appframe.xml", "trace/appframe.xml");
    }

    @BeforeClass
    public static void schema() throws Exception {
        TraceTestDB.createSchema();
    }

    private static String trace(String sqlText) {
        SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
        JdbcTrace sql = new JdbcTrace();
        sql.setType("S");
        sql.setSql(sqlText);
        SimpleTraceFactory.addTraceInfo(sql);
        // The username is empty because setUsername is never called, so it renders as username="".
        return "<trace><jdbc type=\"S\" username=\"\"><sql>" + sqlText + "</sql></jdbc></trace>";
    }

    private static int count(String content) throws Exception {
        // The content is pasted into a SQL string literal, so it must hold no single quotes; the
        // trace texts used here have none.
        return TraceTestDB.rows("select trace_id from cfg_trace where trace_content = '" + content + "'").size();
    }

    @Test
    public void distinctTracesReachDbAtMaxSizeWithoutExistingOnes() throws Exception {
        String a = trace("select 1 from a");
        // Trace a is stored ahead of time, so the writes that follow find it already present.
        TraceTestDB.update("insert into cfg_trace(trace_id,trace_content) values (CFG_TRACE$SEQ.nextval,?)", a);
        SimpleTraceFactory.write();
        trace("select 1 from a");
        SimpleTraceFactory.write();
        // Still one row: writing a again does not add a duplicate.
        assertEquals(1, count(a));

        String b = trace("select 1 from b");
        SimpleTraceFactory.write();
        // Trace b is stored once, and a keeps only its pre-inserted row.
        assertEquals(1, count(a));
        assertEquals(1, count(b));
    }

    @Test
    public void writeToDBInsertsOneRow() throws Exception {
        String c = trace("select 1 from c");
        SimpleTraceFactory.writeToDB();
        assertEquals(1, count(c));
    }

    @Test
    public void writeToDBLeavesCallersTransactionOpen() throws Exception {
        // The caller's transaction is opened and its insert made on the session connection before
        // writeToDB runs.
        ServiceManager.getSession().startTransaction();
        PreparedStatement ps = ServiceManager.getSession().getConnection(DataSourceFactory.getDataSource().getPrimaryDataSource())
                .prepareStatement("insert into cfg_trace(trace_id,trace_content) values (CFG_TRACE$SEQ.nextval,'caller')");
        ps.execute();
        ps.close();
        String d = trace("select 1 from d");
        SimpleTraceFactory.writeToDB();
        // The rollback removes the caller's insert, yet d's row survives, so writeToDB committed
        // its row apart from the caller's transaction.
        ServiceManager.getSession().rollbackTransaction();
        assertEquals(0, count("caller"));
        assertEquals(1, count(d));
    }
}
