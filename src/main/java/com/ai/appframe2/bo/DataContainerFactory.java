package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;

import java.lang.reflect.Array;

/**
 * Creates data containers and arrays of them for a data container class.
 */
public class DataContainerFactory {

    private DataContainerFactory() {}

    /**
     * an array whose component type is dcClass, so that callers can cast it to the bean array
     */
    public static DataContainerInterface[] createDataContainerArray(Class dcClass, int size) throws AIException {
        try {
            return (DataContainerInterface[]) Array.newInstance(dcClass, size);
        } catch (Exception e) {
            throw new AIException(e.getMessage());
        }
    }

    /**
     * a new dcClass instance bound to type (a bean class that binds its own type keeps it)
     */
    public static DataContainerInterface createDataContainerInstance(Class dcClass, ObjectType type) throws AIException {
        try {
            DataContainerInterface dc = (DataContainerInterface) dcClass.newInstance();
            if (dc.getObjectType() == null && dc instanceof DataContainer) {
                ((DataContainer) dc).setObjectType(type);
            }
            return dc;
        } catch (Exception e) {
            throw new AIException(e.getMessage());
        }
    }
}
