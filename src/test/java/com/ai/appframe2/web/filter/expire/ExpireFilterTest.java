/*
 * Checks the Cache-Control and Expires headers that NewExpireResponseHeaderFilter adds to static
 * files served by JettyHost. start writes one file per configured rule plus other.html, which no
 * rule matches. It also fixes index.html's modification time so the M60 rule yields an exact
 * Expires. Rules with A are expected to count from the request, and rules with M from the file's
 * last modification. A .js suffix wins over the pages pattern, and an exact path wins over the
 * pattern.
 */
package com.ai.appframe2.web.filter.expire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.web.JettyHost;

import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** NewExpireResponseHeaderFilter in Jetty with the HttpExpireConfig items of web/AIConfig.xml:
 *  *.js=A3600, /index.html=M60, /pages/eq.html=A30, *&#47;pages/*=A120, switch ON. */
public class ExpireFilterTest {
    static {
        // Set before JettyHost builds the filter, which reads this configuration.
        System.setProperty("appframe.aiconfig", "web/AIConfig.xml");
    }
    private static final long MODIFIED = 1577836800000L; // 2020-01-01T00:00:00Z
    private static JettyHost host;

    @BeforeClass
    public static void start() throws Exception {
        host = new JettyHost();
        host.file("app.js", "var a;");
        // The File returned by host.file is used to set the time, so Expires for index.html should
        // be MODIFIED plus 60 s.
        host.file("index.html", "<html/>").setLastModified(MODIFIED);
        host.file("other.html", "<html/>");
        host.file("pages/a.html", "<html/>");
        host.file("pages/b.js", "var b;");
        host.file("pages/eq.html", "<html/>");
        host.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    /** asserts the expiry headers and returns Expires minus the request time, in seconds */
    static long expiresIn(String path) throws Exception {
        long now = System.currentTimeMillis();
        HttpURLConnection conn = host.get(path);
        assertEquals(200, conn.getResponseCode());
        assertEquals("Private", conn.getHeaderField("Cache-Control"));
        // Rounded to whole seconds; callers allow 2 s of slack for the request's own duration.
        return Math.round((conn.getHeaderFieldDate("Expires", 0) - now) / 1000.0);
    }

    @Test
    public void fromAccessOrFromFileTime() throws Exception {
        assertEquals(3600, expiresIn("/app.js"), 2);
        HttpURLConnection conn = host.get("/index.html");
        assertEquals("Private", conn.getHeaderField("Cache-Control"));
        // An exact match works because MODIFIED is a whole second and HTTP dates carry seconds.
        assertEquals(MODIFIED + 60000, conn.getHeaderFieldDate("Expires", 0));
    }

    @Test
    public void suffixBeforeEqBeforePatternElseNoHeader() throws Exception {
        assertEquals(120, expiresIn("/pages/a.html"), 2);
        assertEquals(3600, expiresIn("/pages/b.js"), 2);
        assertEquals(30, expiresIn("/pages/eq.html"), 2);
        // No rule matches this file, so neither header is sent, yet the body is still served.
        HttpURLConnection conn = host.get("/other.html");
        assertEquals(200, conn.getResponseCode());
        assertNull(conn.getHeaderField("Cache-Control"));
        assertNull(conn.getHeaderField("Expires"));
        assertTrue(JettyHost.body(conn).startsWith("<html/>"));
    }
}
