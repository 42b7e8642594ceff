/*
 * Reads BO type definitions from XML resources on the context class loader and keeps each parsed
 * type in a map keyed by full name. getInstance checks the map, parses the file on a miss and
 * stores the result. load turns the root element into an ObjectTypeImpl and each attr element into
 * a PropertyImpl. The method is synchronized, so concurrent first requests for a name parse its
 * file only once.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ObjectTypeFactory;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads each BO type once from the classpath file bo/&lt;full name&gt;.bo.xml:
 * <pre>
 * &lt;bo name="a.b.Staff" mapingEnty="staff" mapingEntyType="table" datafilter="STATE = 'U'"&gt;
 *   &lt;attr name="STAFF_ID" column="STAFF_ID" javaType="Long" key="true"/&gt;
 *   &lt;attr name="ORG_ID" javaType="Long" relationBo="a.b.Org" relationCondition="ORG_ID = Org.ORG_ID" displayCols="ORG_NAME;ORG_NAME"/&gt;
 * &lt;/bo&gt;
 * </pre>
 * column defaults to the name; type "VIRTUAL" marks an attribute that is not stored.
 */
public class ObjectTypeFactoryImpl implements ObjectTypeFactory {
  private static transient Log log = LogFactory.getLog(ObjectTypeFactoryImpl.class);

  private HashMap cache = new HashMap();

  public synchronized ObjectType getInstance(String fullName) throws Exception {
    ObjectType rtn = (ObjectType) cache.get(fullName);
    if (rtn == null) {
      InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("bo/" + fullName + ".bo.xml");
      if (in == null) {
        log.warn("no BO file for " + fullName);
        // A missing file is not cached, so each later call looks for it again and again returns
        // null.
        return null;
      }
      try {
        rtn = load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
      } finally {
        in.close();
      }
      // Reached only after a successful parse; a parse error propagates and leaves nothing cached.
      cache.put(fullName, rtn);
    }
    return rtn;
  }

  private static ObjectType load(Element bo) {
    ObjectTypeImpl type = new ObjectTypeImpl(bo.getAttribute("name"), bo.getAttribute("mapingEnty"),
        bo.getAttribute("mapingEntyType"), bo.getAttribute("datafilter"));
    NodeList attrs = bo.getElementsByTagName("attr");
    for (int i = 0; i < attrs.getLength(); i++) {
      Element e = (Element) attrs.item(i);
      String name = e.getAttribute("name");
      String relationBo = e.getAttribute("relationBo");
      // DOM gives an empty string for an absent attribute. An empty relationBo becomes null, an
      // absent type stays empty, and an absent displayCols splits to an empty array. Items are
      // split on commas, each keeping its semicolon, as in ORG_NAME;ORG_NAME.
      type.addProperty(new PropertyImpl(name, StringUtils.defaultIfEmpty(e.getAttribute("column"), name),
          e.getAttribute("type"), e.getAttribute("javaType"), relationBo.length() == 0 ? null : relationBo,
          e.getAttribute("relationCondition"), StringUtils.split(e.getAttribute("displayCols"), ',')),
          "true".equalsIgnoreCase(e.getAttribute("key")));
    }
    return type;
  }
}
