/*
 * The empty body returns at once, so a heartbeat fails only when the call cannot reach or run
 * here.
 */
package com.ai.appframe2.complex.self.service.check.impl;

import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;

/**
 * 心跳服务的服务端实现：能调用到即为存活
 */
public class CheckSVImpl implements ICheckSV {

	public void heartbeat() throws Exception {
	}
}
