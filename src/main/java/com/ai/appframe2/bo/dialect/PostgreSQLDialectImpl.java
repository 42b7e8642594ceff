/*
 * Implements the PostgreSQL dialect. It reads sequence values and the database clock over a JDBC
 * connection supplied by the caller, and it builds paged SELECT text for business object types.
 * getSelectSQL builds a column list and a comma-separated FROM list. That list holds the main
 * table aliased M, foreign-key tables aliased F plus the property index, and extension tables
 * aliased E plus their index. Its conditions are joined with AND, followed by ordering and a
 * limit/offset clause from constructLimitOffset. Types not mapped to a table go to
 * getPostgreSQLCustomerQuerySQL, which wraps their SQL as a subquery.
 */
package com.ai.appframe2.bo.dialect;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostgreSQLDialectImpl extends AbstractDialectImpl implements IDialect {
    /**
     * Shared static logger, used here only to report sequence failures before they are rethrown.
     */
    private transient static Log log = LogFactory.getLog(PostgreSQLDialectImpl.class);
    public long getNewId(Connection conn,String sequenceName) throws Exception{
        long start=0;
        PreparedStatement ptmt = null;
        ResultSet rs = null;
        try {
            // The sequence name is placed inside the quoted nextval argument, so it must be a
            // valid PostgreSQL sequence name.
            ptmt = conn.prepareStatement("select nextval('"+sequenceName+"')");
            rs = ptmt.executeQuery();
            // If the query returns no row, start stays 0 and 0 is returned without error.
            if(rs.next()){
                start=rs.getLong(1);
            }
            if(start<0){
                throw new Exception("Failed to get sequence.");
            }
        } catch (Exception e) {
            // Every failure, including the negative-value check above, is logged with the sequence
            // name and then passed on to the caller unchanged.
            log.error("fetch sequence ["+sequenceName+"] error", e);
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (ptmt != null) ptmt.close();
        }
        return start;
    }

    public long getSysDate(Connection conn)throws Exception{
        long rtn = 0L;
        PreparedStatement ptmt = null;
        ResultSet rs = null;
        try {
            // The database formats its own current time as text, so the result reflects the server
            // clock, not the JVM clock.
            ptmt = conn.prepareStatement("select to_char(now(), 'YYYY-MM-DD HH24:MI:SS') as D");
            rs = ptmt.executeQuery();
            int i=1;
            if(rs.next()){
                String s=rs.getString("D");
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The text is parsed in the JVM's default time zone, so the returned milliseconds
                // assume the server's local time matches that zone.
                rtn=format.parse(s).getTime();
                if(i<=1){
                    i++;
                }else{
                    throw new Exception("Multiple records.");
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) rs.close();
            if (ptmt != null) ptmt.close();
            // The caller's connection is closed here as well, so it cannot be reused after this
            // call.
            if (conn != null) conn.close();
        }
        return rtn;
    }

    /**
     * Returning false keeps getSelectSQL from appending the ROWID column.
     */
    public boolean isSupportRowId() {
        return false;
    }

    public String getRowIDString() {
        return null;
    }

    public String rowId2String(Object rowid) {
        return null;
    }

    public String getDatabaseType() {
        return "PostgreSQL";
    }


    public String getSelectSQL(Connection conn, ObjectType objectType,
                               String[] aCols, String aCond, int aStartNum,
                               int aEndNum, boolean aFkFlag, boolean aDistinctFlag,
                               String[] aExtenBOArray) throws Exception {

        //自定义查询
        if (!objectType.getMapingEntyType().equalsIgnoreCase("table")) {
            // Entity types other than "table" have their mapped SQL wrapped as a subquery, and
            // none of the join, filter or sysdate handling below is applied to them.
            return getPostgreSQLCustomerQuerySQL(objectType, aCols, aCond, aStartNum, aEndNum);
        }


        Property[] properties = null;

        if (aCols != null && aCols.length != 0) {
            properties = new Property[aCols.length];

            for (int i = 0; i < properties.length; i++) {
                // Requested names become properties, in the caller's order.
                properties[i] = objectType.getProperty(aCols[i]);
            }
        } else {
            // With no column list, every property of the type is selected.
            properties = (Property[]) objectType.getProperties().values().toArray(new Property[0]);
        }

        ArrayList tableList = new ArrayList(1);
        tableList.add(objectType.getMapingEnty() + " M");

        ArrayList conditionList = new ArrayList();

        //dataFilter
        if (objectType.getDataFilter() != null && !objectType.getDataFilter().trim().equals("")) {
            // The type's data filter is always ANDed in, even when the caller gives no condition.
            conditionList.add("( "
                    + getCondition(new String[]{objectType.getFullName()}, new String[]{"M"}, objectType.getDataFilter()) + " ) ");
        }

        StringBuilder bufferCols = new StringBuilder();
        boolean isFirstCol = true;

        for (int i = 0; i < properties.length; i++) {
            Property p = properties[i];

            // Virtual properties have no column and are left out of the select list.
            if (p.getType().equalsIgnoreCase("VIRTUAL")) {
                continue;
            }

            if (!isFirstCol) {
                bufferCols.append(",");
            } else {
                isFirstCol = false;
            }

            if (p.hasAlias()) {
                bufferCols.append("M.").append(p.getMapingColName()).append(" as ").append(p.getName());
            } else {
                bufferCols.append("M.").append(p.getMapingColName());
            }

            String fkTypeName = p.getRelationObjectTypeName();

            // A foreign-key join is added only when the caller asks for it and the property names
            // a related type.
            if (aFkFlag && fkTypeName != null && (fkTypeName.trim().length() != 0)) {
                fkTypeName = fkTypeName.trim();

                String fkCondition = p.getRelationCondition();
                ObjectType fkType = ServiceManager.getObjectTypeFactory().getInstance(fkTypeName);

                if (fkType == null) {
                    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.bo.impl.SqlBuilder.no_busi_object");

                    throw new AIException(msg + ":" + fkTypeName);
                }

                //当外关联的BOType是复杂视图或者存储过程时五条件的处理
                if (fkType.getMapingEntyType() != null && !fkType.getMapingEntyType().equalsIgnoreCase("table")) {
                    // A related type mapped to a view or procedure text is wrapped in parentheses
                    // so it can act as a derived table.
                    tableList.add("( " + fkType.getMapingEnty() + ") F" + i);
                } else {
                    tableList.add(fkType.getMapingEnty() + " F" + i);
                }

                // getCondition receives the main type and the related type along with their
                // aliases, so the relation condition can refer to both tables.
                conditionList.add("( "
                        + getCondition(new String[]{objectType.getFullName(), fkTypeName},
                        new String[]{"M", "F" + i}, fkCondition) + " ) ");

                String[] displayColNames = p.getDisplayColNames();

                for (int j = 0; j < displayColNames.length; j++) {
                    // Each display entry holds a property name of the related type and an output
                    // alias, separated by ';'. For example "NAME;DEPT_NAME" adds ", F2.<mapped
                    // column> as DEPT_NAME" for the property at index 2.
                    String[] strCols = StringUtils.split(displayColNames[j], ';');

                    Property fkP = fkType.getProperty(strCols[0]);

                    bufferCols.append(", ").append("F" + i).append(".").append(fkP.getMapingColName())
                            .append(" as ").append(strCols[1]);
                }
            }
        }

        if (isSupportRowId()) {
            bufferCols.append(" ,M.ROWID as MROWID___ ");
        }

        String outCondition = null;

        //处理condition里的主表和扩展表
        if ((aCond != null) && (!aCond.equals(""))) {
            String[] tmpTypes;
            String[] tmpAlias;

            // Slot 0 is always the main type with alias M, and extension types take slots 1 onward
            // with aliases E0, E1 and so on.
            if (aExtenBOArray != null) {
                tmpTypes = new String[aExtenBOArray.length + 1];
                tmpAlias = new String[aExtenBOArray.length + 1];
            } else {
                tmpTypes = new String[1];
                tmpAlias = new String[1];
            }

            tmpTypes[0] = objectType.getFullName();
            tmpAlias[0] = "M";

            // Extension tables join the FROM list only when a condition is given, because only the
            // condition can reference them.
            for (int i = 0; (aExtenBOArray != null) && (i < aExtenBOArray.length); i++) {
                tmpTypes[i + 1] = aExtenBOArray[i];
                tmpAlias[i + 1] = "E" + i;

                ObjectType tmpType = ServiceManager.getObjectTypeFactory().getInstance(aExtenBOArray[i]);

                if (tmpType.getMapingEntyType().equalsIgnoreCase("table")) {
                    tableList.add(tmpType.getMapingEnty() + " E" + i);
                } else {
                    tableList.add("( " + tmpType.getMapingEnty() + " ) E" + i);
                }
            }

            outCondition = getCondition(tmpTypes, tmpAlias, aCond);
        }

        // The second element of the result is used as the ordering text, and the first as the
        // filter condition.
        String[] ss = splitString(outCondition, "order by");

        String strOrderBy = ss[1];

        if (ss[0] != "") {
            conditionList.add(ss[0]);
        }

        StringBuilder strSQL = new StringBuilder();

        if (aDistinctFlag) {
            strSQL.append(" select distinct ").append(bufferCols).append(" from ");
        } else {
            strSQL.append(" select ").append(bufferCols).append(" from ");
        }

        // Tables are listed with commas, as an implicit join, and the conditions below supply the
        // join predicates.
        for (int k = 0; k < tableList.size(); k++) {
            if (k == 0) {
                strSQL.append(tableList.get(k));

                continue;
            }

            strSQL.append(",").append(tableList.get(k));
        }

        for (int i = 0; i < conditionList.size(); i++) {
            if (i == 0) {
                strSQL.append(" where ");
            } else {
                strSQL.append(" and ");
            }

            strSQL.append(conditionList.get(i));
        }

        if (!strOrderBy.equals("")) {
            strSQL.append(" order by ").append(strOrderBy);
        }

        StringBuilder str = new StringBuilder(strSQL);

        str.append(constructLimitOffset(aStartNum, aEndNum));
        
		// Only the lower-case word "sysdate" is replaced with current_timestamp, and only in the
		// table-mapped path.
		return StringUtils.replace(str.toString(),"sysdate","current_timestamp");
    }

    /**
     * Used for types whose mapped entity is SQL text rather than a table name.
     */
    private static String getPostgreSQLCustomerQuerySQL(ObjectType aType, String [] aCols, String aCond, int aStartNum, int aEndNum) throws Exception {
        return getPostgreSQLCustomerQuerySQL(aType.getMapingEnty(), aCols, aCond, aStartNum, aEndNum);
    }

    private static String getPostgreSQLCustomerQuerySQL(String aCustomerSQL, String [] aCols, String aCond, int aStartNum, int aEndNum) throws Exception {
        StringBuilder buffer = new StringBuilder();

        // Without a condition, the custom SQL is used as is, and only paging is appended.
        if (aCond != null && !aCond.trim().equalsIgnoreCase("")) {
            buffer.append(" select ");

            if (aCols != null && aCols.length > 0) {
                for (int i = 0; i < aCols.length; i++) {
                    if (i > 0) {
                        buffer.append(",");
                    }

                    buffer.append(aCols[i]);
                }
            } else {
                buffer.append(" * ");
            }

            // The alias MS__ is required because PostgreSQL rejects a subquery in FROM that has no
            // alias.
            buffer.append(" from (");
            buffer.append(aCustomerSQL);
            buffer.append(" ) as MS__ ");

            if (aCond != null && !aCond.trim().equalsIgnoreCase("")) {
                String t = aCond.trim().toLowerCase();

                // A condition starting with "order" or "group" is checked for a following "by".
                // For example "order by name" is appended without WHERE, while "orderly = 1"
                // leaves "ly = 1" after the first five characters and gets " where ". Any text
                // before the check uses the trimmed, lower-cased copy, but the original condition
                // is what gets appended.
                if (t.startsWith("order") || t.startsWith("group")) {
                    t = t.substring(5).trim();

                    if (t.startsWith("by")) {
                        buffer.append(aCond);
                    } else {
                        buffer.append(" where ").append(aCond);
                    }
                } else {
                    buffer.append(" where ").append(aCond);
                }
            }
        } else {
            buffer.append(aCustomerSQL);
        }

        buffer.append(constructLimitOffset(aStartNum, aEndNum));
        
        return buffer.toString();
    }
    
    private static String constructLimitOffset(int aStartNum, int aEndNum) throws Exception {
        // Both values at -1 mean that paging is not used.
        if ((aStartNum == -1) && (aEndNum == -1)) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();

        // Positions are 1-based, and a start below 1 is treated as 1.
        if (aStartNum < 1) {
            aStartNum = 1;
        }

        if (aEndNum < 0) {
            throw new Exception("endNum:" + aEndNum + " is invalid.");
        }

        if (aStartNum > aEndNum) {
            throw new Exception("aStartNum=" + aStartNum + ",aEndNum="
                    + aEndNum + ",this is invalid.");
        }

        // The range is inclusive. For start 11 and end 20, limit = 20 - 11 + 1 = 10 and offset =
        // 11 - 1 = 10, which yields rows 11 to 20. Start -1 with end 5 becomes start 1, giving
        // limit 5 offset 0.
        int limit = aEndNum - aStartNum + 1;
        int offset = aStartNum - 1;

        buffer.append(" limit ").append(limit).append(" offset ").append(offset);

        return buffer.toString();
    }

    private static StringBuilder replaceSysdate(StringBuilder str){
        if(str.toString().toLowerCase().contains("sysdate")){
            String trans_str = str.toString().replaceAll("(?i)sysdate", "sysdate");
            StringBuilder n_str = new StringBuilder();
            String [] sysdates = trans_str.split("sysdate");

            for(int i=0, j=1; i<sysdates.length && j<sysdates.length; i++, j++){
                n_str.append(sysdates[i]).append("sysdate");
                if(!StringUtils.isEmpty(sysdates[i]) && !sysdates[j].trim().startsWith("(") ){
                    n_str.append("()");
                }
                if(j+1 == sysdates.length){
                    n_str.append(sysdates[j]);
                }
            }
            return n_str;
        }else{
            return str;
        }

    }

    private static String test(StringBuffer strSQL){
        if(strSQL.toString().indexOf(" ( )")>-1) {
            String strSQLNew = strSQL.toString().replace(" ( )","()");
            if(strSQLNew.indexOf(" ( )")>-1) {
                strSQLNew = strSQLNew.replace(" \\( \\)","()");
            }
            return strSQLNew;
        }
        return strSQL.toString();
    }

    /**
     * Prints " select name from (select * from a order by name ) as MS__  where name != 'abc'".
     * There is no limit clause, because both paging values are -1.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(PostgreSQLDialectImpl.getPostgreSQLCustomerQuerySQL("select * from a order by name", new String[]{"name"}, "name != 'abc'", -1, -1));
    }
}
