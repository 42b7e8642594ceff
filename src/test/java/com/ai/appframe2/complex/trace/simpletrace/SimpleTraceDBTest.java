/*
 * Runs under the database write config. Each helper call starts a service trace, adds one JDBC
 * trace and returns the XML expected for it. The test writes the same short trace twice and then a
 * trace longer than 2500 characters. It expects two rows: the duplicate is written only once, and
 * the long trace is split into halves across trace_content and remark.
 */
package com.ai.appframe2.complex.trace.simpletrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.appframe2.complex.trace.TraceTestDB;
import com.ai.appframe2.complex.trace.impl.JdbcTrace;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** TRACE_WRITE_TYPE=2 (trace/simple-db.xml, TRACE_FREQUENCY=1): each distinct trace goes straight to cfg_trace. */
public class SimpleTraceDBTest {
    static {
        // Set in a static block, so the properties are in place before any test method runs.
        System.setProperty("appframe.aiconfig", "trace/simple-db.xml");
        System.setProperty("appframe.xml", "trace/appframe.xml");
    }

    @BeforeClass
    public static void schema() throws Exception {
        TraceTestDB.createSchema();
    }

    private static String trace(String sqlText) {
        // Starts a trace for one service call; the JdbcTrace added next is recorded under it.
        SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
        JdbcTrace sql = new JdbcTrace();
        sql.setType("S");
        sql.setSql(sqlText);
        SimpleTraceFactory.addTraceInfo(sql);
        // The expected XML has an empty username, since the JdbcTrace was given none.
        return "<trace><jdbc type=\"S\" username=\"\"><sql>" + sqlText + "</sql></jdbc></trace>";
    }

    @Test
    public void insertsEachTraceOnceAndSplitsLongOnes() throws Exception {
        String shortTrace = trace("select 1 from a");
        SimpleTraceFactory.write();
        // The same sql again; the test expects no second row for it.
        trace("select 1 from a");
        SimpleTraceFactory.write();
        String longTrace = trace("select '" + StringUtils.repeat("x", 2500) + "' from b");
        SimpleTraceFactory.write();

        List rows = TraceTestDB.rows("select trace_content, remark, create_date from cfg_trace order by trace_id");
        assertEquals(2, rows.size());
        String[] first = (String[]) rows.get(0);
        assertEquals(shortTrace, first[0]);
        assertNull(first[1]);
        String[] second = (String[]) rows.get(1);
        // The halves are cut at length/2, so when the length is odd, remark gets the extra
        // character.
        assertEquals(longTrace.substring(0, longTrace.length() / 2), second[0]);
        assertEquals(longTrace.substring(longTrace.length() / 2), second[1]);
        // Every written row must have a create_date filled in.
        assertEquals(2, TraceTestDB.rows("select 1 from cfg_trace where create_date is not null").size());
    }
}
