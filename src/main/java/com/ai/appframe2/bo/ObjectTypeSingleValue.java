package com.ai.appframe2.bo;

/**
 * The single-value BO type (one value, no mapped entity): it is never stored and gets no id.
 */
public class ObjectTypeSingleValue extends ObjectTypeNull {

    public String getFullName() {
        return ObjectTypeSingleValue.class.getName();
    }
}
