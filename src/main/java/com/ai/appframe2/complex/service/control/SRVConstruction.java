/*
 * Serializable holder of an implementation name, a method name and an argument array, with plain
 * setters and no checks. The array is kept and returned by reference, so a caller that changes it
 * changes what this object holds.
 */
package com.ai.appframe2.complex.service.control;

import java.io.Serializable;

/**
 * <p>Description: one level of a service call, handed to IDiySrvControl</p>
 */
public class SRVConstruction implements Serializable {
    private String implName;
    private String methodName;
    private Object[] objectArray;

    public SRVConstruction() {
    }

    public String getImplName() {
        return implName;
    }

    public void setImplName(String implName) {
        this.implName = implName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Object[] getObjectArray() {
        return objectArray;
    }

    public void setObjectArray(Object[] objectArray) {
        this.objectArray = objectArray;
    }
}
