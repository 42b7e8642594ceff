/*
 * Builds one MongoDB client and DB handle for each configured pool when constructed, and keeps
 * them in static maps keyed by pool name. The constructor requires exactly one pool flagged
 * primary, and throws if there are none or several. getConnectionFromDataSource looks a pool name
 * up in DB_MAP and wraps the DB handle in a MongoDBConnection. For a limited time it can also log
 * a stack trace for pool names listed in a system property. The JDBC-only operations of
 * IDataSource throw instead of returning.
 */
package com.ai.appframe2.mongodb.datasource.impl;

import com.ai.appframe2.complex.datasource.interfaces.IDataSource;
import com.ai.appframe2.complex.xml.XMLHelper;
import com.ai.appframe2.complex.xml.cfg.defaults.Pool;
import com.ai.appframe2.complex.xml.cfg.defaults.Property;
import com.ai.appframe2.mongodb.connection.MongoDBConnection;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MongoDBDataSourceImpl implements IDataSource {

	private static transient Log LOG = LogFactory.getLog(MongoDBDataSourceImpl.class);
	private interface MongoConnectConstants {
		
		public static final String CLUSTER_LIST = "clusterList";
		public static final String DB_NAME = "dbname";
		public static final String CONN_PER_DB = "connperdb";
	}
	
	private static Map PRINT_STACK_DS_MAP = null;
	private static long PRINT_ENDTIME = System.currentTimeMillis();
	static {
        // Reads the stack-print settings once per class load. For example, durationSeconds=60 sets
        // the end time to the current time plus 60000 ms. A blank or non-digit value such as "-5"
        // or "1.5" falls back to 300 seconds.
        String printStackDs []=null;
        String dsList = System.getProperty("appframe.printStack.dsList");
        if (!StringUtils.isBlank(dsList)) {
        	printStackDs=StringUtils.split(dsList.trim(), ",");
        }
        String durationSeconds = System.getProperty("appframe.printStack.durationSeconds");
        long tmpDurationSeconds = 300L;
        if (!StringUtils.isBlank(durationSeconds) && StringUtils.isNumeric(durationSeconds)) {
        	tmpDurationSeconds = Long.parseLong(durationSeconds);
        }
        PRINT_ENDTIME=System.currentTimeMillis()+tmpDurationSeconds*1000;
        // The map is created only for a non-empty list, so a null map turns the stack-print check
        // off entirely.
        if (printStackDs != null && printStackDs.length > 0) {
            PRINT_STACK_DS_MAP = new HashMap();
            for (int i = 0; i < printStackDs.length; i++) {
                if (!StringUtils.isBlank(printStackDs[i])) {
                    // Names are trimmed so that "a, b" matches pool "b"; only the keys are
                    // consulted later.
                    PRINT_STACK_DS_MAP.put(printStackDs[i].trim(), printStackDs[i].trim());
                }
            }
            LOG.error("use appframe.printStack.dsList=" + StringUtils.join(printStackDs, ",")
            		+",endTime="+new Date(PRINT_ENDTIME));
        }
	}
	//多数据源环境下缺省的primary
	private String primaryDataSource = null;
	//mongdb datasource ,ds name和连接map
	private final static HashMap<String, MongoClient> MONGO_CLIENT_MAP = new HashMap<String, MongoClient>();
    private final static HashMap<String, DB> DB_MAP = new HashMap<String, DB>();

	public MongoDBDataSourceImpl() throws Exception {
	
		// Pools come from the defaults XML; the primary must be chosen before any client is
		// created.
		Pool[] pool = XMLHelper.getInstance().getDefaults().getDatasource().getPools();

		Pool primary = null;
		for (int i = 0; i < pool.length; i++) {
			if (!StringUtils.isBlank(pool[i].getPrimary())&&pool[i].getPrimary().equalsIgnoreCase("true")) {
				// The flag matches "true" in any letter case; a second match ends construction
				// with an exception.
				if (primary != null) {
					// 如果存在两个primary 抛异常
					String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.complex.datasource.impl.multiple_dspool");
					throw new Exception(msg);
				}
				primary = pool[i];
			}
		}
		if (primary == null) {
			// 如果不存在primary 抛异常
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.complex.datasource.impl.multiple_dspool");
			throw new Exception(msg);
		}
		primaryDataSource = primary.getName();

		//初始化所有连接池
		for (Pool p : pool) {
			//创建连接池
			initDBClientFromPool(p);
		}
		
	}
	
	/**
	 * Creates one MongoClient per pool with fixed options: a 10 s connect timeout, reads that
	 * prefer secondaries, socket timeout 0 (no read timeout in the driver), and acknowledged
	 * writes. Property names are matched case-insensitively; unknown ones are logged and ignored.
	 */
	private void initDBClientFromPool(Pool pool) throws UnknownHostException {
		
		Property[] ps = pool.getProperties();
		MongoClientOptions.Builder builder = new MongoClientOptions.Builder();
		//设置连接参数
		builder.connectTimeout(10000);
		builder.readPreference(ReadPreference.secondaryPreferred()); //设置读写分离，读写分离
		builder.socketTimeout(0);

		builder.writeConcern(WriteConcern.ACKNOWLEDGED);
		
		List<ServerAddress> addressList = null;
		String dbName = "";
		
		//解析pool中property参数
		for (Property p : ps) {
			String propName = p.getName();
			if (StringUtils.equalsIgnoreCase(MongoConnectConstants.CLUSTER_LIST, propName)) {
				addressList = getClusterList(StringUtils.trim(p.getValue()));
			} else if (StringUtils.equalsIgnoreCase(MongoConnectConstants.DB_NAME, propName)) {
				dbName = StringUtils.trim(p.getValue());
			} else if (StringUtils.equalsIgnoreCase(MongoConnectConstants.CONN_PER_DB, propName)) {
				// A non-numeric connperdb value throws NumberFormatException and aborts the
				// constructor.
				builder.connectionsPerHost(Integer.parseInt(StringUtils.trim(p.getValue())));
			} else {
				LOG.error("unknown property[name=" + p.getName() + "]");
			}
		}
		MongoClientOptions options = builder.build();
		
		MongoClient client = new MongoClient(addressList, options);
		// Both maps are static and keyed by pool name, so a later instance replaces entries that
		// share a name.
		MONGO_CLIENT_MAP.put(pool.getName(), client);
		
		DB db = client.getDB(dbName);
		DB_MAP.put(pool.getName(), db);
	}		
	
	/**
	 * Parses "host:port" pairs separated by commas; "h1:27017,h2:27018" gives two addresses. Empty
	 * tokens are dropped by split, but a token with no port throws ArrayIndexOutOfBoundsException.
	 */
	private List<ServerAddress> getClusterList(String s) throws UnknownHostException {

		String[] servers = StringUtils.split(s, ",");
						
		List<ServerAddress> addressList = new ArrayList<ServerAddress>();
		String ip = null;
		int port = 0;
		
		for(String server : servers) {
			String [] strs = server.split(":");
			ip = strs[0];
			port = Integer.parseInt(strs[1]);											
			addressList.add(new ServerAddress(ip, port));
		}
		
		return addressList;
	}
	

	/**
	 * Clients already exist after construction, so start and stop only log.
	 */
	public void start() throws Exception {
		if (LOG.isInfoEnabled()) {
			LOG.info("MongoDb datasource start.");
		}
	}

	public void stop() throws Exception {
		if (LOG.isInfoEnabled()) {
			LOG.info(AppframeLocaleFactory.getResource("com.ai.appframe2.complex.datasource.impl.ds_start_warn"));
		}
	}
	
	public Connection getConnectionFromDataSource(String ds) throws Exception {
		if (PRINT_STACK_DS_MAP != null) {
			// Logs only while the current time is at or before the end time computed at class
			// load.
			if (PRINT_STACK_DS_MAP.containsKey(ds) && System.currentTimeMillis() <= PRINT_ENDTIME) {
				LOG.error("DataSoutcePrintStack", new Exception("DataSoutcePrintStack=" + ds));
			}
		}
		DB rtn = DB_MAP.get(ds);
		
		if (rtn == null) {
			// Unknown pool names fail here rather than returning null.
			throw new Exception("get datasource of "+ ds + " error.");
		}
		
		// Each call yields a new wrapper around the same shared DB handle for that pool.
		return new MongoDBConnection(rtn);
	}
	
	/**
	 * Holds the name of the pool flagged primary, as fixed in the constructor.
	 */
	public String getPrimaryDataSource() throws Exception {
		return primaryDataSource;		
	}	

	public DataSource getDataSource(String ds) throws Exception {
		throw new Exception("getDataSource() method unsupported in MongoDB context");

	}

	public HashMap getURLMap() throws Exception {
		throw new Exception("getURLMap() method unsupported in MongoDB context");
	}

	public void reload(Integer seconds) throws Exception {
		throw new Exception("reload() method is currently unsupported in MongoDB context");
	}

	public boolean fetchReloadResult() throws Exception {
		throw new Exception("fetchReloadResult() method is currently unsupported in MongoDB context");
	}
	
}
