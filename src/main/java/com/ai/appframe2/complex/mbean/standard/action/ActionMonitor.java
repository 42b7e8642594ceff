/*
 * Keeps per-method success and failure counters in a static map shared by all threads, keyed
 * "className.methodName" and guarded by locking that map. The on/off flag is read once from the
 * AIConfig item when the class loads. actionInvoke does not consult the flag, so callers that want
 * the switch honored must check isEnable first. getActionSummary hands back a copy taken under the
 * same lock.
 */
package com.ai.appframe2.complex.mbean.standard.action;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @class desc Counts the action method calls per action class and method;
 *             on when the AIConfig item ACTION_MONITOR_ENABLE is true
 */
public final class ActionMonitor {
    private static transient Log log = LogFactory.getLog(ActionMonitor.class);
    private static final HashMap SUMMARY = new HashMap();
    private static boolean enable = false;

    static {
        try {
            // Any case of "true" enables monitoring; a missing item or any other value leaves it
            // off.
            enable = "true".equalsIgnoreCase(AIConfigManager.getConfigItem("ACTION_MONITOR_ENABLE"));
        } catch (Exception ex) {
            // A failing config read is logged and leaves monitoring off instead of failing class
            // loading.
            log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.action.ActionMonitor.init_error"), ex);
        }
    }

    private ActionMonitor() {
    }

    public static boolean isEnable() {
        return enable;
    }

    public static void actionInvoke(String className, String methodName, long useTime, boolean isSuccess) {
        // For example, class a.B and method m give the key a.B.m.
        String key = className + "." + methodName;
        synchronized (SUMMARY) {
            ActionSummary summary = (ActionSummary) SUMMARY.get(key);
            // The first call for a key creates its summary, so its counts start at zero.
            if (summary == null) {
                summary = new ActionSummary();
                SUMMARY.put(key, summary);
            }
            if (isSuccess) {
                summary.successCount++;
            } else {
                summary.failCount++;
            }
        }
    }

    /**
     * @return a copy of the counts of the action method, or null when it was never called
     */
    public static ActionSummary getActionSummary(String className, String methodName) {
        synchronized (SUMMARY) {
            ActionSummary summary = (ActionSummary) SUMMARY.get(className + "." + methodName);
            if (summary == null) {
                return null;
            }
            // A copy, so the caller's counts stay fixed while later calls keep updating the stored
            // summary.
            ActionSummary rtn = new ActionSummary();
            rtn.successCount = summary.successCount;
            rtn.failCount = summary.failCount;
            return rtn;
        }
    }

    public static class ActionSummary {
        private long successCount;
        private long failCount;

        public long getSuccessCount() {
            return successCount;
        }

        public long getFailCount() {
            return failCount;
        }
    }
}
