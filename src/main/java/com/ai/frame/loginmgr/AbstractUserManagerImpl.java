/*
 * Keeps a shared registry of logged-in users in the cache map SYS_LOGIN_USERS, keyed by a
 * generated serial id, and counts failed logins per user key in SYS_LOGINFAULT_USERS. setLogined
 * gives the user a fresh serial id and login time and registers it. When EnvConfig's session-copy
 * flag is on, it also writes the user to the Redis group WEB_SESSION. getLogedUsersBySerialID
 * falls back to Redis on a local miss and caches what it finds, and logout clears the user from
 * the map, the session caches and Redis. getUserMenuXml turns a flat menu-node list into a
 * FuncNode tree rendered as XML, while the login, password, guest and menu-list methods throw a
 * not-implemented exception until a subclass overrides them.
 */
package com.ai.frame.loginmgr;

import com.ai.appframe2.common.SessionCasheFactory;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.cache.AutosetCacheFactory;
import com.ai.appframe2.complex.service.impl.client.EnvConfig;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.asiainfo.appframe.ext.exeframe.cache.redis.client.RedisClient;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Description:
 * 
 * 1：系统用户管理接口.该类实现了系统用户管理接口中的对登录用户管理的基本处理方法<br>
 * ：2：加载用户信息属于系统不同的用户体系。只要本类中的loginIn()被重载<br>
 * ：3：扩展类UserInfoInterface也必须被重载<br>
 * </p>
 */
public abstract class AbstractUserManagerImpl implements UserManager
{
    private static transient Log log = LogFactory.getLog(AbstractUserManagerImpl.class);

    /**
     * 缓存上所有被登录的用户.key值：系统生成的唯一登录流水号;value值:登录用户信息
     * 
     */

    protected static Map m_loginUserHashMap = SessionManager.getCacheManager().getMap("SYS_LOGIN_USERS");

    /**
     * 缓存上所有登录失败的用户.key值：用户标识；value值:失败次数
     * 
     */

    private static Map m_loginFaultHashMap = SessionManager.getCacheManager().getMap("SYS_LOGINFAULT_USERS");
    
    /**
     * Every Redis read, write and remove of a copied user uses this group; the keys inside it are
     * the serial ids.
     */
    private static String redis_group_name = "WEB_SESSION";

    /**
     * 初始的流水号
     */
    public static long initSerialID = 10000;

    /**
     * Supplies the unpredictable hex suffix that randomToken appends to each serial id.
     */
    private static final SecureRandom SERIAL_RANDOM = new SecureRandom();

    /**
     * 
     * 产生一个惟一的系统编号<br>
     */
    public synchronized static String getSerialID()
    {
        // The counter starts at initSerialID (10000) and is incremented under the class lock, so
        // concurrent calls get different counter values; the time and random token tell apart ids
        // from separate processes that share Redis.
        long serialID = initSerialID++;
        // For example, the first call produces AppframeSerial_10000_<current millis>_<32 hex
        // digits>.
        return "AppframeSerial_" + serialID + "_" + System.currentTimeMillis() + "_" + randomToken();
    }

