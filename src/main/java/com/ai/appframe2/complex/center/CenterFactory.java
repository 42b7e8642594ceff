package com.ai.appframe2.complex.center;

import com.ai.appframe2.complex.xml.XMLHelper;

/**
 * @class desc Holds the CenterInfo of the current thread
 */
public final class CenterFactory {
    private static final ThreadLocal CENTER_INFO = new ThreadLocal();
    private static ICenter center = null;

    private CenterFactory() {
    }

    /**
     * resolves the type and value through the center class of the framework XML and binds the result to the thread
     * @param centerType String
     * @param centerValue String
     * @throws Exception
     */
    public static void setCenterInfoByTypeAndValue(String centerType, String centerValue) throws Exception {
        if (center == null) {
            String clazz = XMLHelper.getInstance().getDefaults().getCenter().getClazz().getName();
            center = (ICenter) Class.forName(clazz).newInstance();
        }
        setDirectCenterInfo(center.getCenterInfo(centerType, centerValue));
    }

    public static void setDirectCenterInfo(CenterInfo centerInfo) {
        CENTER_INFO.set(centerInfo);
    }

    public static void setCenterInfoEmpty() {
        CENTER_INFO.set(null);
    }

    public static boolean isSetCenterInfo() {
        return CENTER_INFO.get() != null;
    }

    public static CenterInfo getCenterInfo() {
        return (CenterInfo) CENTER_INFO.get();
    }
}
