/*
 * Runs ActionServlet inside JettyHost and checks how a request to /business/<class name> is
 * dispatched. The action parameter picks a public method, otherwise the action's default method is
 * used. Unknown classes, unknown methods and non-action classes give a 404 page, and a throwing
 * method goes to the error action or else to a 500. Center info from CenterType and CenterValue
 * must exist only during the call, and the action monitor must count successes and failures. The
 * system properties are set in a static initializer so they exist before any framework class reads
 * configuration. CenterProbe runs on the request thread and records into volatile statics that the
 * tests read after each call.
 */
package com.ai.appframe2.web.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.center.ICenter;
import com.ai.appframe2.complex.mbean.standard.action.ActionMonitor;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.JettyHost;
import com.ai.frame.loginmgr.AppUserManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RequestProcessor behind ActionServlet in Jetty (web/AIConfig.xml turns the action monitor on,
 *  and names the main page, web/appframe.xml names TestCenter as the center resolver). */
public class ActionDispatchTest {
    static {
        System.setProperty("appframe.aiconfig", "web/AIConfig.xml");
        System.setProperty("appframe.xml", "web/appframe.xml");
    }
    /**
     * The fully qualified class name is the single path segment after /business.
     */
    private static final String SAMPLE = "/business/" + SampleAction.class.getName();
    private static final String PLAIN = "/business/" + PlainAction.class.getName();
    private static JettyHost host;
    /**
     * Written on Jetty's request thread and read on the test thread, hence volatile; null means
     * nothing has been recorded yet.
     */
    private static volatile Boolean centerSetAfterCall;
    /**
     * Stays false unless a dispatch initialises NotAnAction.
     */
    private static volatile boolean notAnActionRan;

    /** not an action; its static initializer shows whether a dispatch ran it */
    public static class NotAnAction {
        static {
            notAnActionRan = true;
        }
    }

    public static class SampleAction extends BaseAction {
        public String getDefaultAction() {
            // Run when the request has no action parameter.
            return "list";
        }

        public String getErrorAction() {
            // Run in place of a method that throws.
            return "onError";
        }

        public void list(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.getWriter().print("list of " + request.getParameter("q"));
        }

        public void show(HttpServletRequest request, HttpServletResponse response) throws IOException {
            CenterInfo info = CenterFactory.getCenterInfo();
            response.getWriter().print(info == null ? "no center" : info.getCenter() + "/" + info.getRegion());
        }

        public void main(HttpServletRequest request, HttpServletResponse response) throws Exception {
            // With the main page from web/AIConfig.xml and the context path /crm, the expected
            // text is /crm/index.jsp.
            response.getWriter().print(new AppUserManager().getMainWebPageUrl());
        }

        public void fail(HttpServletRequest request, HttpServletResponse response) throws Exception {
            throw new Exception("sample failure");
        }

        public void onError(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.getWriter().print("handled");
        }
    }

    /** no default and no error action */
    public static class PlainAction extends BaseAction {
        public void fail(HttpServletRequest request, HttpServletResponse response) throws Exception {
            throw new IllegalStateException("plain failure");
        }
    }

    public static class TestCenter implements ICenter {
        public CenterInfo getCenterInfo(String centerType, String centerValue) {
            // Echoes the type into the center name, so REGION and 571 print as REGION-center/571,
            // proving both values came from the request.
            return new CenterInfo(centerType + "-center", centerValue);
        }
    }

