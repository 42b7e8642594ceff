/*
 * Records one SQL statement for the call trace and renders it as a jdbc XML element. The element
 * carries the type and user as attributes, the SQL text as a child, and any child traces nested
 * after it in the order they were added.
 */
package com.ai.appframe2.complex.trace.impl;

import com.ai.appframe2.complex.trace.ITrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: one SQL statement of the trace. Times are kept out of the XML so that equal traces are equal.</p>
 */
public class JdbcTrace implements ITrace {
    private long createTime;
    private String username;
    private String sql;
    private String type;
    private int useTime;
    private List children = new ArrayList();

    public JdbcTrace() {
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public void addChild(ITrace objITrace) {
        children.add(objITrace);
    }

    /**
     * For type select, no username and SQL a<b, this gives <jdbc type="select"
     * username=""><sql>a&lt;b</sql></jdbc>.
     */
    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<jdbc type=\"").append(escape(type)).append("\" username=\"")
                .append(escape(username)).append("\"><sql>")
                .append(escape(sql)).append("</sql>");
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            sb.append(((ITrace) iter.next()).toXml());
        }
        sb.append("</jdbc>");
        return sb.toString();
    }

    /**
     * the text with the XML special characters escaped, "" for null
     */
    static String escape(String text) {
        // replaceEach does a single pass, so the & of an inserted &lt; is not escaped again; a&b
        // becomes a&amp;b.
        return StringUtils.replaceEach(StringUtils.defaultString(text), new String[] {"&", "<", ">", "\""},
                new String[] {"&amp;", "&lt;", "&gt;", "&quot;"});
    }
}
