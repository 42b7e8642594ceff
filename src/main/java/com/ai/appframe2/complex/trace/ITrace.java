package com.ai.appframe2.complex.trace;

/**
 * <p>Description: one node of the trace tree</p>
 */
public interface ITrace {

    /**
     * add a child node
     */
    public void addChild(ITrace objITrace);

    /**
     * the node and its children as XML
     */
    public String toXml();
}
