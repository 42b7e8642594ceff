package com.ai.appframe2.complex.datasource;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.complex.datasource.impl.LocalMutilDataSourceImpl;
import com.ai.appframe2.complex.datasource.interfaces.IDataSource;

import org.apache.commons.lang.StringUtils;

/**
 * The configured data source, made once: the class named by the AIConfig item DATASOURCE_CLASS
 * (e.g. com.ai.appframe2.mongodb.datasource.impl.MongoDBDataSourceImpl), else the DBCP pools of LocalMutilDataSourceImpl.
 */
public final class DataSourceFactory {
  private static IDataSource DATASOURCE = null;

  private DataSourceFactory() {
  }

  public static synchronized IDataSource getDataSource() throws Exception {
    if (DATASOURCE == null) {
      String clazz = AIConfigManager.getConfigItem("DATASOURCE_CLASS");
      IDataSource ds = StringUtils.isBlank(clazz) ? new LocalMutilDataSourceImpl() : (IDataSource) Class.forName(clazz).newInstance();
      ds.start();
      DATASOURCE = ds;
    }
    return DATASOURCE;
  }
}
