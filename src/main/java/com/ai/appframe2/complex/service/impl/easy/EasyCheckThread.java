/*
 * Runs a periodic heartbeat over every pairing of disaster group and application cluster built in
 * the constructor. It uses an ICheck implementation, chosen once in the static block, for the
 * thread name, the retry count and the lookup from region to center info. Each run first checks
 * the entries in all, skipping any whose group is already in error; a failure after every retry
 * removes the group from EasyEnvCache and records the entry in error. A second pass pings each
 * error entry once and, on success, resumes the group and drops the entry. connect renames a
 * cluster in both lists between runs.
 */
package com.ai.appframe2.complex.service.impl.easy;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.client.check.DefaultCheckImpl;
import com.ai.appframe2.complex.service.impl.client.check.ICheck;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 心跳检查定时任务：对每个大区、每个应用集群组做一次心跳检查，
 * 出错的大区被移除，恢复后重新加入。
 * </p>
 * <p>
 * 线程名称、重试次数以及大区对应的中心信息由<code>ICheck</code>的实现类决定，
 * 实现类由参数<code>BD_CHECK_IMPL_CLASS</code>配置（详见类静态块）。
 * </p>
 */
public class EasyCheckThread extends TimerTask
{
    /**
     * Commons Logging instance.
     */
    private static transient Log log = LogFactory.getLog(EasyCheckThread.class);
    /**
     * 由参数<code>BD_CHECK_IMPL_CLASS</code>的配置决定，未配置或不可用时用<code>DefaultCheckImpl</code>
     */
    private static ICheck CHECK_INSTANCE = null;
    
    /**
     * The block leaves CHECK_INSTANCE non-null on every path. A blank setting picks
     * DefaultCheckImpl, while a configured class that is not an ICheck or fails to load leaves
     * null. The finally block then logs that case and falls back to DefaultCheckImpl.
     */
    static
    {
    	
        try
        {
            String strBDCheckImplClass = AIConfigManager.getConfigItem("BD_CHECK_IMPL_CLASS");
            if (!StringUtils.isBlank(strBDCheckImplClass))
            {
                try
                {
                    // The configured class needs a public no-argument constructor; the name is
                    // trimmed so spaces around the setting do not break the lookup.
                    Object custObject = Class.forName(strBDCheckImplClass.trim()).newInstance();
                    if(custObject instanceof ICheck)
                    {
                    	CHECK_INSTANCE = (ICheck)custObject;
                    }
                    else
                    {
                    	CHECK_INSTANCE = null;
                    }
                }
                catch (Throwable ex)
                {
                    CHECK_INSTANCE = null;
                    log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class_error"), ex);
                }
            }
            else
            {
                CHECK_INSTANCE = new DefaultCheckImpl();
            }
        }
        catch(Throwable ex)
        {
            CHECK_INSTANCE = null;
            log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class_error"), ex);
        }
        finally
        {
            if(CHECK_INSTANCE != null)
            {
            	log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class", new String[]{CHECK_INSTANCE.getClass().toString()}));
            }
            else
            {
            	log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class_not_config"));
            	CHECK_INSTANCE = new DefaultCheckImpl();
            }
        }
    }

    /**
     * 所有的
     */
    private List all = new ArrayList();

    /**
     * 出错后的
     */
    private List error = new ArrayList();

    /**
     * 初始化<code>all</code>列表（所有大区与所有应用集群组的笛卡尔积）
     * @param bigDistrictMapping 大区信息，键为大区ID，值为灾备组ID
     * @param appClusters 所有应用服务集群组信息
     */
    public EasyCheckThread(HashMap bigDistrictMapping, Collection appClusters)
    {
        // Inverts the mapping to value -> key, so each value appears once and, when several keys
        // share a value, only the key iterated last survives. E.g. {R1->G1, R2->G1, R3->G2} gives
        // two pairs, with G1 paired to R1 or R2 depending on HashMap order.
        HashMap tmp = new HashMap();
        Set set = bigDistrictMapping.keySet() ;
        Iterator iter = set.iterator();
        while(iter.hasNext())
        {
            String item = (String)iter.next();
            tmp.put(bigDistrictMapping.get(item),item);
        }
        Set t = tmp.keySet();

        Iterator it = appClusters.iterator();
        while(it.hasNext())
        {
            String appCluster = (String)it.next();

            Iterator iter1 = t.iterator();
            while(iter1.hasNext())
            {
                String item = (String)iter1.next();
                // One entry per pair per cluster, with the mapping value as bigdistrict and its
                // key as regionId. With the two pairs above and clusters A and B, all holds four
                // entries.
                all.add(new BigDistrictRegionId(item, (String)tmp.get(item),appCluster));
            }
        }
        
        if(log.isDebugEnabled())
        {
            log.debug("本实例所连接的集群数量为: " + all.size() + ", 详细信息:");
            for(int i=0;i<all.size();i++)
            {
                log.debug(all.get(i));
            }
        }
    }

