/*
 * Tests an autorun run at start-up that registers this server in ZooKeeper once a health check
 * passes, with env discovery in RANDOM mode. A local HTTP server answers the health checks and
 * records them in REQUESTS; HOST and PORT0 point the registration at it. The tests run in name
 * order and share the ZooKeeper server, the registered node and REQUESTS. a_ checks the
 * registration, the retried health check, the env's URL, an echo call, that onloadStart does not
 * rerun autoruns, and that the node comes back after it is deleted and ZooKeeper restarts. b_ adds
 * a second env and checks random picks; c_ lets the session expire and checks that discovery still
 * follows new nodes.
 */
package com.ai.appframe2.complex.service.impl.client.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.complex.brief.startup.SysAutoStartHelper;
import com.ai.appframe2.complex.listener.autorun.IAutorun;
import com.ai.appframe2.complex.service.impl.client.EnvConfig;
import com.ai.appframe2.complex.service.impl.client.ZKClientFactory;
import com.ai.appframe2.complex.service.impl.client.register.autorun.EnvRegisterAutorun;
import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEchoSV;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.service.ServiceFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Autorun at start-up registering this server in ZooKeeper after its health check, seen by the
 * env discovery in RANDOM mode. The methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnvRegisterTest {

	/** counts its runs; named in DIY_SRV_AUTORUN_CLASS after a class that does not exist */
	public static class CountingAutorun implements IAutorun {
		/**
		 * Static so its count survives across calls; it must be 1 after start-up and still 1 after
		 * onloadStart.
		 */
		static int runs = 0;

		public void run() throws Exception {
			runs++;
		}
	}

	/**
	 * Synchronized because the HTTP server's handler thread adds entries while the test thread
	 * reads them.
	 */
	static final List REQUESTS = Collections.synchronizedList(new ArrayList());

	static HttpServer http;

	static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		// The autorun list is separated by semicolons: the register autorun, a class name that
		// does not load, then CountingAutorun. Its single run shows the bad name does not stop the
		// rest.
		ZkTestSupport.start(EnvConfig.LBS_SELF_ALGORITHM_RANDOM, ZkTestSupport.item("DIY_SRV_AUTORUN_CLASS",
				EnvRegisterAutorun.class.getName() + ";no.such.Autorun;" + CountingAutorun.class.getName()));
		// Port 0 lets the system choose a free port, which is read back after start.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Each request is recorded as method and URI, for example POST /version.txt.
				REQUESTS.add(ex.getRequestMethod() + " " + ex.getRequestURI());
				// the server is still starting on the first check
				ex.sendResponseHeaders(REQUESTS.size() == 1 ? HttpURLConnection.HTTP_UNAVAILABLE : HttpURLConnection.HTTP_OK, -1);
				// A length of -1 sends no body, so the exchange can be closed at once.
				ex.close();
			}
		});
		http.start();
		port = http.getAddress().getPort();
		System.setProperty("HOST", "127.0.0.1");
		System.setProperty("PORT0", String.valueOf(port));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Stops at once, with no delay for open exchanges.
		http.stop(0);
		ZkTestSupport.stop();
	}

	@Test
	public void a_autorunRegistersThisServerOnce() throws Exception {
		EnvConfig.getInstance();
		// No env is known before this server registers.
		assertEquals(0, EnvConfig.getEnvS().length);
		ZkTestSupport.bindServer(port);

		// Runs the start-up autoruns the same way a server start would.
		SysAutoStartHelper.main(new String[0]);
		assertEquals(1, CountingAutorun.runs);
		String name = "jndiTemplate127.0.0.1:" + port;
		waitFor(name, true);
		assertEquals("POST /version.txt", REQUESTS.get(0));
		// Two checks were made: the first got 503, so registration waited and registered after the
		// second returned 200.
		assertEquals("POST /version.txt", REQUESTS.get(1));
		Env env = EnvConfig.getEnvByName(name);
		assertEquals("t3://127.0.0.1:" + port, SelfLbsRobinTest.urlOf(env));
		assertEquals("weblogic.jndi.WLInitialContextFactory", env.getProperties()[0].getValue());
		String node = nodePath();
		// A nonzero ephemeral owner shows the node is ephemeral, tied to the client's session.
		assertTrue(ZkTestSupport.admin.checkExists().forPath(node).getEphemeralOwner() != 0);
		String answer = ((IEchoSV) ServiceFactory.getService(IEchoSV.class)).echo("hi");
		assertEquals("t3://127.0.0.1:" + port + " hi", answer);

		SysAutoStartHelper.getInstance().onloadStart();
		// onloadStart does not run the autoruns a second time.
		assertEquals(1, CountingAutorun.runs);

		// the node is gone when the connection comes back: it is created again
		ZkTestSupport.admin.delete().forPath(node);
		waitFor(name, false);
		// Once ZooKeeper is back the node is created again. REQUESTS stays at 2, so
		// re-registration does not repeat the health check.
		ZkTestSupport.zk.restart();
		waitFor(name, true);
		assertEquals(2, REQUESTS.size());
	}

	@Test
	public void b_randomPicksAmongAllEnvs() throws Exception {
		// Adds a second env, e2, in center 0 on port 7202.
		ZkTestSupport.admin.create().forPath(ZkTestSupport.envNode("e2", "0", 7202));
		waitFor("e2", true);
		Set picked = new HashSet();
		// With 100 random picks over two envs, both are expected to come up.
		for (int i = 0; i < 100; i++) {
			picked.add(EnvConfig.appLbsRandomEnv().getName());
		}
		assertEquals(SelfLbsRobinTest.names(EnvConfig.getEnvS()), picked);
		assertEquals(2, picked.size());
	}

	@Test
	public void c_discoveryFollowsZkAfterASessionExpiry() throws Exception {
		// Released once Curator reports the connection as LOST, which happens when the session
		// expires.
		final CountDownLatch lost = new CountDownLatch(1);
		ZKClientFactory.getZookeeperClient().addStateListener(new ConnectionStateListener() {
			public void stateChanged(CuratorFramework client, ConnectionState newState) {
				if (newState == ConnectionState.LOST) {
					lost.countDown();
				}
			}
		});
		// the test server caps the session timeout at 4 s: the session expires while it is down
		ZkTestSupport.zk.stop();
		// Waits up to 30 seconds for the expiry before bringing ZooKeeper back.
		assertTrue(lost.await(30, TimeUnit.SECONDS));
		ZkTestSupport.zk.restart();
		// A node created after the new session is seen only if discovery re-attached its watch.
		ZkTestSupport.admin.create().forPath(ZkTestSupport.envNode("e3", "0", 7203));
		waitFor("e3", true);
	}

	private static String nodePath() throws Exception {
		List children = ZkTestSupport.admin.getChildren().forPath(ZkTestSupport.CATALOG + "/cluster");
		// This server's registration must be the only child under the cluster node.
		assertEquals(1, children.size());
		return ZkTestSupport.CATALOG + "/cluster/" + children.get(0);
	}

	private static void waitFor(String name, boolean present) throws Exception {
		// Polls every 100 ms for up to 20 seconds and stops as soon as presence matches. The final
		// assert names the env if it does not.
		for (int i = 0; i < 200 && (EnvConfig.getEnvByName(name) != null) != present; i++) {
			Thread.sleep(100);
		}
		assertEquals(name, present, EnvConfig.getEnvByName(name) != null);
	}
}
