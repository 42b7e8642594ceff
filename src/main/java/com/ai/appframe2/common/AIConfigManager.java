/*
 * Reads the AIConfig XML file once, on first lookup, into a map from kind name to a map of item
 * names and trimmed values, and answers lookups from that map. Both public lookups go through the
 * synchronized getKinds, so the first caller loads the file and every later caller shares the
 * result; nothing reloads it.
 */
package com.ai.appframe2.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The AIConfig items: <AIConfig><ConfigKind name=".."><ConfigItem name=".." value=".."/></ConfigKind></AIConfig>.
 * The file is the classpath resource or file named by the system property appframe.aiconfig, else AIConfig.xml.
 */
public final class AIConfigManager {
  private static transient Log log = LogFactory.getLog(AIConfigManager.class);

  public static final String CONFIG_PROPERTY = "appframe.aiconfig";

  /**
   * Stays null until the first lookup and is never replaced afterwards, even when the file was
   * missing and the map is empty.
   */
  private static HashMap KINDS = null;

  private AIConfigManager() {
  }

  /**
   * the trimmed value of the item, or null when there is none
   */
  public static String getConfigItem(String name) throws Exception {
    // Kinds are searched in file order, so when two kinds hold the same item name the first kind
    // wins.
    for (Iterator iter = getKinds().values().iterator(); iter.hasNext(); ) {
      HashMap items = (HashMap) iter.next();
      if (items.containsKey(name)) {
        return (String) items.get(name);
      }
    }
    return null;
  }

  /**
   * a new map of the items of the kind, empty for an unknown kind
   */
  public static HashMap getConfigItemsByKind(String kind) throws Exception {
    HashMap items = (HashMap) getKinds().get(kind);
    // A copy, so callers can change the result without touching the cached items.
    return items == null ? new HashMap() : new HashMap(items);
  }

  private static synchronized HashMap getKinds() throws Exception {
    if (KINDS == null) {
      KINDS = load(System.getProperty(CONFIG_PROPERTY, "AIConfig.xml"));
    }
    return KINDS;
  }

  private static HashMap load(String name) throws Exception {
    HashMap kinds = new LinkedHashMap();
    // The classpath is tried first; the name is read as a file path only when no resource matches.
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
    if (in == null && new File(name).isFile()) {
      in = new FileInputStream(name);
    }
    if (in == null) {
      log.warn("AIConfig file not found: " + name);
      return kinds;
    }
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      NodeList kindList = root.getElementsByTagName("ConfigKind");
      for (int i = 0; i < kindList.getLength(); i++) {
        Element kind = (Element) kindList.item(i);
        // ConfigKind elements with the same name merge into one map, and a later item with a
        // repeated name overwrites the earlier value.
        HashMap items = (HashMap) kinds.get(kind.getAttribute("name"));
        if (items == null) {
          items = new HashMap();
          kinds.put(kind.getAttribute("name"), items);
        }
        NodeList itemList = kind.getElementsByTagName("ConfigItem");
        for (int j = 0; j < itemList.getLength(); j++) {
          Element item = (Element) itemList.item(j);
          items.put(item.getAttribute("name"), item.getAttribute("value").trim());
        }
      }
    }
    finally {
      in.close();
    }
    return kinds;
  }
}
