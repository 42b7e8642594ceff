/*
 * Exercises MethodExeListener with the demo control that lets every call through. Calls through
 * the interceptor return normally, and implementation exceptions arrive unwrapped. The
 * interface/id mapping comes from the config and otherwise from a naming rule. The data gates ask
 * the configured filer, RecordFiler, with an operation code taken from the container's state.
 * config sets the properties before any framework access.
 */
package com.ai.appframe2.complex.brief.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.complex.brief.filter.interfaces.ISrvFiler;
import com.ai.appframe2.complex.brief.test.impl.DemoSVImpl;
import com.ai.appframe2.complex.brief.test.impl.FreeService;
import com.ai.appframe2.complex.brief.test.interfaces.IDemoSV;
import com.ai.appframe2.complex.service.proxy.InterceptorInvocationHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MethodExeListener with SRV_CONTROL_FACTORY = DemoSrvControlImpl: calls pass; the service mapping, ifSrvObject and
 * the data gate through SRV_AUTHORITY_FACTORY.
 */
public class MethodExeListenerTest {

	/** records "gate|ploy:operType" and refuses deleted containers */
	public static class RecordFiler implements ISrvFiler {
		/**
		 * Static and shared, so the gate test clears it first. The test never creates a
		 * RecordFiler itself, so every recorded call comes from the instance the listener obtains.
		 */
		public static List CALLS = new ArrayList();

		public boolean doFilter(String interface_name, String methodName, Object[] objectArray) {
			return true;
		}

		public boolean innerDataGate(int operType, DataContainerInterface dc) {
			CALLS.add("gate:" + operType);
			// Refuses only the delete operation; every other code passes.
			return operType != FILTER_DATA_OPER_TYPE_DELETE;
		}

		public boolean innerDataSecurityControl(int operType, DataContainerInterface dc) {
			CALLS.add("ploy:" + operType);
			return operType != FILTER_DATA_OPER_TYPE_DELETE;
		}
	}

	@BeforeClass
	public static void config() {
		System.setProperty("appframe.xml", "control/appframe.xml");
		System.setProperty("appframe.aiconfig", "control/AIConfig.xml");
	}

	@Test
	public void demoControlLetsCallsPassAndImplExceptionComesThrough() throws Exception {
		IDemoSV sv = (IDemoSV) InterceptorInvocationHandler.wrap(new DemoSVImpl());
		assertEquals("echo:a", sv.echo("a"));
		try {
			// The implementation's IllegalStateException comes through with its own type and
			// message, not wrapped by the proxy.
			sv.echo(null);
			fail();
		} catch (IllegalStateException ex) {
			assertEquals("no input", ex.getMessage());
		}
	}

	@Test
	public void mapsImplInterfaceAndIdFromConfigAndByNamingRule() {
		String iface = "com.ai.appframe2.complex.brief.test.interfaces.IDemoSV";
		// FreeService is configured under the id "demo.free", which is returned. DemoSVImpl has no
		// entry and maps by naming rule to its interface. getIdFromInterface and
		// getInterfaceFromId then translate between that interface and "demo.free" both ways.
		assertEquals("demo.free", MethodExeListener.getInterfaceFromImpl(FreeService.class));
		assertEquals(iface, MethodExeListener.getInterfaceFromImpl(DemoSVImpl.class));
		assertEquals("demo.free", MethodExeListener.getIdFromInterface(iface));
		assertEquals(iface, MethodExeListener.getInterfaceFromId("demo.free"));
		// An interface with no configured id maps to its own name.
		assertEquals("a.interfaces.IXSV", MethodExeListener.getIdFromInterface("a.interfaces.IXSV"));
		try {
			// An id with no configured interface throws instead of returning null.
			MethodExeListener.getInterfaceFromId("unknown");
			fail();
		} catch (RuntimeException ex) {
			assertEquals("无法找到ID:unknown对应的接口", ex.getMessage());
		}
		assertTrue(MethodExeListener.ifSrvObject(new DemoSVImpl()));
		assertTrue(MethodExeListener.ifSrvObject(new FreeService()));
		// A plain Object is not treated as a service object.
		assertFalse(MethodExeListener.ifSrvObject(new Object()));
	}

	@Test
	public void dataGateAsksFilerWithOperationOfContainerState() {
		RecordFiler.CALLS.clear();
		// Traced: isNew calls the gate with 1 and passes, isDeleted calls it with 2 and is
		// refused, and isModified calls the ploy with 3 and passes.
		assertTrue(MethodExeListener.innerDataGate(dc("isNew")));
		assertFalse(MethodExeListener.innerDataGate(dc("isDeleted")));
		assertTrue(MethodExeListener.innerDataGatePloy(dc("isModified")));
		// A container with no state flag set passes without asking the filer, which is why only
		// three calls are recorded.
		assertTrue(MethodExeListener.innerDataGatePloy(dc("none")));
		assertEquals("[gate:1, gate:2, ploy:3]", RecordFiler.CALLS.toString());
	}

	/** a data container whose only true state flag is the named one */
	private static DataContainerInterface dc(final String flag) {
		// Each method answers Boolean.TRUE only when its name equals flag; dc("isDeleted") reports
		// isDeleted true and isNew and isModified false.
		return (DataContainerInterface) Proxy.newProxyInstance(DataContainerInterface.class.getClassLoader(),
				new Class[] { DataContainerInterface.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return Boolean.valueOf(method.getName().equals(flag));
					}
				});
	}
}
