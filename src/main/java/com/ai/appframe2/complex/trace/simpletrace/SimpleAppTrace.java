package com.ai.appframe2.complex.trace.simpletrace;

import com.ai.appframe2.complex.trace.ITrace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Description: a level of the trace tree (the root or a service level); its XML is the structure of its children</p>
 */
public class SimpleAppTrace implements ITrace {
    private List children = new ArrayList();

    public SimpleAppTrace() {
    }

    public void addChild(ITrace objITrace) {
        children.add(objITrace);
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer("<trace>");
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            sb.append(((ITrace) iter.next()).toXml());
        }
        sb.append("</trace>");
        return sb.toString();
    }
}
