/*
 * Runs one service trace holding a nested JDBC entry through SimpleTraceFactory, and checks that
 * write leaves exactly one file in the trace directory holding the XML tree. The static block
 * selects the file-writing config before the factory reads it.
 */
package com.ai.appframe2.complex.brief.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.complex.trace.impl.JdbcTrace;
import com.ai.appframe2.complex.trace.simpletrace.SimpleAppTrace;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** TRACE_WRITE_TYPE=1 (trace/brief-file.xml): the trace tree goes to a new GBK file under TRACE_PATH. */
public class BriefTraceFileTest {
    static {
        System.setProperty("appframe.aiconfig", "trace/brief-file.xml");
    }

    @Test
    public void writeSavesTraceTreeInGbkFile() throws Exception {
        File dir = new File("target/trace-test/brief");
        // Deleting the directory keeps earlier runs from breaking the one-file check. Only its
        // parent is created, so write itself must create the trace directory for listFiles to
        // return an array.
        FileUtils.deleteDirectory(dir);
        dir.getParentFile().mkdirs();

        assertTrue(SimpleTraceFactory.decideSrvTrace(null, "a.impl.FooSVImpl", "query"));
        assertTrue(SimpleTraceFactory.isEnableSrvTrace());
        SimpleAppTrace level = new SimpleAppTrace();
        // The level is added to the current trace and then pushed, so the JDBC entry becomes its
        // child. The pop before write closes that level.
        SimpleTraceFactory.addTraceInfo(level);
        SimpleTraceFactory.pushTraceLevel(level);
        JdbcTrace sql = new JdbcTrace();
        sql.setCreateTime(System.currentTimeMillis());
        sql.setUsername("u1");
        sql.setSql("select name from t where name = '\u4e2d\u6587' and n < 2");
        sql.setType("S");
        sql.setUseTime(3);
        SimpleTraceFactory.addTraceInfo(sql);
        SimpleTraceFactory.popTraceLevel();
        SimpleTraceFactory.write();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("AI_\\w+\\.trc"));
        // The expected text shows "<" escaped as &lt;, and the non-ASCII characters only match
        // when the file is read back as GBK.
        assertEquals("<trace><trace><jdbc type=\"S\" username=\"u1\"><sql>select name from t where name = '\u4e2d\u6587'"
                + " and n &lt; 2</sql></jdbc></trace></trace>", FileUtils.readFileToString(files[0], "GBK"));
    }
}
