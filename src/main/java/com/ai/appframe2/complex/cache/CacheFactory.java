package com.ai.appframe2.complex.cache;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the data of each cache class (an ICache), loaded once on first use.
 */
public class CacheFactory {
    private static transient Log log = LogFactory.getLog(CacheFactory.class);

    private static final HashMap CACHE_DATA = new HashMap();

    private CacheFactory() {}

    /**
     * the whole key->value map of the cache implemented by cacheClass
     */
    public static HashMap getAll(Class cacheClass) throws Exception {
        synchronized (CACHE_DATA) {
            HashMap data = (HashMap) CACHE_DATA.get(cacheClass);
            if (data == null) {
                data = ((ICache) cacheClass.newInstance()).getData();
                if (data == null) {
                    data = new HashMap();
                }
                CACHE_DATA.put(cacheClass, data);
                if (log.isDebugEnabled()) {
                    log.debug("cache loaded:" + cacheClass.getName() + ",size=" + data.size());
                }
            }
            return data;
        }
    }
}
