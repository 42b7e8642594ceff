/*
 * Declares how business object rows are read into DataContainerInterface instances and written
 * back over a JDBC connection. Reads come in three shapes: filling one given container, returning
 * an open ResultSet, and building an array of containers of a given class.
 * fillDataContainerFromBoClass and crateDtaContainerFromResultSet turn a ResultSet into
 * containers. Writes go through save, saveBatch and execute.
 */
package com.ai.appframe2.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The persistence contract of business object data.
 */
public interface DataStore {

    public void retrieve(Connection aConn, DataContainerInterface dc, String[] attrList, String aCondition,
            Map aParameterList, boolean aFkFlag, boolean aDistinctFlag, String[] aExtenBOArray) throws Exception;

    public ResultSet retrieve(Connection aConn, ObjectType aType, String[] attrList, String aCondition,
            Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag, boolean aDistinctFlag,
            String[] aExtenBOArray) throws Exception;

    /**
     * Runs caller-supplied SQL instead of building it from a BO type.
     */
    public ResultSet retrieve(Connection conn, String sql, Map aParameterList) throws Exception;

    public DataContainerInterface[] retrieve(Connection aConn, Class dcClass, ObjectType aType, String[] attrList,
            String aCondition, Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag,
            boolean aDistinctFlag, String[] aExtenBOArray) throws Exception;

    /**
     * Takes no column list or row range, only the type, condition, parameters and extension BOs.
     */
    public int retrieveCount(Connection aConn, ObjectType aType, String aCondition, Map aParameterList,
            String[] aExtenBOArray) throws Exception;

    public DataContainerInterface[] exeOperation(Connection aConn, DataContainerInterface aDc, String aOperationName,
            Map aParams) throws Exception;

    public DataContainerInterface[] retrieveRelation(Connection aConn, DataContainerInterface aDc,
            String aRelationName, Class childClass, String[] aAttrList, int aStartNum, int aEndNum, boolean aFkFlag,
            boolean aDistinctFlag, String[] aExtenBOArray) throws Exception;

    public void fillDataContainerFromBoClass(ResultSet aDataRowSet, DataContainerInterface dc, Property[] attrList,
            boolean aFkFlag) throws Exception;

    /**
     * Unlike fillDataContainerFromBoClass, creates the containers itself from dcClass and names
     * attributes as strings rather than Property objects.
     */
    public DataContainerInterface[] crateDtaContainerFromResultSet(Class dcClass, ObjectType type,
            ResultSet aDataRowSet, String[] attrList, boolean aFkFlag) throws Exception;

    public int execute(Connection aConn, String strSql, Map aParameterList) throws Exception;

    /**
     * Takes no connection, unlike the other methods.
     */
    public Timestamp getSysDateFromDB() throws Exception;

    public void save(Connection aConn, DataContainerInterface[] aDataContainers) throws Exception;

    public void save(Connection aConn, DataContainerInterface aDataContainer) throws Exception;

    public void saveBatch(Connection aConn, DataContainerInterface[] aDataContainers) throws Exception;
}
