/*
 * Writes new data containers to the database in bulk, in two passes over the input. The first pass
 * checks each container and skips nulls, containers that are not new, and containers with no
 * stored attributes. It groups the rest under the exact insert SQL that their table and attribute
 * list produce. The second pass prepares each group's SQL once, binds every container's stored
 * values in the same attribute order, runs the batch, and marks those containers old.
 * getStoredEntries feeds both passes, so the column order and the parameter order come from the
 * same list.
 */
package com.ai.appframe2.complex.tab.store;

import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.bo.ObjectTypeSingleValue;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inserts new data containers in batches: one prepared insert per table and column list,
 * one addBatch per data container, then executeBatch.
 */
public class BatchSaveHelper {
    private static transient Log log = LogFactory.getLog(BatchSaveHelper.class);

    private BatchSaveHelper() {}

    /**
     * Uses the caller's connection and issues no commit or rollback. If one group fails, the
     * groups run before it have already been executed and marked old.
     */
    public static void saveListBeansWithBatch(Connection conn, DataContainerInterface[] dcs) throws Exception {
        // Keyed by SQL text, in first-seen order. Containers share a statement only when the table
        // and the column list match exactly; for example, T with NAME,AGE and T with AGE,NAME form
        // two groups.
        Map groups = new LinkedHashMap();
        for (int i = 0; i < dcs.length; i++) {
            DataContainerInterface dc = dcs[i];
            if (dc == null) {
                continue;
            }
            // This is checked while grouping, so such a container ends the call before any
            // statement is prepared.
            if (dc.getObjectType() instanceof ObjectTypeNull || dc.getObjectType() instanceof ObjectTypeSingleValue) {
                throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.DataStoreImpl.cannot_do_save",
                        new String[]{dc.getObjectType().getFullName()}));
            }
            if (!dc.isNew()) {
                log.warn("only insert is supported in batch, skip:" + dc.fetchTableName());
                continue;
            }
            List entries = getStoredEntries(dc);
            if (entries.isEmpty()) {
                continue;
            }
            StringBuilder cols = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (int j = 0; j < entries.size(); j++) {
                String key = (String) ((Map.Entry) entries.get(j)).getKey();
                // For stored attributes NAME and AGE mapped to columns C_NAME and C_AGE, this
                // builds insert into T(C_NAME,C_AGE)values(?,?).
                cols.append(j == 0 ? "" : ",").append(dc.getObjectType().getProperty(key).getMapingColName());
                values.append(j == 0 ? "?" : ",?");
            }
            String sql = "insert into " + dc.fetchTableName() + "(" + cols + ")values(" + values + ")";
            List list = (List) groups.get(sql);
            if (list == null) {
                list = new ArrayList();
                groups.put(sql, list);
            }
            list.add(dc);
        }

        for (Iterator it = groups.entrySet().iterator(); it.hasNext();) {
            Map.Entry group = (Map.Entry) it.next();
            List list = (List) group.getValue();
            if (log.isDebugEnabled()) {
                log.debug(group.getKey() + " , batch size:" + list.size());
            }
            PreparedStatement statement = null;
            try {
                statement = conn.prepareStatement((String) group.getKey());
                for (int i = 0; i < list.size(); i++) {
                    DataContainerInterface dc = (DataContainerInterface) list.get(i);
                    // Rebuilt from the same container, so entry j binds to parameter j+1, which is
                    // the column placed j-th in the group's SQL.
                    List entries = getStoredEntries(dc);
                    for (int j = 0; j < entries.size(); j++) {
                        Map.Entry me = (Map.Entry) entries.get(j);
                        Object obj = me.getValue();
                        if (obj == null) {
                            statement.setObject(j + 1, null);
                        } else if (obj instanceof String) {
                            // Strings longer than 2000 characters are bound as their first 2000. A
                            // null is bound through setObject.
                            statement.setString(j + 1, org.apache.commons.lang.StringUtils.substring((String) obj, 0, 2000));
                        } else {
                            // Values that are not strings are converted by DataType using the
                            // property's declared type.
                            DataType.setPrepareStatementParameter(statement, j + 1, dc.getPropertyType((String) me.getKey()), obj);
                        }
                    }
                    statement.addBatch();
                }
                statement.executeBatch();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
            // Containers are marked old only after their group's executeBatch returns.
            for (int i = 0; i < list.size(); i++) {
                ((DataContainerInterface) list.get(i)).setStsToOld();
            }
        }
    }

    /**
     * the set attributes of dc that are stored (not VIRTUAL), in their order
     */
    private static List getStoredEntries(DataContainerInterface dc) {
        List rtn = new ArrayList();
        for (Iterator it = dc.getProperties().entrySet().iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            // Virtual attributes have no column, so they are left out. The type is compared
            // ignoring case.
            if (!dc.getObjectType().getProperty((String) me.getKey()).getType().equalsIgnoreCase("VIRTUAL")) {
                rtn.add(me);
            }
        }
        return rtn;
    }
}
