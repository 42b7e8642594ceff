package com.ai.frame.loginmgr;

import static org.junit.Assert.*;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.frame.loginmgr.AppUserManager.AppUser;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * COPY_SESSION=true: the logged-in user is copied to the Redis server at 127.0.0.1:6379.
 */
public class UserManagerSessionCopyTest
{
    static
    {
        System.setProperty("appframe.aiconfig", "login/AIConfig-copy.xml");
    }

    @Test
    public void copiesUserToRedisAndFindsItThere() throws Exception
    {
        AppUserManager mgr = new AppUserManager();
        AppUser a = AppUserManager.user("R001", "RS1");
        mgr.setLogined(a);
        String serial = a.getSerialID();
        Jedis jedis = new Jedis("127.0.0.1", 6379);
        try
        {
            // A TTL above 86000 seconds shows the key was written with an expiry and not as a
            // permanent entry.
            assertTrue(jedis.ttl("WEB_SESSION:" + serial) > 86000);

            // as on another server: not in this server's map
            AbstractUserManagerImpl.m_loginUserHashMap.remove(serial);
            UserInfoInterface found = mgr.getLogedUsersBySerialID(serial);
            // The found user is a different object from a, so it was rebuilt from Redis. The next
            // assertion shows it is also put back into the map.
            assertNotSame(a, found);
            assertEquals("RS1", found.getSessionID());
            assertSame(found, AbstractUserManagerImpl.m_loginUserHashMap.get(serial));
            assertTrue(mgr.isLoginedUser("R001"));
            // A serial that is in neither the map nor Redis gives null instead of an exception.
            assertNull(mgr.getLogedUsersBySerialID(serial + "_unknown"));

            mgr.loginOut(found);
            assertFalse(jedis.exists("WEB_SESSION:" + serial));
            // After logout the map and Redis both lack the serial, so the lookup gives null.
            assertNull(mgr.getLogedUsersBySerialID(serial));
        }
        finally
        {
            jedis.close();
        }
    }
}
