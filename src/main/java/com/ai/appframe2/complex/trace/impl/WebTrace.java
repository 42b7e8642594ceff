package com.ai.appframe2.complex.trace.impl;

import com.ai.appframe2.complex.trace.ITrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: the web request a trace started from. Time and client are kept out of the XML.</p>
 */
public class WebTrace implements ITrace {
    private long createTime;
    private String url;
    private String serverIp;
    private String serverName;
    private String clientIp;
    private String code;
    private List children = new ArrayList();

    public WebTrace() {
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void addChild(ITrace objITrace) {
        children.add(objITrace);
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<web url=\"").append(JdbcTrace.escape(url)).append("\" server=\"")
                .append(JdbcTrace.escape(serverName)).append("\" code=\"")
                .append(JdbcTrace.escape(code)).append("\">");
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            sb.append(((ITrace) iter.next()).toXml());
        }
        sb.append("</web>");
        return sb.toString();
    }
}
