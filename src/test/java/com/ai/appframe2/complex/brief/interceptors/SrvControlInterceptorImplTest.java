/*
 * Checks that a service wrapped by the interceptor and refused by the configured front-door
 * control never reaches its implementation, while a class excluded from control still runs. config
 * picks the refusing AIConfig before any framework use. The second test reads MethodExeListener's
 * private executor by reflection to check the pool built from the "pool" form of the timeout
 * setting.
 */
package com.ai.appframe2.complex.brief.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.brief.ceiling.impl.DemoSrvControlImpl;
import com.ai.appframe2.complex.brief.po.SrvControlMessage;
import com.ai.appframe2.complex.brief.test.impl.DemoSVImpl;
import com.ai.appframe2.complex.brief.test.impl.FreeService;
import com.ai.appframe2.complex.brief.test.interfaces.IDemoSV;
import com.ai.appframe2.complex.brief.util.MethodExeListener;
import com.ai.appframe2.complex.brief.util.TimeoutExecThreadFactory;
import com.ai.appframe2.complex.service.proxy.InterceptorInvocationHandler;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SrvControlInterceptorImpl with a control that refuses: the call stops before the impl runs, excluded classes pass;
 * no SRV_AUTHORITY_FACTORY lets every data container through; the "pool" form of METHOD_EXE_TIMEOUT_POOL.
 */
public class SrvControlInterceptorImplTest {

	/** a control whose front door answers not successful with the throw flag */
	public static class RefuseControl extends DemoSrvControlImpl {
		/**
		 * Always refuses and asks for an exception. The message carries the interface, method and
		 * argument count, so the test sees exactly what the interceptor passed in.
		 */
		public SrvControlMessage frontDoorControl(String interface_name, String methodName, Class[] paraTypes, Object[] objectArray, Map expand_info) {
			SrvControlMessage sc = new SrvControlMessage();
			sc.setSuccessed(false);
			sc.setThrowException(true);
			sc.setReturnMessage("refused " + interface_name + "." + methodName + "/" + paraTypes.length);
			return sc;
		}
	}

	@BeforeClass
	public static void config() {
		// Must run before the framework first reads its configuration.
		System.setProperty("appframe.xml", "control/appframe.xml");
		System.setProperty("appframe.aiconfig", "control/AIConfig-refuse.xml");
	}

	@Test
	public void refusedCallStopsBeforeImplButExcludedClassPasses() throws Exception {
		IDemoSV sv = (IDemoSV) InterceptorInvocationHandler.wrap(new DemoSVImpl());
		// Reset after wrapping because the counter is static and shared with other tests.
		DemoSVImpl.CALLS = 0;
		try {
			sv.echo("a");
			fail();
		} catch (RuntimeException ex) {
			// The refusal surfaces as a RuntimeException carrying the control's return message,
			// with 1 as the argument count of echo(String).
			assertEquals("refused com.ai.appframe2.complex.brief.test.interfaces.IDemoSV.echo/1", ex.getMessage());
		}
		// Zero calls show the control ran before the implementation.
		assertEquals(0, DemoSVImpl.CALLS);

		IDemoSV free = (IDemoSV) InterceptorInvocationHandler.wrap(new FreeService());
		assertEquals("echo:b", free.echo("b"));
		// FreeService inherits DemoSVImpl's echo, so its run raises the shared counter to 1.
		assertEquals(1, DemoSVImpl.CALLS);
	}

	@Test
	public void withoutOptionalItemsDataGatePassesAndPoolFormBuilds() throws Exception {
		// With no authority factory configured, both gates accept even a null container.
		assertTrue(MethodExeListener.innerDataGate(null));
		assertTrue(MethodExeListener.innerDataGatePloy(null));
		// EXEPOOL is private and static, so it is read through reflection with a null target.
		Field f = MethodExeListener.class.getDeclaredField("EXEPOOL");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		assertEquals(1, pool.getCorePoolSize());
		assertEquals(2, pool.getMaximumPoolSize());
		// An unused pool reporting remaining capacity 5 means its queue is bounded at 5.
		assertEquals(5, pool.getQueue().remainingCapacity());
		assertTrue(pool.getThreadFactory() instanceof TimeoutExecThreadFactory);
	}
}
