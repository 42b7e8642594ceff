/*
 * Plays the application servers for the client tests. Each env gets its own JNDI provider url.
 * deploy binds a home proxy whose create returns a bean proxy. The bean first checks DEAD, then
 * calls the interceptor-wrapped implementation through the service interface. Because DEAD is read
 * on every call, a test can take a server down or bring it back after deploying, with no
 * rebinding.
 */
package com.ai.appframe2.complex.service.impl.sample;

import com.ai.appframe2.complex.self.service.check.impl.CheckSVImpl;
import com.ai.appframe2.complex.self.service.check.interfaces.ICheckSV;
import com.ai.appframe2.complex.service.impl.sample.impl.OrderSVImpl;
import com.ai.appframe2.complex.service.impl.sample.interfaces.IOrderSV;
import com.ai.appframe2.complex.service.proxy.InterceptorInvocationHandler;
import com.ai.appframe2.complex.util.MiscHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * The application side in the EJB stand-in: deploys the sample service and the heartbeat service on
 * t3://127.0.0.1:7001/<env>; a server listed in DEAD answers every call with java.rmi.ConnectException.
 */
public class SampleServer {
  /**
   * Holds env names, not urls; each call on a bean checks it, so changes apply at once to beans
   * that are already deployed.
   */
  public static final Set DEAD = Collections.synchronizedSet(new HashSet());

  public static String url(String env) {
    return "t3://127.0.0.1:7001/" + env;
  }

  /** Deploys IOrderSV (answering the given text) and ICheckSV on each env's server. */
  public static void deploy(String[] envs, String answerSuffix) throws Exception {
    for (int i = 0; i < envs.length; i++) {
      // The order service answers env plus suffix: env "e1" with suffix "-x" makes where() return
      // "e1-x".
      deploy(envs[i], IOrderSV.class, new OrderSVImpl(envs[i] + answerSuffix));
      deploy(envs[i], ICheckSV.class, new CheckSVImpl());
    }
  }

  private static void deploy(final String env, final Class iface, Object impl) throws Exception {
    // Calls pass through the interceptor chain around the implementation before they reach it.
    final Object target = InterceptorInvocationHandler.wrap(impl);
    Class home = MiscHelper.getHomeClassNameByInterClassName(iface);
    // The remote type is taken from the return type of the home's no-argument create, so every
    // home interface must declare one.
    Class remote = home.getMethod("create").getReturnType();
    final Object bean = Proxy.newProxyInstance(remote.getClassLoader(), new Class[] { remote }, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        if (DEAD.contains(env)) {
          throw new ConnectException("server " + env + " is down");
        }
        try {
          // The method is looked up on iface by name and parameter types, so each method of the
          // remote interface needs a matching method on the service interface.
          return iface.getMethod(m.getName(), m.getParameterTypes()).invoke(target, args);
        } catch (InvocationTargetException ex) {
          // Rethrows the service's own exception, not the reflection wrapper, so callers see what
          // the implementation threw.
          throw ex.getTargetException();
        }
      }
    });
    Object h = Proxy.newProxyInstance(home.getClassLoader(), new Class[] { home }, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) {
        // Every create call returns the same bean; any other home method returns null.
        return m.getName().equals("create") ? bean : null;
      }
    });
    Hashtable p = new Hashtable();
    p.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
    p.put(Context.PROVIDER_URL, url(env));
    // rebind replaces an earlier binding of the same name, so deploying an env again keeps only
    // the newest bean.
    new InitialContext(p).rebind(MiscHelper.getJndiNameByInterClassName(iface), h);
  }
}
