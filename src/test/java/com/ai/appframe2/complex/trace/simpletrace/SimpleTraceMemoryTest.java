/*
 * Runs under the memory write config, which has neither the fetch-trace item nor the DIY items, so
 * both switches are off. Traces collect in memory and reach cfg_trace only as a full batch of two.
 * The second test resets the factory's private COUNTER through reflection so that its count starts
 * from zero, whatever ran before it. It then checks that a repeated trace takes no slot in the
 * batch, and empties the table and the counter afterwards.
 */
package com.ai.appframe2.complex.trace.simpletrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ai.appframe2.complex.trace.TraceTestDB;
import com.ai.appframe2.complex.trace.impl.JdbcTrace;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TRACE_WRITE_TYPE=3 (trace/simple-memory.xml, TRACE_MAP_MAX_SIZE=2, no FETCH_TRACE_ENABLE or DIY items):
 * traces gather in memory and go to cfg_trace as one batch; with TRACE_FREQUENCY=1 only the first 2 traces are written.
 */
public class SimpleTraceMemoryTest {
    static {
        // Set in a static block, so the config is in place before any test method runs.
        System.setProperty("appframe.aiconfig", "trace/simple-memory.xml");
        System.setProperty("appframe.xml", "trace/appframe.xml");
    }

    @BeforeClass
    public static void schema() throws Exception {
        TraceTestDB.createSchema();
    }

    private static void traceAndWrite(String sqlText) {
        SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
        JdbcTrace sql = new JdbcTrace();
        sql.setType("S");
        sql.setSql(sqlText);
        SimpleTraceFactory.addTraceInfo(sql);
        SimpleTraceFactory.write();
    }

    @Test
    public void gathersInMemoryThenWritesBatch() throws Exception {
        assertFalse(SimpleTraceFactory.isNeedTrace());
        assertFalse(SimpleTraceFactory.needDiyControl());
        traceAndWrite("select 1 from a");
        // One trace does not fill a batch of two, so nothing has reached the table yet.
        assertEquals(0, TraceTestDB.rows("select trace_id from cfg_trace").size());

        traceAndWrite("select 1 from b");
        traceAndWrite("select 1 from c");
        List rows = TraceTestDB.rows("select trace_content from cfg_trace order by trace_content");
        // Only a and b are in the table: the first batch of two is written, and c stays out.
        assertEquals(2, rows.size());
        assertEquals("<trace><jdbc type=\"S\" username=\"\"><sql>select 1 from a</sql></jdbc></trace>", ((String[]) rows.get(0))[0]);
        assertEquals("<trace><jdbc type=\"S\" username=\"\"><sql>select 1 from b</sql></jdbc></trace>", ((String[]) rows.get(1))[0]);
    }

    @Test
    public void duplicateTakesNoWriteSoBatchStillFills() throws Exception {
        // COUNTER is a private static field, so it is reached through reflection and set to 0,
        // giving this test a fresh count.
        Field counter = SimpleTraceFactory.class.getDeclaredField("COUNTER");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        traceAndWrite("select 1 from d");
        // The repeated d must not take a slot, so e still completes the batch of two.
        traceAndWrite("select 1 from d");
        traceAndWrite("select 1 from e");
        int rows = TraceTestDB.rows("select 1 from cfg_trace where trace_content like '%from d<%' or trace_content like '%from e<%'").size();
        // The pattern "%" matches every non-null trace_content, which empties the table of this
        // test's rows.
        TraceTestDB.update("delete from cfg_trace where trace_content like ?", "%");
        // Reset again before the assertion, so a failure still leaves COUNTER at 0 for later
        // tests.
        counter.setInt(null, 0);
        assertEquals(2, rows);
    }
}
