/*
 * Fixed heartbeat settings: the check thread name, three retries, and a CenterInfo carrying only
 * the region, with the center null.
 */
package com.ai.appframe2.complex.service.impl.client.check;

import com.ai.appframe2.complex.center.CenterInfo;

/**
 * 默认的大区心跳检查参数
 */
public class DefaultCheckImpl implements ICheck {

	public String getCheckThreadName() {
		return "BIGDISTRICT-CHECK-HB";
	}

	public int getCheckRetryCount() {
		return 3;
	}

	/**
	 * 只带大区REGION的中心信息，心跳按它走到该大区
	 */
	public CenterInfo getCenterInfoByRegionId(String regionId) {
		return new CenterInfo(null, regionId);
	}
}
