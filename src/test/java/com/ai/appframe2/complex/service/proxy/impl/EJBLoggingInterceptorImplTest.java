/*
 * Wraps DemoSVImpl with InterceptorInvocationHandler and checks the EJBLogs that the interceptor
 * passes to ListWriter. A log is written only when the session user carries an OSB serial number;
 * each call then adds one log, with result "0" on success and "-1" on failure. The user and the
 * collected logs are static, so both are reset after each test.
 */
package com.ai.appframe2.complex.service.proxy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.brief.test.impl.DemoSVImpl;
import com.ai.appframe2.complex.brief.test.interfaces.IDemoSV;
import com.ai.appframe2.complex.logger.bean.EJBLog;
import com.ai.appframe2.complex.logger.writer.ILogWriter;
import com.ai.appframe2.complex.service.proxy.InterceptorInvocationHandler;
import com.ai.appframe2.complex.util.RuntimeServerUtil;
import com.ai.frame.loginmgr.AbstractUserInfoImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EJBLoggingInterceptorImpl around a service call writes EJBLogs through the LOG_WRITER_IMPL writer.
 */
public class EJBLoggingInterceptorImplTest {

	/** the custom writer named by LOG_WRITER_IMPL */
	public static class ListWriter implements ILogWriter {
		/**
		 * Static, so the writer created by the framework and the test read the same list; cleared
		 * after every test.
		 */
		public static List LOGS = new ArrayList();

		public void write(Object log) {
			LOGS.add(log);
		}
	}

	@BeforeClass
	public static void config() {
		System.setProperty("appframe.xml", "control/appframe-ejb.xml");
		// Keeps an aiconfig that is already set in this JVM, and falls back to the ejb config only
		// when none is set.
		if (System.getProperty("appframe.aiconfig") == null) {
			System.setProperty("appframe.aiconfig", "control/AIConfig-ejb.xml");
		}
	}

	@After
	public void clear() {
		// Clears the session user so a serial number set in one test does not carry into the next.
		SessionManager.setUser(null);
		ListWriter.LOGS.clear();
	}

	static IDemoSV service(String serial) {
		AbstractUserInfoImpl user = new AbstractUserInfoImpl() {
		};
		// With a null serial the user has no OSB number at all, the case noSerialWritesNothing
		// expects to produce no log.
		if (serial != null) {
			user.set("HTTP_TO_EJB_OSB_SERIA_NO", serial);
		}
		SessionManager.setUser(user);
		// The user is set before the proxy is returned, so calls made through it run with this
		// user in the session.
		return (IDemoSV) InterceptorInvocationHandler.wrap(new DemoSVImpl());
	}

	@Test
	public void callWithSerialWritesOneLogResultZeroOrMinusOne() throws Exception {
		IDemoSV sv = service("OSB-1");
		sv.echo("a");
		try {
			// Expected to fail with IllegalStateException; the failed call still adds a log, the
			// second in the list.
			sv.echo(null);
			fail();
		} catch (IllegalStateException ex) {
		}
		assertEquals(2, ListWriter.LOGS.size());
		// Logs arrive in call order, so index 0 is the successful echo("a").
		EJBLog log = (EJBLog) ListWriter.LOGS.get(0);
		assertEquals(DemoSVImpl.class.getName() + ":echo", log.getServiceKey());
		assertEquals("OSB-1", log.getOsbSerialNo());
		assertEquals(RuntimeServerUtil.getServerName(), log.getAppServerName());
		assertEquals(RuntimeServerUtil.getServerIP(), log.getHostIP());
		assertEquals("0", log.getReturnResult());
		assertEquals("-1", ((EJBLog) ListWriter.LOGS.get(1)).getReturnResult());
	}

	@Test
	public void noSerialWritesNothing() throws Exception {
		service(null).echo("a");
		assertEquals(0, ListWriter.LOGS.size());
	}
}
