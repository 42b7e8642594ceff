/*
 * Plain holder that EnvXmlHelper.getClient fills with the trimmed name, busicenter and appcluster
 * attributes of one connect element, each null when absent; nothing is checked.
 */
package com.ai.appframe2.complex.service.impl.xml;

/**
 * client.xml中的&lt;connect name busicenter appcluster&gt;
 */
public class Connect {

	private String name;

	private String busicenter;

	private String appcluster;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusicenter() {
		return busicenter;
	}

	public void setBusicenter(String busicenter) {
		this.busicenter = busicenter;
	}

	public String getAppcluster() {
		return appcluster;
	}

	public void setAppcluster(String appcluster) {
		this.appcluster = appcluster;
	}
}
