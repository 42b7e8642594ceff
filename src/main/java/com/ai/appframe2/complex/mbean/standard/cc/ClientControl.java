/*
 * Each MBean operation fetches the service invoke proxy from ServiceFactory anew and forwards the
 * call to it. When that proxy does not implement IServiceClientControl, every operation throws
 * with a localized message naming that interface.
 */
package com.ai.appframe2.complex.mbean.standard.cc;

import com.ai.appframe2.complex.service.interfaces.IServiceClientControl;
import com.ai.appframe2.complex.service.interfaces.IServiceInvoke;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.Map;

/**
 * 客户端集群组管理：转给实现了IServiceClientControl的服务调用代理
 */
public class ClientControl implements ClientControlMBean {

	private IServiceClientControl getControl() throws Exception {
		IServiceInvoke objIServiceInvoke = ServiceFactory.getServiceInvoke();
		// Only a proxy that implements the control interface can be driven; anything else,
		// including null, falls through to the exception.
		if (objIServiceInvoke instanceof IServiceClientControl) {
			return (IServiceClientControl) objIServiceInvoke;
		}
		throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.mbean.standard.no_imp_interface", new String[] { IServiceClientControl.class.getName() }));
	}

	public void reconnect() throws Exception {
		getControl().reconnect();
	}

	public void connect(String group) throws Exception {
		getControl().connect(group);
	}

	public Map listGroups() throws Exception {
		return getControl().listGroups();
	}

	public String getCurrentAppCluster() throws Exception {
		return getControl().getCurrentAppCluster();
	}

	public String getOldAppCluster() throws Exception {
		return getControl().getOldAppCluster();
	}
}
