/*
 * Checks the file-writing mode of the cache refresh log: sampling by ratio, disabled and
 * zero-ratio kinds, a negative ratio, a queued interval kind, and refusal of a file writer that
 * has no path. Before any test runs, the log files the tests expect are deleted once, so checks on
 * a file's existence or line count start from nothing. Most tests build a logger directly from
 * SimpleLoggerImpl over a CacheRefreshLogWriter of the same name; one goes through LoggerUtils.
 * Lines read back from a file are compared with getLogAsString of the logged entries.
 */
package com.ai.appframe2.complex.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.logger.bean.CacheRefreshLog;
import com.ai.appframe2.complex.logger.impl.SimpleLoggerImpl;
import com.ai.appframe2.complex.logger.writer.impl.CacheRefreshLogWriter;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cache refresh log with LOG_WRITE_TYPE=1 (trace/log-file.xml). Kind CacheRefreshLogger: LOG_SAMPLE_RATIO=0.5; the other kinds
 * (Disabled, SampleNone, SampleAll, Interval, NoPath) are loggers of the same writer under other names.
 */
public class CacheRefreshLogFileTest {
    static {
        // Set in a static initializer so the file config is active before any logger or writer is
        // created.
        System.setProperty("appframe.aiconfig", "trace/log-file.xml");
    }

    /**
     * The tests expect the writers to put their files in this directory, which is relative to the
     * working directory.
     */
    private static final File DIR = new File("target/trace-test");

    @BeforeClass
    public static void clean() throws Exception {
        // The directory is created first. Deleting a file that does not exist just returns false,
        // so a first run does not fail here.
        DIR.mkdirs();
        String[] names = {"cache-refresh.log", "disabled.log", "sample-none.log", "sample-all.log", "interval.log"};
        for (int i = 0; i < names.length; i++) {
            new File(DIR, names[i]).delete();
        }
    }

    private static CacheRefreshLog newLog(String cacheId) {
        CacheRefreshLog log = new CacheRefreshLog();
        log.setCacheId(cacheId);
        log.setSuccess(Boolean.TRUE);
        return log;
    }

    private static ILogger logger(String name) {
        // One name selects both the logger and its writer's configuration entry.
        return new SimpleLoggerImpl(name, new CacheRefreshLogWriter(name));
    }

    private static List lines(String name) throws Exception {
        return FileUtils.readLines(new File(DIR, name), "UTF-8");
    }

    @Test
    public void halfRatioAppendsEverySecondLogToFile() throws Exception {
        ILogger logger = LoggerUtils.getLogger("CacheRefreshLogger");
        // With a ratio of 0.5, c1 is skipped, c2 written, c3 skipped and c4 written. That gives
        // the two lines asserted below, starting with the second entry.
        CacheRefreshLog[] logs = {newLog("c1"), newLog("c2"), newLog("c3"), newLog("c4")};
        for (int i = 0; i < logs.length; i++) {
            logger.log(logs[i]);
        }
        List lines = lines("cache-refresh.log");
        assertEquals(2, lines.size());
        assertEquals(logs[1].getLogAsString(), lines.get(0));
        assertEquals(logs[3].getLogAsString(), lines.get(1));
    }

    @Test
    public void disabledOrZeroRatioWritesNothingNegativeRatioWritesAll() throws Exception {
        logger("Disabled").log(newLog("d"));
        // The disabled kind must not even create an empty file.
        assertFalse(new File(DIR, "disabled.log").exists());
        ILogger none = logger("SampleNone");
        ILogger all = logger("SampleAll");
        for (int i = 0; i < 3; i++) {
            none.log(newLog("n" + i));
            all.log(newLog("a" + i));
        }
        // A zero ratio also leaves no file, while the negative ratio on the next line writes all
        // three entries.
        assertFalse(new File(DIR, "sample-none.log").exists());
        assertEquals(3, lines("sample-all.log").size());
    }

    @Test
    public void intervalQueuesLogsUntilNextTick() throws Exception {
        ILogger logger = logger("Interval");
        logger.log(newLog("i1"));
        logger.log(newLog("i2"));
        // Right after logging nothing has been written; the entries wait in a queue.
        assertFalse(new File(DIR, "interval.log").exists());
        // The test expects the interval's next tick to fall within 1.6 seconds and write both
        // queued entries.
        Thread.sleep(1600);
        assertEquals(2, lines("interval.log").size());
    }

    @Test
    public void fileTypeWithoutPathIsRefused() {
        try {
            // The constructor must throw. fail() throws an AssertionError, which this catch for
            // RuntimeException does not swallow.
            new CacheRefreshLogWriter("NoPath");
            fail();
        } catch (RuntimeException ex) {
            // The message is compared exactly, so any change to its text breaks the test.
            assertEquals("\u4ee5\u6587\u4ef6\u65b9\u5f0f\u5199\u65e5\u5fd7\u5fc5\u987b\u914d\u7f6eLOG_PATH!", ex.getMessage());
        }
    }
}
