package com.ai.appframe2.complex.cache;

import java.util.HashMap;

/**
 * A cache served by CacheFactory: it loads its whole key->value data.
 */
public interface ICache {

    public HashMap getData() throws Exception;
}
