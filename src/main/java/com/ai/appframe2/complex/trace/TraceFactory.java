package com.ai.appframe2.complex.trace;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.trace.simpletrace.SimpleTraceFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: the trace of the current thread, kept by the simple trace factory</p>
 */
public final class TraceFactory {
    private static transient Log log = LogFactory.getLog(TraceFactory.class);

    private static boolean LOG4X_ENABLE = false;

    static {
        try {
            LOG4X_ENABLE = Boolean.valueOf(AIConfigManager.getConfigItem("LOG4X_ENABLE")).booleanValue();
        }
        catch (Throwable e) {
            log.error("No LOG4X_ENABLE!");
        }
    }

    private TraceFactory() {
    }

    /**
     * is the trace of the current thread on
     */
    public static boolean isEnableTrace() {
        return SimpleTraceFactory.isEnableSrvTrace();
    }

    /**
     * add a node to the current trace level
     */
    public static void addTraceInfo(ITrace objITrace) {
        SimpleTraceFactory.addTraceInfo(objITrace);
    }

    /**
     * is the Log4x trace on (config item LOG4X_ENABLE, default false)
     */
    public static boolean log4xEnable() {
        return LOG4X_ENABLE;
    }
}
