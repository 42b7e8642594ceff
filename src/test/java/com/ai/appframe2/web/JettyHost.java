/*
 * Embedded Jetty host for web tests. The constructor only builds the /crm context, so a test can
 * add filters before start binds the server to 127.0.0.1. get builds URLs from the port actually
 * bound, so it works only after start. file writes GBK text under the resource base, where
 * DefaultServlet serves it, and body decodes responses as GBK, so the two stay consistent.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.web.action.ActionServlet;
import com.ai.appframe2.web.filter.expire.NewExpireResponseHeaderFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** The test container: context /crm with sessions and a temp resource base, the expiry filter on /*,
 *  ActionServlet on /business/*, static files from the resource base on /. */
public class JettyHost {
    /**
     * Temporary directory that serves as the context's resource base.
     */
    public final File base;
    /**
     * Public so tests can register extra filters before start.
     */
    public final ServletContextHandler context;
    private Server server;

    public JettyHost() throws Exception {
        base = Files.createTempDirectory("webbase").toFile();
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/crm");
        context.setResourceBase(base.getAbsolutePath());
        // Applies only to REQUEST dispatches, not to forwards or includes.
        context.addFilter(NewExpireResponseHeaderFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(ActionServlet.class, "/business/*");
        context.addServlet(DefaultServlet.class, "/");
    }

    public void start() throws Exception {
        server = new Server();
        // No port is set, so the port is chosen when the server starts and read back in get.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public HttpURLConnection get(String path) throws Exception {
        // The connector added in start is the only one, so it is at index 0.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/crm" + path).openConnection();
    }

    /** the body (also of an error response), read as GBK */
    public static String body(HttpURLConnection conn) throws Exception {
        // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so error bodies are
        // read from the error stream instead.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("GBK");
    }

    public File file(String name, String text) throws Exception {
        File f = new File(base, name);
        // Creates subdirectories for names such as pages/a.html.
        f.getParentFile().mkdirs();
        // Encoded as GBK to match how body decodes responses.
        Files.write(f.toPath(), text.getBytes("GBK"));
        return f;
    }
}
