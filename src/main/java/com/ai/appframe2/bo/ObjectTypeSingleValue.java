package com.ai.appframe2.bo;

import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.Property;

import java.util.HashMap;
import java.util.Map;

/**
 * The single-value BO type (one value, no mapped entity): it is never stored and gets no id.
 */
public class ObjectTypeSingleValue implements ObjectType {

    public String getMapingEntyType() {
        return null;
    }

    public String getMapingEnty() {
        return null;
    }

    public String getFullName() {
        return ObjectTypeSingleValue.class.getName();
    }

    public String getDataFilter() {
        return null;
    }

    public Property getProperty(String name) {
        return null;
    }

    public Map getProperties() {
        return new HashMap();
    }

    public Map getKeyProperties() {
        return new HashMap();
    }
}
