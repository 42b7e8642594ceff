/*
 * Builds a Caches config in code and checks how CacheConfig maps each cache id to a cache source
 * and an AI cache data type.
 */
package com.ai.appframe2.complex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.appframe2.complex.xml.cfg.caches.Cache;
import com.ai.appframe2.complex.xml.cfg.caches.Caches;

import org.junit.Test;

/**
 * Cache source and AI cache data type from a caches config.
 */
public class CacheConfigTest {

    private static Cache cache(String id, String source, String dataType) {
        Cache cache = new Cache();
        cache.setId(id);
        cache.setSource(source);
        cache.setDataType(dataType);
        return cache;
    }

    @Test
    public void testSourceAndDataType() {
        Caches caches = new Caches();
        // Only this entry uses the "aicache" source, and its data type is HashMap.
        caches.addCache(cache("StaticData", "aicache", "HashMap"));
        caches.addCache(cache("ParamData", "DB", null));
        caches.addCache(cache("OtherData", "file", "List"));
        CacheConfig config = new CacheConfig(caches);
        assertEquals(CacheSource.AICACHE, config.getCacheSource("StaticData"));
        assertEquals(CacheSource.DB, config.getCacheSource("ParamData"));
        // A source other than "aicache", here "file", and an id with no entry both fall back to
        // CacheSource.DB.
        assertEquals(CacheSource.DB, config.getCacheSource("OtherData"));
        assertEquals(CacheSource.DB, config.getCacheSource("NoSuchCache"));
        // The data type lookup ignores case in the id, and it still returns "List" for an entry
        // whose source resolved to DB; an unknown id gives null.
        assertEquals("HashMap", config.getAICacheDataType("staticdata"));
        assertEquals("List", config.getAICacheDataType("OTHERDATA"));
        assertNull(config.getAICacheDataType("NoSuchCache"));
    }
}
