/*
 * Mutable holder that EnvXmlHelper.getApp fills with the trimmed attributes of one cluster
 * element, each null where absent, plus its env elements in document order.
 */
package com.ai.appframe2.complex.service.impl.xml;

import com.ai.appframe2.complex.xml.cfg.defaults.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * server.xml中的集群组&lt;cluster name busicenter bigdistrictflag nocross&gt;
 */
public class Cluster {

	private String name;

	private String busicenter;

	private String bigdistrictflag;

	private String nocross;

	/**
	 * Env entries in add order; getEnvs copies them into a new array on each call.
	 */
	private List envs = new ArrayList();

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

	public String getBigdistrictflag() {
		return bigdistrictflag;
	}

	public void setBigdistrictflag(String bigdistrictflag) {
		this.bigdistrictflag = bigdistrictflag;
	}

	/**
	 * Only "true" in any case counts; null or any other value means false.
	 */
	public boolean isNoCross() {
		return "true".equalsIgnoreCase(nocross);
	}

	public void setNocross(String nocross) {
		this.nocross = nocross;
	}

	public void addEnv(Env env) {
		envs.add(env);
	}

	public Env[] getEnvs() {
		return (Env[]) envs.toArray(new Env[0]);
	}
}
