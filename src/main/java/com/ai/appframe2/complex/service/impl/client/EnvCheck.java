/*
 * Periodically sends a heartbeat to each remote environment's check service and keeps the current
 * environment's cluster list in step with the results. A map from environment name to heartbeat
 * service is built from JNDI contexts. Each run first checks the healthy entries, moves failing
 * ones to an error map and drops them from the cluster through EnvConfig.refreshCluster. It then
 * re-checks the error map and adds recovered environments back from a snapshot of the cluster
 * taken when the error map was last cleared. Both maps and the snapshot are static, so every
 * instance shares them.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.client.check.ICheck;
import com.ai.appframe2.complex.util.MiscHelper;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.ArrayUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 环境间心跳检测线程
 * 
 * 心跳检测失败的环境从当前环境的集群配置中移除，恢复后再加回。
 */
public class EnvCheck extends TimerTask implements ICheck
{
    private static transient Log log = LogFactory.getLog(EnvCheck.class);
    /** 线程名称 */
    private static final String THREAD_NAME = "ENV-CHECK-HB";
    /** client检测server端的重试次数 */
    private static final Integer RETRY_COUNT = 3;
    /** ICheckSV接口cache MAP envName:ICheckSV实例*/
    private static final HashMap HB_SRV_CACHE = new HashMap();
    /** 心跳检测出错的ICheckSV接口cache MAP envName:ICheckSV实例*/
    private static final HashMap ERR_HB_SRV_CACHE = new HashMap();
    /** Cluster复本 */
    private static Env[] _envReplica = null;

    /** 检测间隔30秒 */
    public static final long CHECK_INTERVAL = 1000 * 30;

    /**
     * Passing true clears the error map and takes the cluster snapshot, so restoreEnvs has Env
     * objects to add back later.
     */
    public EnvCheck(Map ctxMap) throws Exception
    {
        this.refreshCheckSV(ctxMap, true);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //ICheck Begin

    /**
     * 
     * 环境间的心跳检测
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // 设置心跳检查线程名称
        Thread.currentThread().setName(this.getCheckThreadName());
        if (log.isInfoEnabled())
        {
            log.info("Run env check.");
        }

        // Each step has its own try block, so a failure in the normal check still lets error
        // environments be retried; catching Throwable keeps an exception from escaping run and
        // stopping the timer.
        try
        {
            // 1.检测正常环境
            checkNormalEnvs();
        }
        catch (Throwable ex)
        {
            log.error(
                AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client_2_server.thread_exception"),
                ex);
        }

        // An environment that failed in step 1 is already in the error map here, so it gets a
        // second round of heartbeat tries in this same run and may be restored at once.
        try
        {
            // 2.检测心跳出错的环境
            checkErrorEnvs();
        }
        catch (Throwable ex)
        {
            log.error(
                AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client_2_server.thread_exception"),
                ex);
        }
    }

    /**
     * 检测正常环境
     * 
     * @throws Exception
     */
    private void checkNormalEnvs() throws Exception
    {
        // envName:ICheckSV实例
        Set entrySet = HB_SRV_CACHE.entrySet();
        // Failing names are collected and removed after the loop, so the cluster is refreshed once
        // per run rather than once per failure.
        List toRemove = new ArrayList();
        Iterator iter = entrySet.iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String envName = (String) entry.getKey();
            //1.如果ERR_HB_SRV_CACHE已经有记录，则不需检测正常环境。
            if (ERR_HB_SRV_CACHE.containsKey(envName))
                continue;

            // Same object as entry.getValue(); entries already in the error map were skipped
            // above, so each environment is checked at most once in this step.
            ICheckSV checkSV = (ICheckSV) HB_SRV_CACHE.get(envName);
            try
            {
                this.doHeartBeatCheck(checkSV);
            }
            catch (Throwable ex)
            {
                //心跳检测错误，移出当前环境的集群配置
                log.error("Env heartbeat check failed, envName=" + envName);
                //加入心跳检测出错列表
                ERR_HB_SRV_CACHE.put(envName, checkSV);
                toRemove.add(envName);
            }
        }

        //3.根据错误列表移除不可用环境
        this.removeEnvs(toRemove);
    }

