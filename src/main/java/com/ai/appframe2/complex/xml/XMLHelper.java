/*
 * Loads the framework XML once into a singleton that holds a list of services, a list of daos and
 * one Defaults object. getInstance builds a helper, runs load on the main file, and publishes the
 * helper only after loading returns, so a failed load leaves no instance and the next call
 * retries. load reads services and daos from every file but defaults only from the main file. Each
 * include listed there is loaded with main set to false, so its own defaults and includes are
 * ignored. The helpers child, children, properties and clazz map DOM elements onto the cfg beans.
 */
package com.ai.appframe2.complex.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ai.appframe2.complex.xml.cfg.daos.Dao;
import com.ai.appframe2.complex.xml.cfg.defaults.Center;
import com.ai.appframe2.complex.xml.cfg.defaults.Clazz;
import com.ai.appframe2.complex.xml.cfg.defaults.DataSource;
import com.ai.appframe2.complex.xml.cfg.defaults.Defaults;
import com.ai.appframe2.complex.xml.cfg.defaults.Env;
import com.ai.appframe2.complex.xml.cfg.defaults.Include;
import com.ai.appframe2.complex.xml.cfg.defaults.Interceptor;
import com.ai.appframe2.complex.xml.cfg.defaults.Pool;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.complex.xml.cfg.defaults.Proxy;
import com.ai.appframe2.complex.xml.cfg.services.Service;

/**
 * The framework XML: services, daos and defaults. The file is the classpath resource or file named by
 * the system property appframe.xml, else appframe.xml; the services and daos of its include files are merged.
 */
public final class XMLHelper {
  private static transient Log log = LogFactory.getLog(XMLHelper.class);

  public static final String CONFIG_PROPERTY = "appframe.xml";

  private static XMLHelper instance = null;

  private List services = new ArrayList();
  private List daos = new ArrayList();
  private Defaults defaults = new Defaults();

  private XMLHelper() {
  }

  /**
   * Synchronized, so concurrent first calls load the file only once.
   */
  public static synchronized XMLHelper getInstance() throws Exception {
    if (instance == null) {
      XMLHelper helper = new XMLHelper();
      helper.load(System.getProperty(CONFIG_PROPERTY, "appframe.xml"), true);
      instance = helper;
    }
    return instance;
  }

  public Service[] getServices() {
    // Each call returns a fresh array built from the list.
    return (Service[]) services.toArray(new Service[0]);
  }

  public Dao[] getDaos() {
    return (Dao[]) daos.toArray(new Dao[0]);
  }

  public Defaults getDefaults() {
    return defaults;
  }

  private void load(String name, boolean main) throws Exception {
    // The classpath is tried first, through the thread's context class loader, then the file
    // system. A missing file only logs a warning, which leaves the config empty or without that
    // include.
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
    if (in == null && new File(name).isFile()) {
      in = new FileInputStream(name);
    }
    if (in == null) {
      log.warn("framework XML not found: " + name);
      return;
    }
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    finally {
      // The stream is closed once parsing ends, even when parsing fails.
      in.close();
    }
    // Missing sections give empty arrays, because child returns null and children accepts null.
    Element[] list = children(child(root, "services"), "service");
    for (int i = 0; i < list.length; i++) {
      Service service = new Service();
      service.setId(list[i].getAttribute("id"));
      service.setType(list[i].getAttribute("type"));
      Property[] props = properties(list[i]);
      for (int j = 0; j < props.length; j++) {
        service.addProperty(props[j]);
      }
      services.add(service);
    }
    list = children(child(root, "daos"), "dao");
    for (int i = 0; i < list.length; i++) {
      Dao dao = new Dao();
      dao.setId(list[i].getAttribute("id"));
      daos.add(dao);
    }
    Element def = child(root, "defaults");
    // Include files stop here, so their defaults section is skipped, along with any includes it
    // lists.
    if (!main || def == null) {
      return;
    }
    Element e = child(def, "proxy");
    if (e != null) {
      Proxy proxy = new Proxy();
      proxy.setClazz(clazz(child(e, "clazz"), new Clazz()));
      Element[] envs = children(e, "env");
      for (int i = 0; i < envs.length; i++) {
        Env env = new Env();
        env.setName(envs[i].getAttribute("name"));
        // Absent attributes keep Env's defaults rather than being set to the empty string that
        // getAttribute returns.
        if (envs[i].hasAttribute("center")) {
          env.setCenter(envs[i].getAttribute("center"));
        }
        if (envs[i].hasAttribute("group")) {
          env.setGroup(envs[i].getAttribute("group"));
        }
        if (envs[i].hasAttribute("bigdistrict")) {
          env.setBigdistrict(envs[i].getAttribute("bigdistrict"));
        }
        Property[] props = properties(envs[i]);
        for (int j = 0; j < props.length; j++) {
          env.addProperty(props[j]);
        }
        proxy.addEnv(env);
      }
      defaults.setProxy(proxy);
    }
    e = child(def, "datasource");
    if (e != null) {
      DataSource ds = new DataSource();
      Element[] pools = children(e, "pool");
      for (int i = 0; i < pools.length; i++) {
        // The Pool is filled through clazz like any Clazz. The cast holds because the element is
        // never null here, so the same Pool comes back.
        Pool pool = (Pool) clazz(pools[i], new Pool());
        pool.setPrimary(pools[i].getAttribute("primary"));
        ds.addPool(pool);
      }
      defaults.setDatasource(ds);
    }
    e = child(def, "center");
    if (e != null) {
      Center center = new Center();
      center.setClazz(clazz(child(e, "clazz"), new Clazz()));
      defaults.setCenter(center);
    }
    e = child(def, "interceptor");
    if (e != null) {
      Interceptor interceptor = new Interceptor();
      Element[] clazzs = children(e, "clazz");
      for (int i = 0; i < clazzs.length; i++) {
        interceptor.addClazz(clazz(clazzs[i], new Clazz()));
      }
      defaults.setInterceptor(interceptor);
    }
    Element[] includes = children(def, "include");
    for (int i = 0; i < includes.length; i++) {
      Include include = new Include();
      include.setFile(includes[i].getAttribute("file"));
      defaults.addInclude(include);
      // Included services and daos are appended after the main file's, in include order.
      load(include.getFile(), false);
    }
  }

  private static Clazz clazz(Element e, Clazz clazz) {
    // A missing element gives null; for example, a proxy without a clazz child gets a null clazz.
    if (e == null) {
      return null;
    }
    clazz.setName(e.getAttribute("name"));
    Property[] props = properties(e);
    for (int i = 0; i < props.length; i++) {
      clazz.addProperty(props[i]);
    }
    return clazz;
  }

  private static Property[] properties(Element e) {
    Element[] list = children(e, "property");
    Property[] props = new Property[list.length];
    for (int i = 0; i < list.length; i++) {
      props[i] = new Property();
      props[i].setName(list[i].getAttribute("name"));
      // Each property element gives one Property, in document order.
      props[i].setValue(list[i].getAttribute("value"));
    }
    return props;
  }

  private static Element child(Element e, String tag) {
    Element[] list = children(e, tag);
    // Returns the first matching direct child, or null.
    return list.length == 0 ? null : list[0];
  }

  /**
   * Keeps only direct element children whose tag matches exactly, including case, in document
   * order. Text and comment nodes are skipped.
   */
  private static Element[] children(Element e, String tag) {
    List list = new ArrayList();
    if (e != null) {
      NodeList nodes = e.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
          list.add(node);
        }
      }
    }
    return (Element[]) list.toArray(new Element[0]);
  }
}
