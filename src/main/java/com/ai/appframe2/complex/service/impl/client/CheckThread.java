/*
 * Runs as a timer task that heartbeats each big district through one of its regions and, for a
 * district that still fails after the configured retries, reports it to EnvCache.removeBigDistrict
 * and lists it in the error list. On every run, each listed district gets one more heartbeat, and
 * a success hands it to EnvCache.resumeBigDistrict. The ICheck set up once in the static block
 * supplies the thread name, the retry count and the center info per region. The heartbeat sets
 * CenterFactory's direct center info before calling ICheckSV, and the run clears it at the end.
 */
package com.ai.appframe2.complex.service.impl.client;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.client.check.DefaultCheckImpl;
import com.ai.appframe2.complex.service.impl.client.check.ICheck;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 大区心跳检查定时任务(Esb/Uip)：对每个大区做一次心跳检查，出错的大区被移除，恢复后重新加入
 */
public class CheckThread extends TimerTask {

	private static transient Log log = LogFactory.getLog(CheckThread.class);

	/**
	 * 由参数BD_CHECK_IMPL_CLASS决定，未配置或不可用时用DefaultCheckImpl
	 */
	private static ICheck CHECK_INSTANCE = null;

	static {
		// A configured class that loads but is not an ICheck leaves CHECK_INSTANCE null, as does
		// any load failure, and both fall through to the DefaultCheckImpl below.
		try {
			String strBDCheckImplClass = AIConfigManager.getConfigItem("BD_CHECK_IMPL_CLASS");
			if (!StringUtils.isBlank(strBDCheckImplClass)) {
				Object custObject = Class.forName(strBDCheckImplClass.trim()).newInstance();
				if (custObject instanceof ICheck) {
					CHECK_INSTANCE = (ICheck) custObject;
				}
			} else {
				CHECK_INSTANCE = new DefaultCheckImpl();
			}
		} catch (Throwable ex) {
			log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class_error"), ex);
		}
		if (CHECK_INSTANCE != null) {
			log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class", new String[] { CHECK_INSTANCE.getClass().toString() }));
		} else {
			log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client.CheckThread.impl_class_not_config"));
			CHECK_INSTANCE = new DefaultCheckImpl();
		}
	}

	/**
	 * 大区 -> 该大区的一个REGION
	 */
	private Map all = new HashMap();

	/**
	 * 心跳出错被移除的大区
	 */
	private List error = new ArrayList();

	/**
	 * @param bigDistrictMapping REGION -> 大区
	 */
	public CheckThread(HashMap bigDistrictMapping) {
		// Inverts REGION -> big district into big district -> REGION, so several regions of one
		// district collapse to whichever the HashMap iterates last.
		for (Iterator iter = bigDistrictMapping.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			all.put(entry.getValue(), entry.getKey());
		}
	}

	public void run() {
		// Renamed on every run because the timer thread is otherwise unnamed by this code.
		Thread.currentThread().setName(CHECK_INSTANCE.getCheckThreadName());
		try {
			for (Iterator iter = all.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				String bigdistrict = (String) entry.getKey();
				// Removed districts are skipped here and retried only in the recovery pass below.
				if (error.contains(bigdistrict)) {
					continue;
				}
				try {
					for (int i = 0;; i++) {
						try {
							heartbeat((String) entry.getValue());
							break;
						} catch (Throwable ex) {
							// With a retry count of 3, attempts i=0 and 1 are logged and retried,
							// and the failure at i=2 is rethrown. A count of 1 or less rethrows
							// the first failure.
							if (i >= CHECK_INSTANCE.getCheckRetryCount() - 1) {
								throw ex;
							}
							log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.check_countinfo", new String[] { String.valueOf(i + 1) }), ex);
						}
					}
				} catch (Throwable ex) {
					EnvCache.removeBigDistrict(bigdistrict);
					error.add(bigdistrict);
					log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.infos", new String[] { "", bigdistrict }), ex);
				}
			}

			// Iterates over a copy so that error.remove inside the loop cannot disturb the
			// iteration. A district that just failed above also gets one immediate recovery try
			// here.
			String[] errors = (String[]) error.toArray(new String[0]);
			for (int i = 0; i < errors.length; i++) {
				try {
					heartbeat((String) all.get(errors[i]));
					EnvCache.resumeBigDistrict(errors[i]);
					error.remove(errors[i]);
					log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.heart.resume_noraml_infos", new String[] { "", errors[i] }));
				} catch (Throwable ex) {
					log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.bigdistrict.heart.resume_exception_infos", new String[] { "", errors[i] }), ex);
				}
			}
		} catch (Throwable ex) {
			log.error(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.service.impl.client_2_server.thread_exception"), ex);
		} finally {
			// Clears the direct center info set by heartbeat, even after a failure, so it does not
			// stay set after the run.
			CenterFactory.setDirectCenterInfo(null);
		}
	}

	/**
	 * Points the service call at the region's center, and then any exception from the ICheckSV
	 * heartbeat counts as a failed beat.
	 */
	private void heartbeat(String regionId) throws Exception {
		CenterFactory.setDirectCenterInfo(CHECK_INSTANCE.getCenterInfoByRegionId(regionId));
		((ICheckSV) ServiceFactory.getService(ICheckSV.class)).heartbeat();
	}
}
