/*
 * Checks that when the expiry switch in the chosen AI config is off, a served script gets neither
 * a Cache-Control nor an Expires header, even though that config still has a rule for .js files.
 */
package com.ai.appframe2.web.filter.expire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.appframe2.web.JettyHost;

import java.net.HttpURLConnection;

import org.junit.Test;

/** NewExpireResponseHeaderFilter with EXPIRE_ON_OFF_SWITCH=OFF (web/AIConfig-off.xml, which still has *.js=A3600): no header at all. */
public class ExpireSwitchOffTest {
    static {
        // The property is set in a static block, so it is in place when the class loads, before
        // the test method starts the server.
        System.setProperty("appframe.aiconfig", "web/AIConfig-off.xml");
    }

    @Test
    public void switchOffSetsNoHeader() throws Exception {
        JettyHost host = new JettyHost();
        host.file("app.js", "var a;");
        host.start();
        try {
            HttpURLConnection conn = host.get("/app.js");
            assertEquals(200, conn.getResponseCode());
            assertNull(conn.getHeaderField("Cache-Control"));
            assertNull(conn.getHeaderField("Expires"));
        } finally {
            host.stop();
        }
    }
}