    private static String randomToken()
    {
        byte[] bytes = new byte[16];
        SERIAL_RANDOM.nextBytes(bytes);
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // Each byte becomes two lowercase hex digits, high nibble first; & 0xF drops the sign
            // extension of negative bytes, so byte -1 gives "ff" and 16 bytes give 32 characters.
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * 获取当前已经登陆用户
     */
    public UserInfoInterface[] getLogedUsers() throws Exception
    {
        // Returns an array snapshot of the values, so later logins or logouts do not change the
        // returned array.
        return (UserInfoInterface[]) m_loginUserHashMap.values().toArray(new UserInfoInterface[0]);
    }

    /**
     * 按流水号获取已经登陆用户
     */
    public UserInfoInterface getLogedUsersBySerialID(String pSerialID) throws Exception
    {
        // A null id or one missing from the local map may belong to a user who logged in on
        // another server, which is why Redis is consulted before giving up.
        if (pSerialID == null || pSerialID.trim() == "" || !m_loginUserHashMap.containsKey(pSerialID))
        {
        	UserInfoInterface user = null;
        	 // Without the session-copy flag, a local miss simply returns null.
        	 if(EnvConfig.getSessionCopyFlag()) {
        		 try {
        		    user = (UserInfoInterface) RedisClient.readObject(redis_group_name, pSerialID);
        		 } catch(Exception e) {
        //		could not found the user information from redis.
        //		in other words, the user have not access in this server yet
        		    if(log.isDebugEnabled()) {
        			 log.error("Could not found user info from Redis.");
        		    }
        		 }
        		if(user != null) {
        			log.error("Accordding to pSerialID:"+pSerialID+"get remotting user:"+user.getName());
        			// The user found in Redis is cached locally under the same id, so later
        			// lookups hit the local map.
        			m_loginUserHashMap.put(pSerialID,user);
        			return user;
        		} 
        	 }
        	return null;
        }
        return (UserInfoInterface) m_loginUserHashMap.get(pSerialID);
    }

    public UserInfoInterface getLogedUsersBySessionID(String pSessionID) throws Exception
    {
        UserInfoInterface selUser = null;

        if (m_loginUserHashMap.isEmpty())
        {
            return selUser;
        }

        // Linear scan that returns the first user whose session id matches exactly; every
        // registered user needs a non-null session id because it is dereferenced here.
        for (Iterator iter = m_loginUserHashMap.values().iterator(); iter.hasNext();)
        {
            UserInfoInterface item = (UserInfoInterface) iter.next();
            if (item.getSessionID().equals(pSessionID))
            {
                selUser = item;
                break;
            }
        }

        return selUser;
    }

    /**
     * 
     * 增加登陆失败次数
     * 
     * @param pUserKey 用户标识
     */
    public synchronized void addFaultTime(String pUserKey)
    {
        // Blank or null keys are ignored and never counted.
        if (pUserKey == null || "".equals(pUserKey.trim()))
        {
            return;
        }

        if (m_loginFaultHashMap.containsKey(pUserKey))
        {
            // Counts are stored as decimal strings, so an existing "2" is parsed, incremented and
            // written back as "3".
            int curKeyValue = Integer.parseInt(
                    (String) m_loginFaultHashMap.get(pUserKey));
            m_loginFaultHashMap.put(pUserKey, (curKeyValue + 1) + "");
        }
        else
        {
            m_loginFaultHashMap.put(pUserKey, "1");
        }
    }

    /**
     * 
     * 获取用户登陆失败次数
     * 
     * @param pUserKey 用户标识
     */
    public synchronized int getFaultTime(String pUserKey)
    {
        if (pUserKey == null || "".equals(pUserKey.trim()))
        {
            return 0;
        }

        if (m_loginFaultHashMap.containsKey(pUserKey))
        {
            // An unknown key counts as zero failures, the same as a blank key.
            return Integer.parseInt((String) m_loginFaultHashMap.get(pUserKey));
        }
        else
        {
            return 0;
        }
    }

    /**
     * 
     * 清空用户登陆失败次数
     * 
     * @param pUserKey 用户标识
     */
    public synchronized void clearFaultTime(String pUserKey)
    {
        if (pUserKey == null || "".equals(pUserKey.trim()))
        {
            return;
        }

        if (m_loginFaultHashMap.containsKey(pUserKey))
        {
            // Removing the entry resets the count, so the next addFaultTime starts again at "1".
            m_loginFaultHashMap.remove(pUserKey);
        }
    }

    public String getUserMenuXml(String pStaffCode, String pFuncType, long domainId) throws Exception
    {
        // Relies on a subclass to supply the menu list; with the base getUserMenuNodeList this
        // throws before any XML is built.
        List menuList = this.getUserMenuNodeList(pStaffCode, pFuncType, domainId);
        return getUserMenuXml(menuList);
    }

    protected String getUserMenuXml(List menuList) throws Exception
    {
        FuncNode rootNode = null;
        try
        {
            // 1.MenuNodeInterface -> RootNode
            rootNode = new FuncNode(new MenuRootNode());
            // 2.遍历MenuNodeInterface列表顺次构建树
            Map funcNodeHashMap = new HashMap(); // key为FuncId value为FuncNode
            Map backMap = new HashMap();// key为FuncId value为FuncNode
            // The root is registered first so that items whose parent id equals the root's menu id
            // attach to it directly.
            funcNodeHashMap.put("" + rootNode.getMenuID(), rootNode);
            Iterator iter = menuList.iterator();
            MenuNodeInterface item = null;
            FuncNode funcNode = null;
            while (iter.hasNext())
            {
                item = (MenuNodeInterface) iter.next();
                funcNode = new FuncNode(item);
                funcNodeHashMap.put("" + item.getId(), funcNode);
                // A node whose parent is already registered is attached at once; otherwise it is
                // parked in backMap until the second pass.
                if (funcNodeHashMap.containsKey("" + item.getParentId()))
                {
                    FuncNode tmpFuncNode = (FuncNode) funcNodeHashMap.get("" + item
                            .getParentId());
                    tmpFuncNode.addChild(funcNode);
                    continue;
                }
                backMap.put("" + item.getId(), funcNode);
                if (backMap.containsKey("" + item.getParentId()))
                {
                    FuncNode tmpFuncNode = (FuncNode) backMap.get("" + item
                            .getParentId());
                    tmpFuncNode.addChild(funcNode);
                }
            }

            FuncNode tmpFuncNode = null;
            // Second pass: funcNodeHashMap now holds every node, so each parked node is attached
            // to its parent if that parent arrived later. Example: list [B(parent A), A(parent
            // root)], where B is parked, A attaches to root, and this pass then attaches B to A.
            for (Iterator iter1 = backMap.values().iterator(); iter1.hasNext();)
            {
                funcNode = (FuncNode) iter1.next();
                if (funcNodeHashMap.containsKey("" + funcNode.getParentId()))
                {
                    tmpFuncNode = (FuncNode) funcNodeHashMap.get("" + funcNode
                            .getParentId());
                    tmpFuncNode.addChild(funcNode);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception is logged only, and the XML of whatever tree was built so far is
            // returned.
            log.error(ex.getMessage(),ex);
        }

        return rootNode.toXmlString();
    }

    /**
     * 此方法将用户有关数据从已经登录用户列表中清除. <br>
     * 注意： 如果重载方法loginOut(aUser)请注意数据的清除.
     * 
     * @param pUser -
     *                登陆用户信息.
     */
    private void __loginOut(UserInfoInterface pUser) throws LoginException
    {
        // 从缓存中移走登录用户.
        if (pUser.getSerialID() != null && pUser.getSerialID().trim() != "")
        {
            // The user is removed by serial id, the same key that setLogined used to register it.
            m_loginUserHashMap.remove(pUser.getSerialID());
        }
        // 从登录失败用户列表中移走用户
        if (m_loginFaultHashMap.containsKey(pUser.getSessionID()))
        {
            // The fault entry removed here is keyed by session id, so this clears only counts that
            // were recorded under that session id.
            m_loginFaultHashMap.remove(pUser.getSessionID());
        }
        //清空与该用户有关的sessionmanager,sessionscache,autocache的数据
        SessionManager.setUser(null);
        SessionCasheFactory.clear(pUser.getSessionID());
        AutosetCacheFactory.clear(pUser.getSessionID());
        
        if(EnvConfig.getSessionCopyFlag()) {
        	try {
        		// A Redis removal failure is only logged; the local logout above has already
        		// happened.
        		RedisClient.remove(redis_group_name,  pUser.getSerialID());
        	} catch(Exception e) {
        		log.error("Error!Error!------Could not remove user info from Redis!Redis key:"+pUser.getSerialID()+";UserId="+pUser.getID());
        	}
        }
    }

    /**
     * 此方法将用户有关数据从已经登录用户列表中清除.
     * 
     * @param pUser -
     *                欲退出用户信息.
     */
    public void loginOut(UserInfoInterface pUser) throws LoginException
    {
        __loginOut(pUser);
    }

    /**
     * 此方法将属于该Session ID的用户数据从已经登录用户列表中清除.
     * 
     * @param pSessionID -
     *                欲退出用户Session ID.
     */
    public synchronized void loginOut(String pSessionID) throws LoginException
    {
        if (m_loginUserHashMap.isEmpty())
        {
            return;
        }

        // Matches are collected first and removed afterwards, so __loginOut does not remove map
        // entries while the values are being iterated.
        List selItem = new ArrayList();
        // 搜索属于此session ID的用户
        Iterator iter = m_loginUserHashMap.values().iterator();
        UserInfoInterface item = null;
        while (iter.hasNext())
        {
            item = (UserInfoInterface) iter.next();
            // Comparison ignores case, unlike the exact match in getLogedUsersBySessionID, and
            // every user with this session id is logged out, not just the first.
            if (item.getSessionID().equalsIgnoreCase(pSessionID))
            {
                selItem.add(item);
            }
        }

        for (int i = 0; i < selItem.size(); i++)
        {
            __loginOut((UserInfoInterface) selItem.get(i));
        }
    }

    /**
     * 此方法用来提供获取用户主界面的方法
     * 
     * @return url地址
     */
    public String getMainWebPageUrl() throws Exception
    {
        // Context name and page path come from SessionManager and are simply concatenated.
        return SessionManager.getContextName() + SessionManager.getMainWebPageUrl();
    }

    /**
     * 保存用户登陆信息
     * 
     * @param pUser
     */
    public synchronized void setLogined(UserInfoInterface pUser) throws Exception
    {
    	
        // A null user is logged and ignored, not rejected with an exception.
        if (pUser == null)
        {
            log.error(AppframeLocaleFactory.getResource("com.ai.frame.loginmgr.AbstractUserManagerImpl.set_login_error"));
            return;
        }
        // 1.更新用户流水号
        String serialID = AbstractUserManagerImpl.getSerialID();
        // The id is stored on the user before the map put, so getSerialID later returns the exact
        // key that __loginOut removes.
        pUser.setSerialID(serialID);
        // 2.用户信息加入LoginUserHashMap对象
        m_loginUserHashMap.put(serialID, pUser);
        Calendar cal = Calendar.getInstance();
        long timeLong = cal.getTime().getTime();
        Timestamp timeStamp = new Timestamp(timeLong);
        // Login time is the current wall-clock time, set after the user is already visible in the
        // map.
        pUser.setLoginTime(timeStamp);
        
        if(EnvConfig.getSessionCopyFlag()) {
        		try {
        			// The copy is stored under the same serial id so other servers'
        			// getLogedUsersBySerialID can find it; a write failure is only logged and the
        			// local login stands.
        			RedisClient.write(redis_group_name, serialID, pUser, 86400);
        			log.info("Set user into redis successfully!");
        		} catch(Exception e) {
        			log.error("Could not put user info to Redis.serialID:" + serialID+";UserId="+pUser.getID(), e);
        				
        		}
        	
        }

    }

    /**
     * 判断是否已经存在
     * 
     * @param pStaffCode
     */
    public synchronized boolean isLoginedUser(String pStaffCode)
    {
        boolean reVal = false;
        if (m_loginUserHashMap.isEmpty())
        {
            return reVal;
        }

        // Scans every user without stopping early and returns true if any user's code equals
        // pStaffCode.
        Iterator iter = m_loginUserHashMap.values().iterator();
        UserInfoInterface item = null;
        while (iter.hasNext())
        {
            item = (UserInfoInterface) iter.next();
            if (item.getCode().equals(pStaffCode))
            {
                reVal = true;
            }
        }

        return reVal;
    }

    /*******************************************************************************************************************
     * 以下接口与权限系统有关.
     ******************************************************************************************************************/

    /**
     * 获取游客权限
     */
    public UserInfoInterface getGuestUser() throws Exception
    {
        // TODO 本方法暂未实现.
        String msg = AppframeLocaleFactory.getResource(
        "com.ai.frame.method_not_impl", new String[] { "getGuestUser()" });
        // The base class always fails here; a subclass must override this to provide a guest user.
        throw new Exception(msg);
    }

    /**
     * 用户登录
     */
    public void login(UserInfoInterface pUser) throws Exception
    {
        // TODO 本方法暂未实现.
        String msg = AppframeLocaleFactory.getResource(
        "com.ai.frame.method_not_impl", new String[] { "login(UserInfoInterface pUser)" });
        throw new Exception(msg);
    }
    
    /**
     * 用户修改密码
     */
    public void changePassword(String pUserCode,String pOldPass,String pNewPass) throws Exception
    {
        // TODO 本方法暂未实现.
        String msg = AppframeLocaleFactory.getResource(
        "com.ai.frame.method_not_impl", new String[] { "changePassword(String pUserCode, String pOldPass, String pNewPass)" });
        throw new Exception(msg);
    }

    /**
     * 用户登录
     */
    public UserInfoInterface loginIn(String pUserCode, String pPassWord, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception
    {
        String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
                new String[] { "loginIn(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)" });
        // Always fails in the base class; a subclass must override loginIn to load users from its
        // own user system.
        throw new Exception(msg);
    }

    /**
     * 获取该用户可以看到的菜单权限
     */
    public List getUserMenuNodeList(String pStaffCode, String pFuncType, long domainId) throws Exception
    {
        // TODO 本方法暂未实现.
        String msg = AppframeLocaleFactory.getResource(
                "com.ai.frame.method_not_impl", new String[] { "getUserMenuNodeList(String pStaffCode,String pFuncType,long domainId)" });
        throw new Exception(msg);
    }
    
    public UserInfoInterface loginInNoCertify(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req) throws Exception{
        String msg = AppframeLocaleFactory.getResource(
                "com.ai.frame.method_not_impl", new String[] { "loginInNoCertify(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)" });
        // Always fails in the base class, like the other login stubs, until a subclass overrides
        // it.
        throw new Exception(msg);
    }

}
