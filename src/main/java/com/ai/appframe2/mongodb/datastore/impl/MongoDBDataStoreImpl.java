/*
 * Implements the framework's DataStore contract on top of MongoDB. Reads go through
 * MongoDBDataStoreHelper: it builds an Oracle-dialect SQL string with bound values in a SqlHolder,
 * parses that into a Mongo select object and runs it as a DBCursor. The cursor is then either
 * wrapped in a MongoDBResultSet or copied into data containers. Writes use the JDBC Connection
 * instead: a single save records history, switches to the split table name and inserts only new
 * containers through a PreparedStatement, while array saves go to BatchSaveHelper.
 */
package com.ai.appframe2.mongodb.datastore.impl;

import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.bo.ObjectTypeSingleValue;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;
import com.ai.appframe2.complex.tab.split.SplitTableFactory;
import com.ai.appframe2.complex.tab.store.BatchSaveHelper;
import com.ai.appframe2.complex.tab.store.HisRecordHelper;
import com.ai.appframe2.mongodb.adapter.MongoDBAdapter;
import com.ai.appframe2.mongodb.resultset.MongoDBResultSet;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.mongodb.DBCursor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MongoDB数据存储实现
 * 
 *
 */
@SuppressWarnings("rawtypes")
public class MongoDBDataStoreImpl implements DataStore {
	/**
	 * Shared by save, which logs unsupported deletes and updates, errors and slow-save warnings,
	 * and by insert, which writes debug traces of bound values, SQL and timing.
	 */
	private static transient Log LOG = LogFactory.getLog(MongoDBDataStoreImpl.class);

	/**
	 * 查询主对象属性，并将第一条结果填充到dc里面
	 * 
	 * @param aConn
	 * @param dc
	 * @param attrList
	 * @param aCondition
	 * @param aParameterList
	 * @param aFkFlag
	 * @param aDistinctFlag
	 * @throws Exception
	 */
	@Override
	public void retrieve(Connection aConn, DataContainerInterface dc, String[] attrList,
			String aCondition, Map aParameterList, boolean aFkFlag, boolean aDistinctFlag,
			String[] aExtenBOArray) throws Exception {
		
		ObjectType type = dc.getObjectType();
		// Normalized once here so the column names built below match the attributes queried; the
		// overload called next normalizes the list again.
		attrList = MongoDBDataStoreHelper.handleAttrList(attrList, type);
		
		MongoDBResultSet set = null;
		try {
			// Delegates with -1 for both row bounds; the cast holds because that overload always
			// returns a MongoDBResultSet.
			set = (MongoDBResultSet) retrieve(aConn, type, attrList, aCondition, aParameterList, -1,
					-1, aFkFlag, aDistinctFlag, aExtenBOArray);
			
			// 获取所有属性
			Property[] propertys = MongoDBDataStoreHelper.getProperties(type, attrList);
			
			// 将所有属性对应的column名封装为columnName数组
			String[] colNames = MongoDBDataStoreHelper.getColumnNames(propertys);
			
			// Only the first document is copied into dc. An empty cursor leaves dc untouched, with
			// no error.
			while (set.next()) {
				MongoDBDataStoreHelper.fillData(set.curObject(), dc, colNames);
				break; // 只解析第一条记录，因此跳出循环
			}
		} finally {
			// Closed in finally so the cursor is released even when fillData throws.
			if (set != null) {
				set.close();
			}
		}
	}

	/**
	 * 检索数据，返回结果集
	 * 
	 * @param aConn
	 * @param aType
	 * @param attrList
	 * @param aCondition
	 * @param aParameterList
	 * @param aStartNum
	 * @param aEndNum
	 * @param aFkFlag
	 * @param aDistinctFlag
	 * @return
	 * @throws Exception
	 */
	@Override
	public ResultSet retrieve(Connection aConn, ObjectType aType, String[] attrList, String aCondition,
			Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag,
			boolean aDistinctFlag, String[] aExtenBOArray) throws Exception {
		
		String[] finalAttrs = MongoDBDataStoreHelper.handleAttrList(attrList, aType);
		
		// 获取精确处理后的sql语句
		SqlHolder sqlHolder = MongoDBDataStoreHelper.getFinalSqlOfOracleDialect(aConn, aType, finalAttrs, aCondition, aParameterList, aStartNum, aEndNum, aFkFlag, aDistinctFlag, aExtenBOArray);
		
		// 构建select对象
		MongoDBAdapter.MongoSelectObject selectObject = MongoDBDataStoreHelper.parseSql(sqlHolder, aType);
		
		// 使用select对象组装出查询对象
		DBCursor cursor = MongoDBDataStoreHelper.getDBCursorFromSelectObject(aConn, selectObject);
		
		// The cursor stays open inside the result set, so the caller owns it and must close it.
		return new MongoDBResultSet(cursor);
		
	}
	
