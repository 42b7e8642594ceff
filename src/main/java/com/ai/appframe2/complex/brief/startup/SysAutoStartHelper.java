/*
 * Reads a semicolon-separated list of class names from the DIY_SRV_AUTORUN_CLASS config item when
 * the class loads, and stores them in AUTORUN_CLASS. onloadStart then creates each listed class as
 * an IAutorun and calls run, in list order. A static flag lets only the first call do any work.
 * main runs this through getInstance.
 */
package com.ai.appframe2.complex.brief.startup;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.listener.autorun.IAutorun;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysAutoStartHelper {
	/**
	 * Description : 日志处理
	 */
	private static transient Log log = LogFactory.getLog(SysAutoStartHelper.class);

	/**
	 * 客户业务上需要自己加载的AUTORUN的类
	 */
	public static final List AUTORUN_CLASS = new ArrayList();

	/**
	 * AUTORUN运行模式
	 */
	public static final int AUTORUN_TYPE = 1;

	/**
	 * 是否初始化
	 */
	private static Boolean isInit = Boolean.FALSE;
	/**
	 * autorun加载类
	 */
	private static SysAutoStartHelper instance = null;

	static {
		// Splitting on ';' turns "a.B;c.D" into two names. A blank value leaves the list empty,
		// and a config error is only logged.
		try {
			String DIY_SRV_AUTORUN_CLASS = AIConfigManager.getConfigItem("DIY_SRV_AUTORUN_CLASS");
			if (!StringUtils.isBlank(DIY_SRV_AUTORUN_CLASS)) {
				String[] arc_temp = DIY_SRV_AUTORUN_CLASS.split(";");
				for (int i = 0; i < arc_temp.length; i++) {
					AUTORUN_CLASS.add(arc_temp[i]);
				}
			}
		} catch (Throwable ex) {
			log.error("autorun class config error!", ex);
		}

	}

	public static SysAutoStartHelper getInstance() throws Exception {
		if (instance == null) {
			instance = new SysAutoStartHelper();
		}
		return instance;
	}

	/**
	 * 用于系统启动时加载外部程序，用于加载用户业务自定义的一些功能
	 */
	public void onloadStart() throws Exception {
		if (isInit.equals(Boolean.TRUE)) {
			return;
		}
		// The flag is set before the loop, so later calls return even if every class failed to
		// load.
		isInit = Boolean.TRUE;

		if (AUTORUN_CLASS == null || AUTORUN_CLASS.size() == 0) {
			return;
		}

		for (int i = 0; i < AUTORUN_CLASS.size(); i++) {
			try {
				// Each name must be a class with a no-argument constructor that implements
				// IAutorun. Any failure is logged and the loop moves on to the next name.
				IAutorun arc = (IAutorun) Class.forName(String.valueOf(AUTORUN_CLASS.get(i))).newInstance();

				if (AUTORUN_TYPE == 1) {
					arc.run();
				}

				log.info(">>>>>>autorun class " + AUTORUN_CLASS.get(i) + " standby!");
			} catch (Throwable ex) {
				log.error("autorun class " + AUTORUN_CLASS.get(i) + "load error", ex);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		SysAutoStartHelper.getInstance().onloadStart();
	}
}
