/*
 * Root node of a trace that began with a web request. toXml wraps the XML of each child, in the
 * order added, in a web element, so a trace with no children gives <web></web>.
 */
package com.ai.appframe2.complex.trace.impl;

import com.ai.appframe2.complex.trace.ITrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: the web request a trace started from.</p>
 */
public class WebTrace implements ITrace {
    private List children = new ArrayList();

    public void addChild(ITrace objITrace) {
        children.add(objITrace);
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer("<web>");
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            sb.append(((ITrace) iter.next()).toXml());
        }
        sb.append("</web>");
        return sb.toString();
    }
}