    /** records on the request's thread whether a center info is still set after the dispatch */
    public static class CenterProbe implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            try {
                chain.doFilter(req, res);
            } finally {
                // Recorded in finally, on the same thread and after the chain returns, so it shows
                // whether dispatch cleared the center info even if dispatch threw.
                centerSetAfterCall = Boolean.valueOf(CenterFactory.isSetCenterInfo());
            }
        }

        public void destroy() {
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        host = new JettyHost();
        // Added before start so it wraps the ActionServlet mapping.
        host.context.addFilter(CenterProbe.class, "/business/*", EnumSet.of(DispatcherType.REQUEST));
        host.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        host.stop();
    }

    private static String call(String path, int status) throws Exception {
        HttpURLConnection conn = host.get(path);
        // The path is the assertion message, so a failing call names itself.
        assertEquals(path, status, conn.getResponseCode());
        return JettyHost.body(conn);
    }

    @Test
    public void runsNamedOrDefaultMethod() throws Exception {
        assertEquals("no center", call(SAMPLE + "?action=show", 200));
        assertEquals("list of x", call(SAMPLE + "?q=x", 200));
        assertEquals("/crm/index.jsp", call(SAMPLE + "?action=main", 200));
    }

    @Test
    public void unknownClassOrMethodGets404Page() throws Exception {
        // The built-in 404 page is served with status 200 and is recognised by its title.
        assertTrue(call("/business/no.such.Action?action=list", 200).contains("<title>404"));
        assertTrue(call(SAMPLE + "?action=nothing", 200).contains("<title>404"));
        // no action parameter and no default action
        assertTrue(call(PLAIN, 200).contains("<title>404"));
        // A class that is not an action must be refused without being initialised, so
        // notAnActionRan stays false.
        assertTrue(call("/business/" + NotAnAction.class.getName(), 200).contains("<title>404"));
        assertFalse(notAnActionRan);
        // Once the webapp has its own 404.jsp at the resource base, that page is served instead of
        // the built-in one.
        host.file("404.jsp", "<html><body>webapp 404</body></html>");
        assertEquals("<html><body>webapp 404</body></html>", call("/business/no.such.Action", 200));
    }

    @Test
    public void failingMethodGoesToErrorActionElseFails() throws Exception {
        assertEquals("handled", call(SAMPLE + "?action=fail", 200));
        assertTrue(call(PLAIN + "?action=fail", 500).contains("plain failure"));
    }

    @Test
    public void centerInfoSetForTheCallOnly() throws Exception {
        centerSetAfterCall = null;
        // Both parameters together set center info for the call, and it must be gone once the call
        // returns.
        assertEquals("REGION-center/571", call(SAMPLE + "?action=show&CenterType=REGION&CenterValue=571", 200));
        assertEquals(Boolean.FALSE, centerSetAfterCall);
        // CenterType without CenterValue sets no center.
        assertEquals("no center", call(SAMPLE + "?action=show&CenterType=REGION", 200));
    }

    @Test
    public void monitorCountsSuccessAndFailure() throws Exception {
        assertTrue(ActionMonitor.isEnable());
        String cls = SampleAction.class.getName();
        ActionMonitor.ActionSummary list = ActionMonitor.getActionSummary(cls, "list");
        ActionMonitor.ActionSummary fail = ActionMonitor.getActionSummary(cls, "fail");
        // Baselines are read first because other tests may already have called list and fail; a
        // summary is null before its first call.
        long lists = list == null ? 0 : list.getSuccessCount();
        long fails = fail == null ? 0 : fail.getFailCount();
        call(SAMPLE + "?action=list", 200);
        call(SAMPLE + "?action=fail", 200);
        assertEquals(lists + 1, ActionMonitor.getActionSummary(cls, "list").getSuccessCount());
        assertEquals(fails + 1, ActionMonitor.getActionSummary(cls, "fail").getFailCount());
        // A failure handled by the error action still counts only as a failure.
        assertEquals(0, ActionMonitor.getActionSummary(cls, "fail").getSuccessCount());
    }

    @Test
    public void pathWithTwoSegmentsOrNoneIsRefused() throws Exception {
        // Two segments after /business, or none at all, give a 500 whose body holds the localized
        // error text.
        String twoSegments = call("/business/so/test?action=save", 500);
        assertTrue(twoSegments, twoSegments.contains(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.module_error")));
        String none = call("/business", 500);
        assertTrue(none, none.contains(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.param_error")));
    }
}