	@Override
	public ResultSet retrieve(Connection conn, String sql, Map aParameterList)
	        throws Exception {
	    // Raw-SQL variant: there is no ObjectType, so the single-argument parseSql is used and -1
	    // is passed where the typed path passes row bounds.
	    SqlHolder sqlHolder = MongoDBDataStoreHelper.getFinalSqlOfOracleDialect(conn, sql, aParameterList, -1);
	    MongoDBAdapter.MongoSelectObject selectObject = MongoDBDataStoreHelper.parseSql(sqlHolder);
	    DBCursor cursor = MongoDBDataStoreHelper.getDBCursorFromSelectObject(conn, selectObject);
        return new MongoDBResultSet(cursor);
    }

    /**
	 * 返回数组形式的dc
	 * 
	 * @param aConn
	 * @param dcClass
	 * @param aType
	 * @param attrList
	 * @param aCondition
	 * @param aParameterList
	 * @param aStartNum
	 * @param aEndNum
	 * @param aFkFlag
	 * @param aDistinctFlag
	 * @return
	 * @throws Exception
	 */
	@Override
	public DataContainerInterface[] retrieve(Connection aConn, Class dcClass, ObjectType aType,
			String[] attrList, String aCondition, Map aParameterList, int aStartNum, int aEndNum,
			boolean aFkFlag, boolean aDistinctFlag, String[] aExtenBOArray) throws Exception {
		
		// 处理attrList
		String[] finalAttrs = MongoDBDataStoreHelper.handleAttrList(attrList, aType);
		
		// 获取精确处理后的sql语句
		SqlHolder sqlHolder = MongoDBDataStoreHelper.getFinalSqlOfOracleDialect(aConn, aType, finalAttrs, aCondition,
		        aParameterList, aStartNum, aEndNum, aFkFlag, aDistinctFlag, aExtenBOArray);
		
		// 构建select对象
		MongoDBAdapter.MongoSelectObject selectObject = MongoDBDataStoreHelper.parseSql(sqlHolder, aType);
		
		// 使用select对象组装出查询对象
		DBCursor cursor = null;
		
		DataContainerInterface[] rtns;
		// The cursor can be closed here, unlike the ResultSet overload, because fillDataContainer
		// has read every row into the returned array before finally runs.
		try {
			cursor = MongoDBDataStoreHelper.getDBCursorFromSelectObject(aConn, selectObject);
			rtns = MongoDBDataStoreHelper.fillDataContainer(dcClass, aType, cursor, finalAttrs, aFkFlag);
		} finally {
			if (cursor != null) { // 注意关闭cursor
				cursor.close();
			}
		}
		
		return rtns;
	}
	
	/**
	 * Pairs SQL text with its positional parameter values in placeholder order. Both fields are
	 * public and mutable.
	 */
	@SuppressWarnings("unchecked")
    public static class SqlHolder {
	    
	    public String strSql = null;
	    public List<Object> parameterValueList = null;
	    
	    public SqlHolder(String strSql, List<Object> parameterValueList) {
			this.strSql = strSql;
			this.parameterValueList = parameterValueList;
		}

	    @Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SqlHolder [strSql=").append(strSql).append(", parameterValueList={");
			// Parameters are appended with no separator, so values 1 and "a" print as
			// "parameterValueList={1a}".
			if (parameterValueList!=null && parameterValueList.size()>0) {
				for (Object param : parameterValueList) {
					sb.append(param);
				}
			}
			sb.append("}]");
			return sb.toString();
		}
	}

	@Override
	public int retrieveCount(Connection aConn, ObjectType aType, String aCondition,
			Map aParameterList, String[] aExtenBOArray) throws Exception {
		return 0;
	}

