/*
 * Caches EJB remote objects built from home interfaces found through a UipEnvCache, so that each
 * lookup and create runs once per key until clear empties the caches. Each getter builds a string
 * key from the JNDI name, a center or big-district id and the current app cluster. On a miss it
 * looks the home up in the matching naming context, narrows it to homeClass and calls its
 * no-argument create method by reflection. Center and big-district objects share one map, and
 * cross-center objects use another. Every method is static synchronized on the class, so the inner
 * locks on the maps only repeat that exclusion.
 */
package com.ai.appframe2.complex.service.impl.uip;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UipBeanCache
{
    private static transient Log log = LogFactory.getLog(UipBeanCache.class);

    /**
     * Holds the per-center and per-big-district remote objects; the "_bd_" marker in big-district
     * keys keeps them apart from center keys that have the same JNDI name.
     */
    private static final HashMap NORMAL_BEAN_CACHE = new HashMap();

    private static final HashMap CROSS_BEAN_CACHE = new HashMap();

    public static synchronized Object getRemoteObject(UipEnvCache objEnvCache, String center, 
            String jndi, Class homeClass) throws Exception
    {
        Object remote = null;
        if (log.isInfoEnabled())
        {
            log.info(AppframeLocaleFactory.getResource(
                    "com.ai.appframe2.complex.service.impl.invoke.ejb.jndi",
                    new String[]{jndi}));
        }
        // For jndi "ejb/Foo", center "A" and cluster "c1", the key is "ejb/Foo_A_cluster_c1", so
        // one object is kept for each combination of name, center and cluster.
        String key = jndi + "_" + center 
            + "_cluster_" + objEnvCache.getCurrentAppCluster();
        if (!NORMAL_BEAN_CACHE.containsKey(key))
        {
            synchronized (NORMAL_BEAN_CACHE)
            {
                if (!NORMAL_BEAN_CACHE.containsKey(key))
                {
                    // If lookup, narrow or create throws, nothing is stored and the next call for
                    // this key tries again.
                    EJBHome home = (EJBHome) PortableRemoteObject
                            .narrow(objEnvCache.getContext(center).lookup(jndi),
                                    homeClass);
                    // Passing null as the argument array calls create with no arguments; the
                    // object it returns is cached, not the home.
                    Object obj = homeClass.getMethod("create").invoke(home, null);
                    NORMAL_BEAN_CACHE.put(key, obj);
                }
                remote = NORMAL_BEAN_CACHE.get(key);
            }
        }
        else
        {
            remote = NORMAL_BEAN_CACHE.get(key);
        }
        return remote;
    }
    
    
    public static synchronized Object getRemoteObjectOnBigDistrict(
        UipEnvCache objEnvCache, String bigdistrict, 
        String jndi, Class homeClass) throws Exception
    {
        Object remote = null;
        if (log.isInfoEnabled())
        {
            log.info("调用EJB的JNDI:" + jndi);
        }
        String key = jndi + "_bd_" + bigdistrict 
                + "_cluster_" + objEnvCache.getCurrentAppCluster();
        if (!NORMAL_BEAN_CACHE.containsKey(key))
        {
            synchronized (NORMAL_BEAN_CACHE)
            {
                if (!NORMAL_BEAN_CACHE.containsKey(key))
                {
                    EJBHome home = (EJBHome) PortableRemoteObject
                        .narrow(objEnvCache.getContextOnBigDistrict(bigdistrict, 
                            objEnvCache.getCurrentAppCluster()).lookup(jndi),
                                    homeClass);
                    Object obj = homeClass.getMethod("create").invoke(home, null);
                    NORMAL_BEAN_CACHE.put(key, obj);
                }
                remote = NORMAL_BEAN_CACHE.get(key);
            }
        }
        else
        {
            remote = NORMAL_BEAN_CACHE.get(key);
        }
        return remote;
    }    

    public static synchronized Object getCrossCenterRemoteObject(UipEnvCache objEnvCache, 
            String jndi, Class homeClass) throws Exception
    {
        Object remote = null;
        // No center is part of this key, so all callers in one cluster share one cross-center
        // object per JNDI name.
        String key = jndi + "_cluster_" + objEnvCache.getCurrentAppCluster();
        if (!CROSS_BEAN_CACHE.containsKey(key))
        {
            synchronized (CROSS_BEAN_CACHE)
            {
                if (!CROSS_BEAN_CACHE.containsKey(key))
                {
                    EJBHome home = (EJBHome) PortableRemoteObject
                            .narrow(objEnvCache.getCrossCenterContext(
                                objEnvCache.getCurrentAppCluster()).lookup(jndi),
                                    homeClass);
                    Object obj = homeClass.getMethod("create").invoke(home, null);
                    CROSS_BEAN_CACHE.put(key, obj);
                }
                remote = CROSS_BEAN_CACHE.get(key);
            }
        }
        else
        {
            remote = CROSS_BEAN_CACHE.get(key);
        }
        return remote;
    }

    /**
     * After this, each getter rebuilds its object on demand through a fresh lookup and create.
     */
    public static synchronized void clear()
    {
        NORMAL_BEAN_CACHE.clear();
        CROSS_BEAN_CACHE.clear();
    }
}
