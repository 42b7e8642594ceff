package com.ai.appframe2.complex.tab.store;

/**
 * The region id set temporarily on this thread for cross-center storage (null by default).
 */
public class CrossCenterStoreHelper {
    private static final ThreadLocal TMP_REGION_ID = new ThreadLocal();

    private CrossCenterStoreHelper() {}

    public static Object getTmpRegionId() throws Exception {
        return TMP_REGION_ID.get();
    }
}
