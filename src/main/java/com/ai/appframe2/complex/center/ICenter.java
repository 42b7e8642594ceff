package com.ai.appframe2.complex.center;

/**
 * @class desc Resolves a center type and value (e.g. the request parameters CenterType/CenterValue) to a CenterInfo;
 *             the implementation is named in the framework XML: &lt;defaults&gt;&lt;center&gt;&lt;clazz name="..."/&gt;
 */
public interface ICenter {

    public CenterInfo getCenterInfo(String centerType, String centerValue) throws Exception;
}
