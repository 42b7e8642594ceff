/*
 * Checks that CacheReviewer refuses a monitor configuration that lacks either the monitored class
 * or the output directory. It also checks that, with the test class path's configuration,
 * CacheReviewer writes one file per monitored ICache class. The refusals work by swapping the
 * thread's context class loader for one that sees only a temporary properties file. restoreLoader
 * puts the test's own loader back after each test, and it is also called mid-test before the real
 * run. The dump happens on another thread, so the test polls the output files for up to 40 seconds
 * before reading them.
 */
package com.ai.appframe2.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.cache.ICache;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * CacheReviewer dumps CacheFactory.getAll(class) of each monitored class to a file named after it.
 * Its thread sleeps 20 s before the first dump.
 */
public class CacheReviewerTest {

    /**
     * Two entries let the per-entry line format be checked; the test sorts the lines because
     * HashMap iteration order is not fixed.
     */
    public static class CityCache implements ICache {
        public HashMap getData() {
            HashMap map = new HashMap();
            map.put("571", "Hangzhou");
            map.put("574", "Ningbo");
            return map;
        }
    }

    /**
     * An empty map, so its dump file is expected to exist with length zero.
     */
    public static class EmptyCache implements ICache {
        public HashMap getData() {
            return new HashMap();
        }
    }

    /** makes a system/cache/cache.monitor.properties with this text the one the context class loader finds (no parent, so not the test one) */
    private static void useProperties(File dir, String text) throws Exception {
        // Each call gets a fresh root directory, and that root is the only URL of the loader built
        // below.
        File root = Files.createTempDirectory(dir.toPath(), "cp").toFile();
        File f = new File(root, "system/cache/cache.monitor.properties");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        // With a null parent, lookups do not fall back to the application class loader, so the
        // test-resources copy of the properties file cannot shadow this one.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{root.toURI().toURL()}, null));
    }

    @After
    public void restoreLoader() {
        Thread.currentThread().setContextClassLoader(CacheReviewerTest.class.getClassLoader());
    }

    @Test
    public void testReview() throws Exception {
        File dir = Files.createTempDirectory("cachemonitor").toFile();
        // Each row pairs a configuration with the exact exception message expected: only
        // monitorClass gives the path message, and only outDir gives the classes message.
        // Backslashes become slashes because backslash is an escape character in properties
        // syntax.
        String[][] refused = {{"monitorClass=" + CityCache.class.getName() + "\n", "cache monitor path is null."},
            {"outDir=" + dir.getAbsolutePath().replace('\\', '/') + "\n", "cache monitor classes is null."}};
        for (int i = 0; i < refused.length; i++) {
            useProperties(dir, refused[i][0]);
            try {
                CacheReviewer.getInstance();
                // fail throws an AssertionError, which the catch of Exception below does not
                // swallow, so accepting the configuration fails the test.
                fail(refused[i][1]);
            } catch (Exception e) {
                assertEquals(refused[i][1], e.getMessage());
            }
        }

        // Lets getInstance read the configuration on the test class path, which is expected to
        // write into target/cachemonitor.
        restoreLoader();
        File city = new File("target/cachemonitor", CityCache.class.getName());
        File empty = new File("target/cachemonitor", EmptyCache.class.getName());
        // Leftover files from an earlier run would let the polling loop finish on stale output.
        city.delete();
        empty.delete();
        CacheReviewer.getInstance().reivew();
        // 40 s leaves margin over the thread's 20 s sleep before its first dump.
        long end = System.currentTimeMillis() + 40000;
        // The empty cache's file is awaited by existence only, since its length stays zero.
        while (!(city.length() > 0 && empty.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        List lines = Files.readAllLines(city.toPath(), StandardCharsets.UTF_8);
        Collections.sort(lines);
        assertEquals(Arrays.asList(new String[]{"key=571,value=Hangzhou", "key=574,value=Ningbo"}), lines);
        assertTrue(empty.exists());
        assertEquals(0, empty.length());
    }
}