	@Override
	public DataContainerInterface[] exeOperation(Connection aConn, DataContainerInterface aDc,
			String aOperationName, Map aParams) throws Exception {
		return null;
	}

	@Override
	public DataContainerInterface[] retrieveRelation(Connection aConn, DataContainerInterface aDc,
			String aRelationName, Class childClass, String[] aAttrList, int aStartNum, int aEndNum,
			boolean aFkFlag, boolean aDistinctFlag, String[] aExtenBOArray) throws Exception {
		return null;
	}

	@Override
	public void fillDataContainerFromBoClass(ResultSet aDataRowSet, DataContainerInterface dc,
			Property[] attrList, boolean aFkFlag) throws Exception {
		
	}

	@Override
	public DataContainerInterface[] crateDtaContainerFromResultSet(Class dcClass, ObjectType type,
			ResultSet aDataRowSet, String[] attrList, boolean aFkFlag) throws Exception {
		return null;
	}
	
	/**
	 * 不支持执行sql语句，固定返回0
	 * 
	 * @param aConn
	 * @param strSql
	 * @param aParameterList
	 * @return
	 * @throws Exception
	 */
	@Override
	public int execute(Connection aConn, String strSql, Map aParameterList) throws Exception {
		
		return 0;
	}

	/**
	 * 不支持获取数据库端系统日期，返回null
	 * 
	 * @return null
	 * @throws Exception
	 */
	@Override
	public Timestamp getSysDateFromDB() throws Exception {
		return null;
	}

	/**
	 * 保存一组dc到数据库对应的表中-使用批处理机制
	 * 
	 * @param dcs 数据对象数组
	 * @throws Exception 异常
	 */
	@Override
	public void save(Connection conn, DataContainerInterface[] dcs) throws Exception {
		// Array saves skip what the single-container save does: no history record, no split-table
		// rename, no new/deleted checks and no status reset.
		saveBatch(conn, dcs);
	}

	/**
	 * @see com.ai.appframe2.common.DataStore#saveBatch(java.sql.Connection,com.ai.appframe2.common.DataContainerInterface[])
	 */
	public void saveBatch(Connection conn, DataContainerInterface[] dcs) throws Exception {
		// A null or empty array returns early, so the batch helper never receives an empty batch.
		if (dcs == null || dcs.length < 1)
			return;
		BatchSaveHelper.saveListBeansWithBatch(conn, dcs);
	}
	
	public static void main(String[] args) {
		String[] ss = StringUtils.getParamFromString("CFG_REDIS_PERSIST", "{", "}");
		System.out.println(ss.length);
		for (String s : ss) {
			System.out.println(s);
		}
	}
	
	/**
	 * 数据持久化
	 * 
	 * @param dc
	 * @throws Exception
	 */
	@Override
	public void save(Connection conn, DataContainerInterface dc)
	        throws Exception {
	    // History is recorded before replaceTableName, so it still sees the original table; insert
	    // later reads the table name from dc again and gets the split name.
	    String tableName = dc.fetchTableName();
	    // 处理历史记录
        HisRecordHelper.recordHis(conn, dc);
        
		// 处理分表
		String newTableName = SplitTableFactory.createTableName(tableName, dc);
		dc.replaceTableName(newTableName);
		// Start time for the 3000 ms slow-save warning in finally.
		long start_time = System.currentTimeMillis();
		try {
			if (dc == null)
				return;
			
			// Null-type and single-value containers are rejected before any write.
			if (dc.getObjectType() instanceof ObjectTypeNull
					|| dc.getObjectType() instanceof ObjectTypeSingleValue) {
				// 对于nullBO和SingleBO不进行保存操作，抛出异常
				String msg = AppframeLocaleFactory.getResource(
						"com.ai.appframe2.bo.DataStoreImpl.cannot_do_save", new String[]{dc.getObjectType().getFullName()});
				throw new AIException(msg);
			}

			// Only new containers are written. Deleted or modified ones are just logged, yet every
			// path reaches setStsToOld, so dc is marked old even when nothing was stored.
			if (dc.isNew()) {
				insert(conn, dc);
			} 
			// 不支持删除和update
			else {
				if(dc.isDeleted()){
					LOG.warn("delete is unsupproted.");				
				}
				else if (dc.isModified()) {
					LOG.warn("update is unsupproted.");
				}
			}
			dc.setStsToOld();
		} catch (Throwable e) {
			LOG.error(e.getMessage(), e);
			throw new Exception(e);
		} finally {
			// Runs even when save threw. Elapsed time is read twice, so the logged value can be
			// slightly larger than the one tested.
			if (System.currentTimeMillis() - start_time > 3000) {
				String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.bo.DataStoreImpl.sql_need_optmize");
				LOG.warn(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.DataStoreHisDataImpl.save_data_time_high",
						new String[]{String.valueOf(System.currentTimeMillis() - start_time)}), new Exception(msg));
			}
		}	
	}
	
