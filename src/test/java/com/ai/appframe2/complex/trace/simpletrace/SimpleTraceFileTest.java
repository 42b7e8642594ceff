/*
 * Runs under the file write config with DIY control on. The first test runs six service calls with
 * a real query through TraceStatement and a write after each one. It expects exactly two files,
 * for calls 0 and 2: a frequency of 2 keeps every second trace, and a maximum size of 2 stops
 * after two. The other tests use RecordingControl to check the before and current levels passed to
 * the DIY control. Each level's before must be the previous level's current, and a new service
 * trace on the thread must not inherit a level left from an earlier call.
 */
package com.ai.appframe2.complex.trace.simpletrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.complex.datasource.TraceStatement;
import com.ai.appframe2.complex.service.control.IDiySrvControl;
import com.ai.appframe2.complex.service.control.SRVConstruction;
import com.ai.appframe2.complex.trace.TraceTestDB;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * TRACE_WRITE_TYPE=1 (trace/simple-file.xml): FETCH_TRACE_ENABLE=true, TRACE_FREQUENCY=2, TRACE_MAP_MAX_SIZE=2,
 * DIY control on with RecordingControl.
 */
public class SimpleTraceFileTest {
    static {
        // Set in a static block, so the config file is chosen before any test method runs.
        System.setProperty("appframe.aiconfig", "trace/simple-file.xml");
    }

    public static class RecordingControl implements IDiySrvControl {
        /**
         * Shared by all tests; the tests that start traces clear it before their assertions, so
         * the exact count of two in diyControlGetsPreviousAndCurrentLevel depends on the list
         * being empty when that test begins.
         */
        static List calls = new ArrayList();

        public Object diyControl(SRVConstruction before, SRVConstruction current) {
            calls.add(new SRVConstruction[] {before, current});
            // Records the pair of levels it receives and returns null.
            return null;
        }
    }

    @Test
    public void writeKeepsEveryFrequencyThTraceUpToMaxSize() throws Exception {
        // FETCH_TRACE_ENABLE=true in the config is expected to turn this on.
        assertTrue(SimpleTraceFactory.isNeedTrace());
        File dir = new File("target/trace-test/simple");
        // Only this run's files should be counted, so the directory starts empty; only its parent
        // is created here.
        FileUtils.deleteDirectory(dir);
        dir.getParentFile().mkdirs();
        Connection conn = TraceTestDB.connect();
        try {
            for (int i = 0; i < 6; i++) {
                SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
                // The username "u1" given to TraceStatement is expected to appear in the traced
                // XML.
                new TraceStatement(conn.createStatement(), "u1").executeQuery("select " + i + " from dual");
                // Writes after every call, six writes in all; with frequency 2 and a maximum of 2,
                // only the traces of i=0 and i=2 end up in files.
                SimpleTraceFactory.write();
            }
        } finally {
            conn.close();
        }
        List contents = new ArrayList();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Read as GBK, the charset the test expects the trace files to be written in.
            contents.add(FileUtils.readFileToString(files[i], "GBK"));
        }
        // listFiles returns files in no fixed order, so the contents are sorted before they are
        // compared.
        Collections.sort(contents);
        assertEquals(2, contents.size());
        assertEquals("<trace><jdbc type=\"S\" username=\"u1\"><sql>select 0 from dual</sql></jdbc></trace>", contents.get(0));
        assertEquals("<trace><jdbc type=\"S\" username=\"u1\"><sql>select 2 from dual</sql></jdbc></trace>", contents.get(1));
    }

    @Test
    public void diyControlGetsPreviousAndCurrentLevel() {
        assertTrue(SimpleTraceFactory.needDiyControl());
        Object[] args = new Object[] {"x"};
        // The first level has no previous level, so before is expected to be null.
        SimpleTraceFactory.diyControl(this, "first", args);
        SimpleTraceFactory.diyControl(this, "second", null);

        assertEquals(2, RecordingControl.calls.size());
        SRVConstruction[] first = (SRVConstruction[]) RecordingControl.calls.get(0);
        SRVConstruction[] second = (SRVConstruction[]) RecordingControl.calls.get(1);
        assertNull(first[0]);
        assertEquals(getClass().getName(), first[1].getImplName());
        assertEquals("first", first[1].getMethodName());
        // assertSame: the level keeps the caller's own args array, not a copy.
        assertSame(args, first[1].getObjectArray());
        // The second call's before is the very object that was the first call's current, so levels
        // chain one after another.
        assertSame(first[1], second[0]);
        assertEquals("second", second[1].getMethodName());
    }

    @Test
    public void nextServiceCallOnThreadHasNoStaleDiyLevel() {
        SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
        SimpleTraceFactory.diyControl(this, "old", null);
        // A new service trace on the same thread is expected to drop the level that "old" left
        // behind.
        SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
        SimpleTraceFactory.diyControl(this, "new", null);
        SRVConstruction[] last = (SRVConstruction[]) RecordingControl.calls.get(RecordingControl.calls.size() - 1);
        // Cleans up before the assertion, so a failure here still leaves no trace state or
        // recorded calls for later tests.
        SimpleTraceFactory.disableTrace();
        RecordingControl.calls.clear();
        assertNull(last[0]);
    }

    @Test
    public void traceStartedAfterOuterDiyControlKeepsItsLevel() {
        // Makes sure no trace is active, so "outer" sets its level outside any trace.
        SimpleTraceFactory.disableTrace();
        SimpleTraceFactory.diyControl(this, "outer", null);
        // Starting a trace here must not reset the level that outer already set.
        SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query");
        SimpleTraceFactory.diyControl(this, "nested", null);
        SRVConstruction[] outer = (SRVConstruction[]) RecordingControl.calls.get(RecordingControl.calls.size() - 2);
        SRVConstruction[] nested = (SRVConstruction[]) RecordingControl.calls.get(RecordingControl.calls.size() - 1);
        SimpleTraceFactory.disableTrace();
        RecordingControl.calls.clear();
        assertSame(outer[1], nested[0]);
    }
}
