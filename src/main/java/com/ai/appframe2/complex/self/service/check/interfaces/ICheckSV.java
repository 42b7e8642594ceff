/*
 * Implemented on the server by CheckSVImpl and on the calling side by ICheckSVClient.
 */
package com.ai.appframe2.complex.self.service.check.interfaces;

/**
 * 框架自带的心跳服务
 */
public interface ICheckSV {

	public void heartbeat() throws Exception;
}
