/*
 * Static helpers used to run business-object queries against MongoDB. Select SQL is first built
 * with the framework dialect. sqlHandle then turns ":name" parameters into "?" and substitutes
 * "{name}" table placeholders, giving a SqlHolder of SQL text plus ordered values. parseSql hands
 * that holder to MongoDBAdapter to get a MongoSelectObject. getDBCursorFromSelectObject runs it on
 * the connection's DB, and fillDataContainer copies each returned document into a data container.
 * Several methods take an attribute list in which null or empty means all properties of the type.
 */
package com.ai.appframe2.mongodb.datastore.impl;

import com.ai.appframe2.bo.DataContainerFactory;
import com.ai.appframe2.bo.dialect.DialectFactory;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;
import com.ai.appframe2.complex.tab.store.CrossCenterStoreHelper;
import com.ai.appframe2.mongodb.adapter.MongoDBAdapter;
import com.ai.appframe2.mongodb.adapter.MongoDBAdapter.MongoSelectObject;
import com.ai.appframe2.mongodb.connection.MongoDBConnection;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl.SqlHolder;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.mongodb.Bytes;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MongoDBDataStoreHelper {
	/**
	 * Private constructor; all members are static.
	 */
	private MongoDBDataStoreHelper() {}
	
	private static transient Log LOG = LogFactory.getLog(MongoDBDataStoreHelper.class);
	
	/**
	 * 补充属性列表。<br>
	 * 补充方式为在指定查询列表中添加业务对象的主键属性列表。<br>
	 * 该方法仅以工具方法的形式提供，请根据自己的需要选择使用或不使用。
	 * 
	 * @param attrList 指定的属性域
	 * @param aType 业务对象类型
	 * @return 补充后的结果
	 */
	public static String[] handleAttrList(String[] attrList, ObjectType aType) {
		// 查询指定attr
		if (attrList != null && attrList.length > 0) {
			// The keys are added only when the caller named attributes. With ["NAME"] and key "ID"
			// the result is ["NAME","ID"], while ["id"] stays ["id"] because matching ignores
			// case. A null or empty list is returned unchanged and later means all properties.
			attrList = union(attrList, (String[])aType.getKeyProperties().keySet().toArray(new String[0]));
		}
		return attrList;
	}
	
	/**
	 * 计算两个属性列表的并集，以第一个列表为基础，第二个列表中已存在于第一个列表的属性(忽略大小写)不再添加(支持列表为null的特殊情形)
	 * 
	 * @param first 第一个列表
	 * @param second 第二个列表
	 * @return 合并后的属性列表
	 */
	private static String[] union(String[] first, String[] second) {
		// 计算两个列表的并集，以第一个列表为基础
		if (first == null && second == null) {
			// Only this case creates a new array; when exactly one side is null the other array
			// itself is returned.
			return new String[0];
		} else if (first == null) {
			return second;
		} else if (second == null) {
			return first;
		} else {
			ArrayList list = new ArrayList();
			for (int i = 0; i < first.length; i++) {
				list.add(first[i]);
			}
			// Each entry of second is checked only against first, so duplicates within either list
			// are kept.
			for (int i = 0; i < second.length; i++) {
				boolean isfind = false;
				for (int j = 0; j < first.length; j++) {
					if (second[i].equalsIgnoreCase(first[j])) {
						isfind = true;
						break;
					}
				}
				if (!isfind) {
					list.add(second[i]);
				}
			}
			return (String[])list.toArray(new String[0]);
		}
	}
	
	public static MongoSelectObject parseSql(SqlHolder sqlHolder, ObjectType aType) throws Exception {
		// Both overloads log the holder and the adapter's result at error level; they differ only
		// in whether the type is passed to the adapter.
		LOG.error(sqlHolder);
		MongoSelectObject o = MongoDBAdapter.getInstance().change(sqlHolder, aType);
		LOG.error(o);
		return o;
	}
	
	public static MongoSelectObject parseSql(SqlHolder sqlHolder) throws Exception {
		LOG.error(sqlHolder);
		MongoSelectObject o = MongoDBAdapter.getInstance().change(sqlHolder);
		LOG.error(o);
		return o;
	}
	
	public static DBCursor getDBCursorFromSelectObject(Connection aConn, MongoSelectObject selectObject) {
		DB db = null;
		if (aConn instanceof MongoDBConnection) {
			db = ((MongoDBConnection)aConn).getMongoDatabase();
		}
		// Finds by the query object in the named collection and sorts by the order-by object.
		// QUERYOPTION_NOTIMEOUT stops the server from closing an idle cursor, and documents are
		// fetched as the cursor is iterated.
		return db.getCollection(selectObject.collection).find(selectObject.queryObject).addOption(Bytes.QUERYOPTION_NOTIMEOUT).sort(selectObject.orderbyObject);
	}
	
	public static Property[] getProperties(ObjectType type, String[] attrList) {
		Property[] propertys = null;
		if (attrList == null || attrList.length == 0) {
			// With no attribute list, every property of the type is used, in the order the type's
			// property map yields them.
			propertys = (Property[])type.getProperties().values().toArray(new Property[0]);
		} else {
			propertys = new Property[attrList.length];
			for (int i=0; i<attrList.length; i++) {
				propertys[i] = type.getProperty(attrList[i]);
			}
		}
		return propertys;
	}
	
	public static String[] getColumnNames(Property[] properties) {
		String[] colNames = new String[properties.length];
		for (int i=0; i<properties.length; i++) {
			// Names are upper-cased, so document fields and container properties are looked up
			// under upper-case names.
			colNames[i] = properties[i].getName().toUpperCase();
		}
		return colNames;
	}
	
	public static DataContainerInterface[] fillDataContainer(Class dcClass,ObjectType type, 
			DBCursor cursor, String[] attrList, boolean aFkFlag) throws AIException {
		// A zero count returns an empty container array before any property lookup or iteration.
		int size = cursor.size();
		if (size == 0) {
			return DataContainerFactory.createDataContainerArray(dcClass, 0);
		}
		Property[] propertys = getProperties(type, attrList);
		String[] colNames = getColumnNames(propertys);
		List list = new ArrayList();
		while(cursor.hasNext()) {
			DBObject curObject = cursor.next();
			DataContainerInterface result = DataContainerFactory.createDataContainerInstance(dcClass, type);
			fillData(curObject, result, colNames);
			list.add(result);
		}
		// The result is copied into an array created by the factory for dcClass, instead of
		// returning the plain list array.
		DataContainerInterface[] rtn = DataContainerFactory.createDataContainerArray(dcClass, list.size());
		DataContainerInterface[] tmp =(DataContainerInterface[])list.toArray(new DataContainerInterface[0]);
		for (int i=0; i<rtn.length; i++) {
			rtn[i] = tmp[i];
		}
		return rtn;
	}
	
	public static void fillData(DBObject curObject, DataContainerInterface dc, String[] colNames) {
		for (int i=0; i<colNames.length; i++) {
			// The names are already upper-cased by getColumnNames, which is why the no-uppercase
			// initializer is used.
			dc.initPropertyNoUpperCase(colNames[i], curObject.get(colNames[i]));
		}
	}
	/**
	 * 为Oracle方言获取最终的SQL语句
	 * 
	 * @param aConn 数据库连接
	 * @param strSql 带占位符的SQL
	 * @param aParameterList 参数列表
	 * @param resultLevel 结果级别
	 * @return 解析后的SQL和相关信息
	 * @throws AIException
	 */
	public static SqlHolder getFinalSqlOfOracleDialect(Connection aConn, 
            String strSql, Map aParameterList, int resultLevel) throws AIException {
		// Only the text and parameter map affect the result; placeholders are resolved by
		// sqlHandle.
		return sqlHandle(strSql, aParameterList);
	}
	
	/**
	 * 为Oracle方言获取最终的SQL语句
	 * 
	 * @param aConn 数据库连接
	 * @param aType 业务对象类型
	 * @param attrList 查询属性列表
	 * @param aCondition where子句
	 * @param aParameterList 参数列表
	 * @param aStartNum 起始行号
	 * @param aEndNum 最后行号
	 * @param aFkFlag 是否对外键进行抽取
	 * @param aDistinctFlag 是否排重,true为排重,false不排重
	 * @param aExtenBOArray 需要扩展的BO
	 * @return 解析后的SQL和相关信息
	 * @throws Exception
	 */
	public static SqlHolder getFinalSqlOfOracleDialect(Connection aConn, ObjectType aType, String[] attrList, 
            String aCondition, Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag, boolean aDistinctFlag, String[] aExtenBOArray) throws Exception {
        // The dialect builds the select for the type, attributes, condition and row range. A
        // temporary cross-center region id is then rejected before any placeholder handling.
        String strSql = DialectFactory.getDialect().getSelectSQL(aConn, aType, attrList, aCondition, aStartNum, aEndNum, aFkFlag, aDistinctFlag, aExtenBOArray);
        if (CrossCenterStoreHelper.getTmpRegionId() != null) {
            // 不支持跨中心设置的别名信息
            throw new Exception("CrossCenterStoreHelper.getTmpRegionId() is not null.");
        }
        return sqlHandle(strSql, aParameterList);
    }
	
	private static SqlHolder sqlHandle(String strSql, Map aParameterList) throws AIException {
		
		// The trailing space ends a parameter sitting at the very end, so "ID = :ID" yields the
		// name ID when space is the end delimiter.
		strSql += " ";
		// get the parameters in the sql text
		String[] parameterNames = StringUtils.getParamFromString(strSql, ":", " ");

		// get the parameters in the sql text which is in parameter list
		ArrayList tempList = new ArrayList();
		// Only names present in the map are kept; with a null map none are kept. For "A = :A AND B
		// = :B" and map {A=1}, the SQL becomes "A = ? AND B = :B" with values [1].
		for (int i = 0; aParameterList != null && parameterNames != null && i < parameterNames.length; i++) {
			if (aParameterList.containsKey(parameterNames[i])) {
				tempList.add(parameterNames[i]);
			}
		}
		parameterNames = (String[]) tempList.toArray(new String[0]);
		if (LOG.isDebugEnabled()) {
			LOG.debug(strSql);
		}

		// replace the parameters with "?" which could be execute directly
		strSql = StringUtils.replaceParamString(strSql, parameterNames, "? ", ":", " ");

		// replace the table name which use {} as params
		String[] tableParameterNames = StringUtils.getParamFromString(strSql, "{", "}");

		// Each "{name}" is replaced by the map value as plain text, so "{T}" with T=ORDERS becomes
		// ORDERS. A null map or a missing value throws AIException.
		if (tableParameterNames != null && tableParameterNames.length > 0) {
			if (aParameterList == null) {
				// throw exception,no table name param
				String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.bo.DataStoreImpl.sql_no_tableparam");
				throw new AIException(msg);
			} else {
				for (int i = 0; i < tableParameterNames.length; i++) {
					String actual_table_name = (String) aParameterList.get(tableParameterNames[i].trim());
					if (actual_table_name == null) {
						// throw exception,no table name param
						String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.bo.DataStoreImpl.sql_no_tableparam");
						throw new AIException(msg);
					}
					strSql = StringUtils.replaceParamString(strSql, "{" + tableParameterNames[i].trim() + "}", actual_table_name);
				}
			}
		}
		// store the actual parameter value
		List<Object> parameterValueList = new ArrayList<Object>();
		// Values follow the order of parameterNames. The map is non-null here whenever any names
		// remain, since none are kept for a null map.
		for (int i = 0; parameterNames != null && i < parameterNames.length; i++) {
			parameterValueList.add(aParameterList.get(parameterNames[i]));
		}
		return new SqlHolder(strSql, parameterValueList);
	}
}