    /**
     * 将心跳检查清单中原有的应用集群组替换为新的应用集群组
     * @param newAppCluster 新的应用集群组ID
     * @param oldAppCluster 原有的应用集群组ID
     * @param busiCenter 未使用
     */
    public void connect(String newAppCluster, String oldAppCluster, String busiCenter)
    {
        // Entries are changed in place, so their equals result changes too. The objects run adds
        // to error come from all, so those are renamed by this loop as well.
        Iterator iter = all.iterator();
        while(iter.hasNext())
        {
            BigDistrictRegionId bdr = (BigDistrictRegionId)iter.next();
            if(bdr.appCluster.equals(oldAppCluster))
            {
                bdr.appCluster = newAppCluster;
            }
        }
        // Walks error from the end; any entry there whose cluster still matches is renamed the
        // same way.
        int errorSize = error.size();
        for(int i = errorSize - 1;i>=0;i--)
        {
        	BigDistrictRegionId obj = (BigDistrictRegionId)error.get(i);
        	if(obj.appCluster.equals(oldAppCluster))
        	{
        		obj.appCluster = newAppCluster;
        	}
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Sets the executing thread's name from the ICheck implementation at the start of each
        // run.
        Thread.currentThread().setName(CHECK_INSTANCE.getCheckThreadName());
        try
        {
            Iterator iter = all.iterator();
            while(iter.hasNext())
            {
                BigDistrictRegionId item = (BigDistrictRegionId)iter.next();
                boolean isContinue = true;
                // A group already in error is skipped for every cluster, compared ignoring case. A
                // failure on one cluster therefore suspends checks of that group on all clusters
                // until the recovery pass below resumes it.
                Iterator iterError = error.iterator();
                while(iterError.hasNext())
                {
                    BigDistrictRegionId itemError = (BigDistrictRegionId)iterError.next();
                    if(item.bigdistrict.equalsIgnoreCase(itemError.bigdistrict))
                    {
                        isContinue = false;
                        if(log.isDebugEnabled()){}
                        log.debug(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.infos", new String[]{item.appCluster, item.bigdistrict}));
                    }
                }

                if(isContinue)
                {
                    try
                    {
                        // Center info is set from the entry's regionId before the service lookup.
                        CenterFactory.setDirectCenterInfo(item.getCenterInfo());
                        // If the count is zero or less the loop body never runs, no heartbeat is
                        // sent and the entry counts as healthy.
                        int retry = CHECK_INSTANCE.getCheckRetryCount();
                        for(int i=0;i<retry;i++)
                        {
                            try
                            {
                                String appCluster = item.appCluster;
                                if(log.isDebugEnabled())
                                {
                                    log.debug("心跳检查: 集群组:" + appCluster + ",大区: " + item.bigdistrict + ",第 " + (i+1) + " 次");
                                }
                                // The service key is the cluster id, a colon and the ICheckSV
                                // interface name.
                                ICheckSV objICheckSV = (ICheckSV)ServiceFactory.getService(appCluster + ":" + ICheckSV.class.getName());
                                objICheckSV.heartbeat();
                                if(log.isDebugEnabled())
                                {
                                    log.debug("心跳检查: 集群组:" + appCluster + ",大区: " + item.bigdistrict + ",第 " + (i+1) + " 次重试检查成功");
                                }
                                // A success after an earlier failure is logged at error level with
                                // its attempt number.
                                if(i>0)
                                {
                                    log.error("使用的集群组:" + appCluster + ",大区: " + item.bigdistrict + ",第 " + (i+1) + " 次重试检查成功");
                                }
                                break;
                            }
                            catch(Throwable ex)
                            {
                                // Earlier failures are logged and retried at once; the last one is
                                // rethrown to the catch below. E.g. with retry 3, failures on
                                // attempts 1 and 2 are logged, and a third failure marks the group
                                // down.
                                if(i==retry-1)
                                {
                                    throw ex;
                                }
                                else
                                {
                                    log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.check_countinfo", new String[]{String.valueOf((i+1))}), ex);
                                }
                            }
                        }
                        if(log.isDebugEnabled())
                        {
                            log.debug("使用的集群组:" + item.appCluster + ",大区: " + item.bigdistrict + ",集群心跳检查正常");
                        }
                    }
                    catch(Throwable ex)
                    {
                        // The group is removed from EasyEnvCache before the entry is recorded.
                        // contains uses equals over all three fields, so the same entry is not
                        // added twice.
                        EasyEnvCache.removeBigDistrict(item.bigdistrict);
                        log.error("使用的集群组:" + item.appCluster + ",大区: " + item.bigdistrict + ",集群心跳检查出现了问题",ex);
                        if(!error.contains(item))
                        {
                            error.add(item);
                        }
                    }
                }
            }

            // Iterates a snapshot array because error.remove runs inside the loop, which would
            // make an iterator over error throw ConcurrentModificationException. The snapshot
            // includes entries just added above, so a group that failed in this run gets one
            // immediate recovery ping.
            BigDistrictRegionId[] objBigDistrictRegionId = (BigDistrictRegionId[])error.toArray(new BigDistrictRegionId[0]);
            for(int i=0;i<objBigDistrictRegionId.length;i++)
            {
                BigDistrictRegionId item = objBigDistrictRegionId[i];
                try
                {
                    // Recovery sends a single heartbeat with no retries, looking up center info by
                    // regionId through CHECK_INSTANCE, as getCenterInfo does.
                    CenterFactory.setDirectCenterInfo(CHECK_INSTANCE.getCenterInfoByRegionId(item.regionId));
                    String appCluster = item.appCluster;
                    ICheckSV objICheckSV = (ICheckSV)ServiceFactory.getService(appCluster + ":" + ICheckSV.class.getName());
                    objICheckSV.heartbeat();
                    // Only on success is the group resumed and the entry removed; a failure leaves
                    // it in error for the next run.
                    EasyEnvCache.resumeBigDistrict(item.bigdistrict);
                    error.remove(item);
                    log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.heart.resume_noraml_infos", new String[]{item.appCluster, item.bigdistrict}));
                }
                catch(Throwable exx)
                {
                	log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.heart.resume_exception_infos", new String[]{item.appCluster, item.bigdistrict}), exx);
                }
            }
        }
        catch(Throwable ex)
        {
            // Keeps any exception from leaving run; a TimerTask that throws ends its Timer's
            // thread, and with it every later scheduled execution.
            log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client_2_server.thread_exception"),ex);
        }
    }

    /**
     * 灾备组和应用集群组的唯一标识
     * 
     */
    public static class BigDistrictRegionId
    {
        /**
         * 灾备组ID
         */
        String bigdistrict;

        /**
         * 大区ID
         */
        String regionId;

        /**
         * 应用集群组ID
         */
        String appCluster;

        /**
         * @param bigdistrict
         * @param regionId
         * @param appCluster
         */
        public BigDistrictRegionId(String bigdistrict, String regionId,String appCluster)
        {
            super();
            this.bigdistrict = bigdistrict;
            this.regionId = regionId;
            this.appCluster = appCluster;
        }
        
        /**
         * Equal only when group, region and cluster all match case-sensitively; error.contains and
         * error.remove rely on this.
         */
        @Override
        public boolean equals(Object obj)
        {
            boolean rtn = false;
            
            if(obj != null)
            {
                BigDistrictRegionId tmp = (BigDistrictRegionId)obj;
                if(tmp.bigdistrict.equals(bigdistrict) && tmp.regionId.equals(regionId) && tmp.appCluster.equals(appCluster))
                {
                    rtn = true;
                }
            }
            
            return rtn;
        }

        /**
         * 根据大区ID取得对应的中心信息
         * @return 该大区的中心信息
         */
        public CenterInfo getCenterInfo()
        {
            // Resolved through CHECK_INSTANCE on each call rather than stored in the entry.
            return CHECK_INSTANCE.getCenterInfoByRegionId(regionId);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            // Produces e.g. [appCluster=A, bigdistric=G1, regionId=R1], which the constructor's
            // debug log prints for each entry.
            StringBuffer sb = new StringBuffer();
            sb.append("[").append("appCluster=").append(appCluster)
                .append(", bigdistric=").append(bigdistrict)
                .append(", regionId=").append(regionId)
                .append("]");
            return sb.toString();
        }
    }
    
    /**
     * Standalone demo of removing while walking a list backward. It prints add3, add2, add1, then
     * [add1, add3]; starting from the end means a removal never shifts the indices still to visit.
     */
    public static void main(String[] args)
    {
    	java.util.List list = new ArrayList();
    	list.add("add1");
    	list.add("add2");
    	list.add("add3");
    	
    	int listSize = list.size();
    	for(int i=listSize-1;i>=0;i--)
    	{
    		Object obj = list.get(i);
    		System.out.println(obj);
    		if(obj.equals("add2"))
    		{
    			list.remove(obj);
    		}
    	}
    	System.out.println(list);
    }
}
