/*
 * Holds one row of BO data as two ordered maps: values loaded from storage and values set since.
 * Reads see the latest value, while writes stay apart from what was loaded.
 * initPropertyNoUpperCase fills the loaded side, set fills the other, and setStsToOld folds the
 * set values into the loaded ones. Type metadata comes from the bound ObjectType, which
 * fetchTableName and getPropertyType read.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A BO data row: the loaded values and the values set since, with their state.
 * It is new until values are loaded into it or it is saved (setStsToOld).
 */
public class DataContainer implements DataContainerInterface {
    private ObjectType objectType = null;
    private String tableName = null;
    private Map oldValues = new LinkedHashMap();
    private Map newValues = new LinkedHashMap();
    private boolean isNew = true;

    public DataContainer() {
    }

    public DataContainer(ObjectType objectType) {
        this.objectType = objectType;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    public String fetchTableName() {
        if (tableName != null) {
            return tableName;
        }
        return objectType.getMapingEnty();
    }

    public void replaceTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isDeleted() {
        return false;
    }

    public boolean isModified() {
        // Any set call counts, even one that stores the value already loaded.
        return !newValues.isEmpty();
    }

    public void setStsToOld() {
        // Set values overwrite loaded ones under the same name, so get returns the same results
        // afterwards but isModified becomes false.
        oldValues.putAll(newValues);
        newValues.clear();
        isNew = false;
    }

    public Map getProperties() {
        Map rtn = new LinkedHashMap(oldValues);
        rtn.putAll(newValues);
        return rtn;
    }

    public String getPropertyType(String name) {
        Property p = objectType.getProperty(name);
        return p == null ? null : p.getJavaDataType();
    }

    public void initPropertyNoUpperCase(String name, Object value) {
        oldValues.put(name, value);
        isNew = false;
    }

    public Object get(String name) {
        // containsKey rather than a null check, so a name set to null reads as null instead of
        // falling back to the loaded value.
        return newValues.containsKey(name) ? newValues.get(name) : oldValues.get(name);
    }

    public void set(String name, Object value) {
        newValues.put(name, value);
    }
}
