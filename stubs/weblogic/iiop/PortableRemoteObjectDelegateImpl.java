// Stand-in for WebLogic's PortableRemoteObject delegate (no ORB here): javax.rmi.PortableRemoteObject.narrow
// hands the in-JVM object back when it already is of the wanted type. Selected by the system property
// javax.rmi.CORBA.PortableRemoteObjectClass (set by the WLInitialContextFactory stand-in when unset).
package weblogic.iiop;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

public class PortableRemoteObjectDelegateImpl implements PortableRemoteObjectDelegate {
  public Object narrow(Object obj, Class type) {
    if (obj == null || type.isInstance(obj)) {
      return obj;
    }
    throw new ClassCastException(obj.getClass().getName() + " is not a " + type.getName());
  }

  public void exportObject(Remote obj) {
  }

  public Remote toStub(Remote obj) {
    return obj;
  }

  public void unexportObject(Remote obj) {
  }

  public void connect(Remote target, Remote source) {
  }
}
