/*
 * Each HTTP request first records its context path with SessionManager and then goes to a fresh
 * RequestProcessor; any exception from either step is wrapped in ServletException.
 */
package com.ai.appframe2.web.action;

import com.ai.appframe2.common.SessionManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @class desc The servlet that hands every request to RequestProcessor, mapped e.g. on /business/*
 */
public class ActionServlet extends HttpServlet {

    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            // Set before process runs, so code called from the processor can read the context
            // name.
            SessionManager.setContextName(request.getContextPath());
            // A new processor per request, so no processor instance is shared between requests.
            new RequestProcessor().process(request, response);
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }
}
