package com.ai.appframe2.complex.service.impl.client.register;

import com.ai.appframe2.complex.self.service.check.ejb.ICheckSVHome;
import com.ai.appframe2.complex.self.service.check.ejb.ICheckSVRemote;
import com.ai.appframe2.complex.self.service.check.impl.CheckSVImpl;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.client.register.sample.ejb.IEcho2SVHome;
import com.ai.appframe2.complex.service.impl.client.register.sample.ejb.IEchoSVHome;
import com.ai.appframe2.complex.service.impl.client.register.sample.ejb.IEchoSVRemote;
import com.ai.appframe2.complex.service.impl.client.register.sample.impl.EchoSVImpl;
import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEcho2SV;
import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEchoSV;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;

/**
 * The hosts of the self-LBS tests: a ZooKeeper server in this JVM, the AIConfig pointing at it (written before
 * any framework class reads it) and application servers in the EJB container stand-in that can go down.
 */
public class ZkTestSupport {

	/**
	 * Root of the env nodes; start writes it as ENV_CATALOG and envNode builds paths under it, so
	 * the two always agree.
	 */
	public static final String CATALOG = "/crm/app";

	/** provider urls of the servers that are down: their beans throw ConnectException */
	public static final Set DEAD = Collections.synchronizedSet(new HashSet());

	/** calls that reached a server that is down */
	public static final AtomicInteger DEAD_CALLS = new AtomicInteger();

	public static TestingServer zk;

	/** a client of the test itself, to change the env nodes from outside */
	public static CuratorFramework admin;

	/**
	 * Must run before any framework class reads appframe.aiconfig. moreItems is raw XML placed
	 * inside the System ConfigKind, e.g. item("X", "1"). Values go in unescaped, so they must hold
	 * no quotes or angle brackets.
	 */
	public static void start(String algorithm, String moreItems) throws Exception {
		// sessions of at most 4 s: one expires while the server is down
		zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1, Collections.singletonMap("maxSessionTimeout", "4000")), true);
		// RetryOneTime(100) retries a failed operation once, after 100 ms.
		admin = CuratorFrameworkFactory.newClient(zk.getConnectString(), new RetryOneTime(100));
		admin.start();
		// The file is deleted when the JVM exits, so the property stays valid for the whole run.
		File cfg = File.createTempFile("AIConfig", ".xml");
		cfg.deleteOnExit();
		FileWriter w = new FileWriter(cfg);
		w.write("<AIConfig><ConfigKind name=\"System\">" + item("ZK_URL", zk.getConnectString()) + item("ENV_CATALOG", CATALOG)
				+ item("LBS_SELF_ALGORITHM", algorithm) + item("LBS_SELF_LIMITED_NUM", "2") + moreItems
				+ "</ConfigKind></AIConfig>");
		w.close();
		// Set only after the file is written and closed, so a reader never sees a partial config.
		System.setProperty("appframe.aiconfig", cfg.getAbsolutePath());
	}

	public static String item(String name, String value) {
		return "<ConfigItem name=\"" + name + "\" value=\"" + value + "\"/>";
	}

	public static void stop() throws Exception {
		admin.close();
		zk.close();
	}

	/** the env node as EnvConfig reads it: name?keyed params, "//" stored as "::" */
	public static String envNode(String name, String center, int port) {
		return CATALOG + "/cluster/" + name + "?center=" + center + "&group=g1&bigdistrict=bd1"
				+ "&java.naming.factory.initial=weblogic.jndi.WLInitialContextFactory&java.naming.provider.url=t3:::127.0.0.1:" + port;
	}

	/** an application server at t3://127.0.0.1:port serving IEchoSV, IEcho2SV and the heartbeat ICheckSV */
	public static void bindServer(int port) throws Exception {
		// The same string is the key in DEAD and in the node's provider url, so the forms must
		// match exactly.
		String url = "t3://127.0.0.1:" + port;
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		env.put(Context.PROVIDER_URL, url);
		InitialContext ctx = new InitialContext(env);
		// Each service gets its own bean, but with the same url, so every echo names this server.
		ctx.rebind(IEchoSV.class.getName(), home(url, IEchoSVHome.class, IEchoSVRemote.class, new EchoSVImpl(url)));
		// IEcho2SVHome inherits create, so this home also hands out IEchoSVRemote.
		ctx.rebind(IEcho2SV.class.getName(), home(url, IEcho2SVHome.class, IEchoSVRemote.class, new EchoSVImpl(url)));
		ctx.rebind(ICheckSV.class.getName(), home(url, ICheckSVHome.class, ICheckSVRemote.class, new CheckSVImpl()));
	}

	/**
	 * The home returns one remote for create and for every other non-Object method. DEAD is
	 * checked on each call, so marking a url dead also hits remotes already handed out.
	 */
	private static Object home(final String url, Class homeClass, Class remoteClass, final Object bean) {
		final Object remote = Proxy.newProxyInstance(remoteClass.getClassLoader(), new Class[] { remoteClass }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (DEAD.contains(url)) {
					DEAD_CALLS.incrementAndGet();
					throw new ConnectException("Connection refused: " + url);
				}
				try {
					// The method is found on the bean's class by name and parameter types, so the
					// remote and the bean must declare it alike.
					return bean.getClass().getMethod(m.getName(), m.getParameterTypes()).invoke(bean, args);
				} catch (InvocationTargetException ex) {
					// Unwraps the reflection wrapper so the caller sees the bean's own exception,
					// e.g. Exception("boom").
					throw ex.getCause();
				}
			}
		});
		return Proxy.newProxyInstance(homeClass.getClassLoader(), new Class[] { homeClass }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				// Object methods such as toString and hashCode answer for the handler, not the
				// remote.
				return m.getDeclaringClass() == Object.class ? m.invoke(this, args) : remote;
			}
		});
	}
}
