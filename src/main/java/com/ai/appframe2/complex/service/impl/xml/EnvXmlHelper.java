/*
 * Reads the cluster and connect configuration XML with the JDK DOM parser into lists of Cluster
 * and Connect objects, one helper per file, built only through getApp or getClient. Each path is
 * tried first as a classpath resource of the thread's context class loader, then as a file path.
 * Attributes are trimmed, and a missing attribute becomes null. getClusters and getConnects return
 * new arrays in document order.
 */
package com.ai.appframe2.complex.service.impl.xml;

import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 高级模式的server.xml(&lt;app&gt;&lt;cluster&gt;&lt;env&gt;&lt;property/&gt;)和client.xml(&lt;client&gt;&lt;connect/&gt;)，
 * 文件为classpath资源或文件
 */
public class EnvXmlHelper {

	private List clusters = new ArrayList();

	private List connects = new ArrayList();

	private EnvXmlHelper() {
	}

	public static EnvXmlHelper getApp(String path) throws Exception {
		EnvXmlHelper helper = new EnvXmlHelper();
		// getElementsByTagName searches all descendants, so cluster elements at any depth are
		// read.
		NodeList list = parse(path).getElementsByTagName("cluster");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Cluster cluster = new Cluster();
			cluster.setName(attr(e, "name"));
			cluster.setBusicenter(attr(e, "busicenter"));
			cluster.setBigdistrictflag(attr(e, "bigdistrictflag"));
			cluster.setNocross(attr(e, "nocross"));
			// Likewise, env elements nested anywhere below this cluster are counted for it.
			NodeList envs = e.getElementsByTagName("env");
			for (int j = 0; j < envs.getLength(); j++) {
				cluster.addEnv(toEnv((Element) envs.item(j)));
			}
			helper.clusters.add(cluster);
		}
		return helper;
	}

	/**
	 * 普通模式下path为空，返回没有connect的对象
	 */
	public static EnvXmlHelper getClient(String path) throws Exception {
		EnvXmlHelper helper = new EnvXmlHelper();
		if (StringUtils.isBlank(path)) {
			return helper;
		}
		NodeList list = parse(path).getElementsByTagName("connect");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Connect connect = new Connect();
			connect.setName(attr(e, "name"));
			connect.setBusicenter(attr(e, "busicenter"));
			connect.setAppcluster(attr(e, "appcluster"));
			helper.connects.add(connect);
		}
		return helper;
	}

	public Cluster[] getClusters() {
		return (Cluster[]) clusters.toArray(new Cluster[0]);
	}

	public Connect[] getConnects() {
		return (Connect[]) connects.toArray(new Connect[0]);
	}

	private static Env toEnv(Element e) {
		Env env = new Env();
		env.setName(attr(e, "name"));
		// Center, group and big district are set only when present; a missing attribute leaves
		// that Env field untouched.
		if (attr(e, "center") != null) {
			env.setCenter(attr(e, "center"));
		}
		if (attr(e, "group") != null) {
			env.setGroup(attr(e, "group"));
		}
		if (attr(e, "bigdistrict") != null) {
			env.setBigdistrict(attr(e, "bigdistrict"));
		}
		// Property elements at any depth under the env are added, each with a name and value that
		// may be null.
		NodeList list = e.getElementsByTagName("property");
		for (int i = 0; i < list.getLength(); i++) {
			Property p = new Property();
			p.setName(attr((Element) list.item(i), "name"));
			p.setValue(attr((Element) list.item(i), "value"));
			env.addProperty(p);
		}
		return env;
	}

	private static String attr(Element e, String name) {
		// A missing attribute gives null, and a present one is trimmed: name=" a " gives "a".
		return e.hasAttribute(name) ? e.getAttribute(name).trim() : null;
	}

	private static Element parse(String path) throws Exception {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		// A missing resource falls back to the file system, and a missing file throws
		// FileNotFoundException.
		if (in == null) {
			in = new FileInputStream(new File(path));
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			// The stream is closed whether parsing succeeds or throws.
			in.close();
		}
	}
}