	/**
	 * 将dc数据插入到表格中
	 * 
	 * @param conn
	 * @param dc
	 * @throws Exception
	 */
	public void insert(Connection conn, DataContainerInterface dc) throws Exception {
		// plist and ptype are parallel lists that hold, at index i, the value and property type
		// bound to the i-th "?".
		java.util.List plist = new ArrayList();
		java.util.List ptype = new ArrayList();
		java.util.List col_list = new ArrayList();
		StringBuilder sql = new StringBuilder();
		StringBuilder value = new StringBuilder();
		
		String tableName = dc.fetchTableName();
		sql.append("insert into ").append(tableName).append("(");
		value.append("values(");
		
		boolean isfirst = true;
		ObjectType type = dc.getObjectType();
		// 记录insert的数据的属性个数
		int insertCount = 0;
		
		// Walks dc's property map. Properties typed VIRTUAL get no column, and each key must
		// resolve to a Property on the object type.
		Iterator it = dc.getProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			String key = (String) me.getKey();
			if (dc.getObjectType().getProperty(key).getType().equalsIgnoreCase(
					"VIRTUAL")) {
				continue;
			} 
			Object obj = me.getValue();
			if (isfirst) {
				isfirst = false;
			} else {
				sql.append(",");
				value.append(",");
			}
			
			String colName = type.getProperty(key).getMapingColName();
			// 把所有的mapingColName记录下来 备用
			col_list.add(colName);
			sql.append(colName);

			// A null value is written as a literal null with nothing bound, so placeholders and
			// plist stay aligned. For example, a=1, b=null, c="x" gives "insert into
			// T(a,b,c)values(?,null,?)" with plist [1, "x"].
			if (obj == null)
			{
				value.append("null");
			}
			else
			{
				value.append("?");
				ptype.add(dc.getPropertyType(key));
				plist.add(obj);
				if (LOG.isDebugEnabled()) {
					LOG.debug(key + " = " + obj);
				}
			}
			// Null columns count too, so the insert is skipped only when every property is virtual
			// or the map is empty.
			insertCount++;
		}
		
		/*
		 * 如果没有属性赋值，则不执行insert语句。 
		 */
		if (insertCount == 0) {
			LOG.debug(AppframeLocaleFactory
					.getResource("com.ai.appframe2.bo.DataStoreHisDataImpl.no_real_data_insert"));
			return;
		}
		
		sql.append(")");
		value.append(")");
		String strSql = sql.toString() + value.toString();
		if (LOG.isDebugEnabled()) {
			LOG.debug(strSql);
		}
		
		PreparedStatement statement = null;
		long startTime=-1;
		try {
			statement = conn.prepareStatement(strSql);
			for (int i = 0; i < plist.size(); i++) {
				// Strings are bound directly and cut to their first 2000 characters. Other values
				// go through DataType using the property type recorded for the same index.
				if (plist.get(i) instanceof String) {
					String content = (String) plist.get(i);
					// 长string只取前2000个字符
					if (content.length() > 2000){
						statement.setString(i + 1, org.apache.commons.lang.StringUtils
								.substring(content, 0, 2000));
					}
					else{
						statement.setString(i + 1, content);
					}
				} else{
					DataType.setPrepareStatementParameter(statement, i + 1, (String) ptype.get(i),
								plist.get(i));
				}
			}
			
			// Set just before execute, so the debug timing covers execution only, not building or
			// preparing the statement.
			startTime = System.currentTimeMillis();
			statement.execute();
		} finally {
			if (statement != null)
				statement.close();
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Thread " + Thread.currentThread().getName() + " insert time :"
					+ (System.currentTimeMillis() - startTime));
		}
	}
}
