/*
 * Tests self-LBS in LIMITEDROBIN mode, where two envs are chosen, against a real ZooKeeper holding
 * five registered envs. The tests run in name order and each relies on the chosen envs that the
 * one before left. a_ checks how nodes are parsed into envs, that deleting envs keeps one chosen
 * env and brings in a replacement, and that round robin reaches every chosen env. b_ runs the
 * EnvCheck heartbeat by hand against a marked-dead URL. c_ checks that a call is retried on
 * another env, the retry count when all are down, and that an application exception is passed
 * back. d_ checks the proxy's interface. Helpers find node paths, env URLs and env names.
 */
package com.ai.appframe2.complex.service.impl.client.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.service.impl.client.EnvCache;
import com.ai.appframe2.complex.service.impl.client.EnvCheck;
import com.ai.appframe2.complex.service.impl.client.EnvConfig;
import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEcho2SV;
import com.ai.appframe2.complex.service.impl.client.register.sample.interfaces.IEchoSV;
import com.ai.appframe2.complex.service.impl.xml.Cluster;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.service.ServiceFactory;

import java.lang.reflect.Field;
import java.rmi.ConnectException;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Self-LBS in LIMITEDROBIN mode (LBS_SELF_LIMITED_NUM=2) against a real ZooKeeper: env discovery,
 * the env heartbeat and the retry of a call on another env. The methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SelfLbsRobinTest {

	@BeforeClass
	public static void setUp() throws Exception {
		ZkTestSupport.start(EnvConfig.LBS_SELF_ALGORITHM_LIMITEDROBIN, "");
		// Registers e1 to e5 on ports 7101 to 7105 with center i % 2, so e1 is center 1, e2 center
		// 0, and so on.
		for (int i = 1; i <= 5; i++) {
			ZkTestSupport.bindServer(7100 + i);
			ZkTestSupport.admin.create().creatingParentsIfNeeded().forPath(ZkTestSupport.envNode("e" + i, String.valueOf(i % 2), 7100 + i));
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ZkTestSupport.stop();
	}

	@Test
	public void a_discoveryKeepsTheHashChosenEnvs() throws Exception {
		EnvConfig config = EnvConfig.getInstance();
		Cluster[] clusters = config.getClustersFromZk();
		assertEquals(1, clusters.length);
		assertEquals("cluster", clusters[0].getName());
		// All five envs are discovered in the single cluster, though only two are chosen later.
		assertEquals(5, clusters[0].getEnvs().length);
		Env e1 = find(clusters[0].getEnvs(), "e1");
		// Center 1 follows from 1 % 2. Group g1 and big district bd1 come from how envNode builds
		// the node.
		assertEquals("1", e1.getCenter());
		assertEquals("g1", e1.getGroup());
		assertEquals("bd1", e1.getBigdistrict());
		Property[] p = e1.getProperties();
		// The provider URL must be the second property; the test depends on this order.
		assertEquals("java.naming.provider.url", p[1].getName());
		assertEquals("t3://127.0.0.1:7101", p[1].getValue());

		Env[] chosen = EnvConfig.getEnvS();
		// Only two envs are kept, matching the limit of 2.
		assertEquals(2, chosen.length);
		Set others = names(clusters[0].getEnvs());
		// Leaves the three env names that were not chosen.
		others.removeAll(names(chosen));
		String kept = chosen[0].getName();
		String gone = chosen[1].getName();
		String[] other = (String[]) others.toArray(new String[0]);
		// an env that was not chosen goes, then a chosen one: the other chosen env stays, one of the rest comes in
		ZkTestSupport.admin.delete().forPath(pathOf(other[0]));
		// The chosen env is deleted after the unchosen one, so the replacement can only come from
		// other[1] or other[2].
		ZkTestSupport.admin.delete().forPath(pathOf(gone));
		// Waits up to 10 seconds for discovery to drop the deleted env.
		for (int i = 0; i < 100 && EnvConfig.getEnvByName(gone) != null; i++) {
			Thread.sleep(100);
		}
		Set now = names(EnvConfig.getEnvS());
		assertEquals(2, now.size());
		assertTrue(now.contains(kept));
		assertTrue(now.contains(other[1]) || now.contains(other[2]));

		// the round robin comes round to every env (its counter restarts at 0, so the first env comes twice)
		Set picked = new HashSet();
		for (int i = 0; i < 3; i++) {
			picked.add(EnvConfig.appLbsRoundRobinEnv().getName());
		}
		// Three round-robin picks over two envs must cover both of them.
		assertEquals(names(EnvConfig.getEnvS()), picked);
		// Runs EnvConfig's main; the test only needs it to complete without throwing.
		EnvConfig.main(new String[0]);
	}

	@Test
	public void b_heartbeatDropsADeadEnvAndRestoresIt() throws Exception {
		// Reads the private static heartbeat so the test can run it by hand instead of waiting for
		// its schedule.
		Field f = EnvCache.class.getDeclaredField("ENV_CHECK");
		f.setAccessible(true);
		EnvCheck check = (EnvCheck) f.get(null);
		assertNotNull("EnvCheck is created in LIMITEDROBIN mode", check);
		Env[] envs = EnvConfig.getEnvS();
		assertEquals(2, envs.length);
		String dead = envs[0].getName();
		// DEAD holds provider URLs, so this marks envs[0] as unreachable.
		ZkTestSupport.DEAD.add(urlOf(envs[0]));
		check.run();
		assertEquals(names(new Env[] { envs[1] }), names(EnvConfig.getEnvS()));
		// A second run while the env is still dead leaves only one env chosen.
		check.run();
		assertEquals(1, EnvConfig.getEnvS().length);
		ZkTestSupport.DEAD.clear();
		check.run();
		assertEquals(names(envs), names(EnvConfig.getEnvS()));
		// The restored env comes back after the survivor, at index 1.
		assertEquals(dead, EnvConfig.getEnvS()[1].getName());
	}

	@Test
	public void c_callIsRetriedOnAnotherEnv() throws Exception {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(IEchoSV.class);
		// The answer's first token is the URL of the server that answered, followed by the echoed
		// text.
		String server = sv.echo("hi").split(" ")[0];
		ZkTestSupport.DEAD.add(server);
		try {
			String answer = sv.echo("hi");
			// The retry must answer from a different server than the one marked dead.
			assertTrue(answer, answer.endsWith(" hi") && !answer.startsWith(server));

			ZkTestSupport.DEAD.add(answer.split(" ")[0]);
			// The counter is reset so only the calls made while both chosen envs are dead are
			// counted.
			ZkTestSupport.DEAD_CALLS.set(0);
			try {
				sv.echo("hi");
				fail("all envs are down");
			} catch (ConnectException ex) {
				// Four failed attempts: the first call and three retries, ending in
				// ConnectException.
				assertEquals("the call and 3 retries", 4, ZkTestSupport.DEAD_CALLS.get());
			}
		} finally {
			ZkTestSupport.DEAD.clear();
		}
		// Once DEAD is cleared, calls succeed again.
		assertTrue(sv.echo("again").endsWith(" again"));
		try {
			sv.echo("boom");
			fail();
		} catch (Exception ex) {
			// The sample service's exception arrives as a plain Exception with its message
			// unchanged, not wrapped.
			assertEquals(Exception.class, ex.getClass());
			assertEquals("boom", ex.getMessage());
		}
	}

	@Test
	public void d_proxyHasTheInterfaceAskedFor() throws Exception {
		IEcho2SV sv = (IEcho2SV) ServiceFactory.getService(IEcho2SV.class);
		// The cast succeeds, so the proxy implements the interface that was asked for.
		assertTrue(sv.echo("hi").endsWith(" hi"));
	}

	private static String pathOf(String name) throws Exception {
		// Node names start with the env name and a question mark. The mark keeps e1 from matching
		// a node named e10.
		String prefix = name + "?";
		Object[] children = ZkTestSupport.admin.getChildren().forPath(ZkTestSupport.CATALOG + "/cluster").toArray();
		for (int i = 0; i < children.length; i++) {
			if (((String) children[i]).startsWith(prefix)) {
				return ZkTestSupport.CATALOG + "/cluster/" + children[i];
			}
		}
		// Thrown when no child node belongs to the env.
		throw new Exception("no node " + name);
	}

	static String urlOf(Env env) {
		Property[] p = env.getProperties();
		for (int i = 0; i < p.length; i++) {
			if ("java.naming.provider.url".equals(p[i].getName())) {
				return p[i].getValue();
			}
		}
		// Returns null when the env has no provider URL.
		return null;
	}

	static Env find(Env[] envs, String name) {
		for (int i = 0; i < envs.length; i++) {
			if (envs[i].getName().equals(name)) {
				return envs[i];
			}
		}
		// The AssertionError fails the test and names the env that was not found.
		throw new AssertionError("no env " + name);
	}

	static Set names(Env[] envs) {
		Set rtn = new HashSet();
		// A null array gives an empty set.
		for (int i = 0; envs != null && i < envs.length; i++) {
			rtn.add(envs[i].getName());
		}
		return rtn;
	}
}
