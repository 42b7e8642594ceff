// Stand-in for WebLogic's weblogic.jndi.WLInitialContextFactory (the EJB container cannot be had here):
// an in-JVM JNDI registry keyed by java.naming.provider.url; homes are bound under their JNDI name.
// Like the WebLogic client jar, it names the PortableRemoteObject delegate when none is set.
package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {
  private static final Map SERVERS = new HashMap();

  static {
    if (System.getProperty("javax.rmi.CORBA.PortableRemoteObjectClass") == null) {
      System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "weblogic.iiop.PortableRemoteObjectDelegateImpl");
    }
  }

  public Context getInitialContext(final Hashtable env) {
    final Map names;
    synchronized (SERVERS) {
      String url = String.valueOf(env.get(Context.PROVIDER_URL));
      if (!SERVERS.containsKey(url)) {
        SERVERS.put(url, new HashMap());
      }
      names = (Map) SERVERS.get(url);
    }
    return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
        String op = m.getName();
        String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
        synchronized (names) {
          if (op.equals("lookup")) {
            if (!names.containsKey(name)) {
              throw new NameNotFoundException(name);
            }
            return names.get(name);
          } else if (op.equals("bind") || op.equals("rebind")) {
            // bind behaves like rebind here and replaces an existing entry, whereas standard JNDI
            // bind throws NameAlreadyBoundException for a name already bound.
            names.put(name, args[1]);
            return null;
          } else if (op.equals("unbind")) {
            names.remove(name);
            return null;
          } else if (op.equals("close")) {
            return null;
          } else if (op.equals("getEnvironment")) {
            return env.clone();
          } else if (op.equals("toString")) {
            return "WLContext" + env.get(Context.PROVIDER_URL);
          } else if (op.equals("hashCode")) {
            return new Integer(System.identityHashCode(proxy));
          } else if (op.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
          }
        }
        // Other Context methods, such as list or createSubcontext, throw here, whereas a WebLogic
        // context supports them.
        throw new OperationNotSupportedException(op);
      }
    });
  }
}