    /**
     * 检测心跳出错环境
     * 
     * @throws Exception
     */
    private void checkErrorEnvs() throws Exception
    {
        // envName:ICheckSV实例
        Set entrySet = ERR_HB_SRV_CACHE.entrySet();
        // The error map cannot be changed while its entry set is being iterated, so recovered
        // names are gathered here and removed only after the loop.
        List restored = new ArrayList();
        Iterator iter = entrySet.iterator();

        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String envName = (String) entry.getKey();
            ICheckSV checkSV = (ICheckSV) ERR_HB_SRV_CACHE.get(envName);

            try
            {
                this.doHeartBeatCheck(checkSV);
                //恢复心跳检测正常的环境
                restored.add(envName);
            }
            catch (Throwable ex)
            {
                log.error("Env heartbeat check failed, envName=" + envName);
            }
        }

        //恢复
        this.restoreEnvs(restored);

        //4.根据成功列表清除是否不可用环境
        for (int i = 0; i < restored.size(); i++)
        {
            // Removal happens after restoreEnvs, so an environment leaves the error map only once
            // restoreEnvs has returned; if it throws, the names stay and are retried next run.
            ERR_HB_SRV_CACHE.remove(restored.get(i));
        }
    }

    /**
     * Calls heartbeat up to getCheckRetryCount() times and stops at the first success. With 3
     * tries, fail, fail, succeed returns normally, while three failures rethrow the third
     * exception. A count of 0 makes no call and counts as success.
     */
    private void doHeartBeatCheck(ICheckSV checkSV) throws Throwable
    {
        int retry = this.getCheckRetryCount();
        int i = 0;

        while (i < retry)
        {
            try
            {
                checkSV.heartbeat();
            }
            catch (Throwable ex)
            {
                //重试
                if (i == (retry - 1))
                {
                    //抛出异常
                    throw ex;
                }

                ++i;

                continue;
            }

            // Reached only when heartbeat returned without throwing.
            break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //Helper

    /** 
     * 刷新ICheckSV实例Cache
     *
     * @param ctxMap InitialContext Map envName:InitialContext实例
     * @param clearErrorMap 是否清除ERR_HB_SRV_CACHE
     * 
     */
    public void refreshCheckSV(Map ctxMap, boolean clearErrorMap)
    {
        // Clearing first means environments absent from ctxMap stop being checked; the lock covers
        // the whole rebuild.
        synchronized (this.HB_SRV_CACHE)
        {
            this.HB_SRV_CACHE.clear();

            // This return leaves the whole method, so with a null or empty map the error map is
            // not cleared and the snapshot is not retaken, even when clearErrorMap is true.
            if (ctxMap == null || ctxMap.isEmpty())
                return;

            //envName:InitialContext实例
            Set entrySet = ctxMap.entrySet();
            Iterator iter = entrySet.iterator();

            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();

                // createCheckSV returns null on any lookup failure; such environments get no cache
                // entry and are never heartbeat-checked.
                ICheckSV checkSV = createCheckSV((InitialContext) entry
                    .getValue());

                if (checkSV != null)
                    this.HB_SRV_CACHE.put(entry.getKey(), checkSV);
            }
        }

        if (clearErrorMap)
        {
            synchronized (this.ERR_HB_SRV_CACHE)
            {
                // The snapshot is a copy of the full cluster array taken while no environments
                // have been removed by this check, so removed Env objects can be found again by
                // name.
                this.ERR_HB_SRV_CACHE.clear();

                //8.初始化本环境集群复本
                this._envReplica = (Env[]) ArrayUtils
                    .clone(EnvConfig.getEnvS());
            }
        }
    }

    /**
     * Looks up the EJB home by the JNDI name derived from ICheckSV, narrows it to the home class,
     * reflectively calls its no-arg create, and wraps the result in the client class built by
     * MiscHelper.
     */
    private ICheckSV createCheckSV(InitialContext ctx)
    {
        ICheckSV checkSV = null;

        try
        {
            //ejb jndi名称
            String jndi = MiscHelper
                .getJndiNameByInterClassName(ICheckSV.class);
            //ejb home类名称
            Class homeClass = MiscHelper
                .getHomeClassNameByInterClassName(ICheckSV.class);
            EJBHome home = (EJBHome) PortableRemoteObject.narrow(
                ctx.lookup(jndi),
                homeClass);
            //ejb home create
            Object obj = homeClass.getMethod("create", null).invoke(
                home,
                new Object[] {  });
            //EJB Client类名称的构建器
            Constructor objConstructor = MiscHelper
                .getEJBClientConstructor(ICheckSV.class);
            //实例化
            checkSV = (ICheckSV) objConstructor.newInstance(new Object[] { obj });
        }
        catch (Exception ex)
        {
            // Errors are logged and null is returned instead of propagating.
            log.error("Create env check service failed!", ex);
        }

        return checkSV;
    }

    /**
     * 移除心跳检测出错的环境
     * 
     * @param envNames 心跳检测出错环境名称
     * 
     * @throws Exception
     */
    private void removeEnvs(List envNames) throws Exception
    {
        //当前环境配置中包含非本环境的节点
        Env[] allEnv = EnvConfig.getInstance().getEnvS();

        // Each removeElement returns a new array without the first element equal to the Env found
        // by name; removal starts from the current cluster, so earlier removals are kept.
        for (int i = 0; i < envNames.size(); i++)
        {
            Object envName = envNames.get(i);
            //当前环境信息
            allEnv = (Env[]) ArrayUtils.removeElement(
                allEnv,
                EnvConfig.getInstance().getEnvByName((String) envName));
        }

        //刷新当前环境的集群信息
        EnvConfig.getInstance().refreshCluster(allEnv, false);
    }

    /**
     * 恢复心跳检测出错的环境
     * 
     * @param envNames 心跳检测出错环境名称
     * 
     * @throws Exception
     */
    private void restoreEnvs(List envNames) throws Exception
    {
        // Recovered environments are appended to the current cluster using the Env objects from
        // the snapshot, not from EnvConfig, since removed ones are no longer in the live list.
        Env[] allEnv = EnvConfig.getInstance().getEnvS();

        for (int i = 0; i < envNames.size(); i++)
        {
            Object envName = envNames.get(i);

            //当前环境信息
            allEnv = (Env[]) ArrayUtils.add(
                allEnv,
                this.getEnvReplicaByName((String) envName));
        }

        //刷新当前环境的集群信息
        EnvConfig.getInstance().refreshCluster(allEnv, false);
    }

    /**
     * 根据环境名称,在集群复本里找出对应的Env对象
     */
    public static Env getEnvReplicaByName(String envName)
    {
        // Returns null when no snapshot was taken, it is empty, or the name is null; otherwise a
        // linear search by name, null if none matches.
        if (ArrayUtils.isEmpty(_envReplica)
            || envName == null)
        {
            return null;
        }

        for (int i = 0; i < _envReplica.length; i++)
        {
            Env e = _envReplica[i];

            if (envName.equals(e.getName()))
            {
                return e;
            }
        }

        return null;
    }

    public String getCheckThreadName()
    {
        return THREAD_NAME;
    }

    /** client检测server端的重试次数 */
    public int getCheckRetryCount()
    {
        // Fixed at 3, so each check makes at most three heartbeat calls per environment.
        return RETRY_COUNT.intValue();
    }

    //ICheck End
    //////////////////////////////////////////////////////////////////////////////////////////////
    public CenterInfo getCenterInfoByRegionId(String regionId)
    {
        // Always null.
        return null;
    }
}
