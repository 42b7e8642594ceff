/*
 * Builds one Apache Commons DBCP pool for each pool entry of the framework XML data source config,
 * keyed by pool name, and records which pool is marked primary; construction fails unless exactly
 * one is. Callers ask by name for a DataSource, a Connection or the map of JDBC URLs, and an
 * unknown name gets an exception. start only logs the pool names, and reload and fetchReloadResult
 * always throw, so the pool set stays fixed for the life of the object.
 */
package com.ai.appframe2.complex.datasource.impl;

import com.ai.appframe2.complex.datasource.interfaces.IDataSource;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.defaults.Pool;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The JDBC data sources: one DBCP pool per &lt;datasource&gt;&lt;pool&gt; of the framework XML, made from the pool's
 * properties (driverClassName, url, username, password, maxActive, ...).
 */
public class LocalMutilDataSourceImpl implements IDataSource {
  private static transient Log log = LogFactory.getLog(LocalMutilDataSourceImpl.class);

  /**
   * Name of the single pool whose primary attribute is "true" in any case; set once in the
   * constructor.
   */
  private String primaryDataSource = null;
  /**
   * Pool name -> DataSource; a repeated pool name replaces the earlier pool.
   */
  private HashMap pools = new HashMap();

  public LocalMutilDataSourceImpl() throws Exception {
    Pool[] pool = XMLHelper.getInstance().getDefaults().getDatasource().getPools();
    for (int i = 0; i < pool.length; i++) {
      if ("true".equalsIgnoreCase(pool[i].getPrimary())) {
        // A second primary pool aborts construction, so at most one name is ever recorded.
        if (primaryDataSource != null) {
          throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.datasource.impl.multiple_dspool"));
        }
        primaryDataSource = pool[i].getName();
      }
      // Each property name/value is copied into Properties for BasicDataSourceFactory; a null name
      // or value makes Properties.setProperty throw NullPointerException.
      Properties p = new Properties();
      Property[] ps = pool[i].getProperties();
      for (int j = 0; j < ps.length; j++) {
        p.setProperty(ps[j].getName(), ps[j].getValue());
      }
      pools.put(pool[i].getName(), BasicDataSourceFactory.createDataSource(p));
    }
    // No primary pool at all is also fatal, so getPrimaryDataSource never returns null on a built
    // object.
    if (primaryDataSource == null) {
      throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.datasource.impl.multiple_dspool"));
    }
  }

  public void start() throws Exception {
    if (log.isInfoEnabled()) {
      log.info("datasource start: " + pools.keySet());
    }
  }

  public Connection getConnectionFromDataSource(String ds) throws Exception {
    return getDataSource(ds).getConnection();
  }

  public String getPrimaryDataSource() throws Exception {
    return primaryDataSource;
  }

  public DataSource getDataSource(String ds) throws Exception {
    DataSource rtn = (DataSource) pools.get(ds);
    // Unknown or null names fail here instead of returning null, so getConnectionFromDataSource
    // never dereferences a missing pool.
    if (rtn == null) {
      throw new Exception("get datasource of " + ds + " error.");
    }
    return rtn;
  }

  public HashMap getURLMap() throws Exception {
    HashMap rtn = new HashMap();
    for (Iterator iter = pools.keySet().iterator(); iter.hasNext(); ) {
      String name = (String) iter.next();
      // The cast holds because BasicDataSourceFactory.createDataSource builds BasicDataSource
      // instances.
      rtn.put(name, ((BasicDataSource) pools.get(name)).getUrl());
    }
    return rtn;
  }

  public void reload(Integer seconds) throws Exception {
    throw new Exception("reload() method is unsupported");
  }

  public boolean fetchReloadResult() throws Exception {
    throw new Exception("fetchReloadResult() method is unsupported");
  }
}
