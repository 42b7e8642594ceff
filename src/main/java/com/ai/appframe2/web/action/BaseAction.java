package com.ai.appframe2.web.action;

/**
 * @class desc The base class of the actions RequestProcessor calls
 */
public abstract class BaseAction {

    public BaseAction() {
        super();
    }

    /**
     * @return the name of the method (HttpServletRequest, HttpServletResponse) called when the action method fails;
     *         blank means the failure is thrown on
     */
    public String getErrorAction() {
        return null;
    }

    /**
     * @return the name of the method called when the request has no action parameter
     */
    public String getDefaultAction() {
        return null;
    }
}
