/*
 * DefaultCheckImpl supplies fixed values; the region id maps to the CenterInfo used for that
 * region's heartbeat.
 */
package com.ai.appframe2.complex.service.impl.client.check;

import com.ai.appframe2.complex.center.CenterInfo;

/**
 * 心跳检查的参数：线程名、重试次数、大区对应的中心信息
 */
public interface ICheck {

	public String getCheckThreadName();

	public int getCheckRetryCount();

	public CenterInfo getCenterInfoByRegionId(String regionId);
}
