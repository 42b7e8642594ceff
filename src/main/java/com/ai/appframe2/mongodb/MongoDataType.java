package com.ai.appframe2.mongodb;

/**
 * Turns a JDBC/Java value into one that BSON can encode.
 */
public class MongoDataType {

    private MongoDataType() {}

    /**
     * java.sql.Date/Time/Timestamp become java.util.Date, Character becomes String, the rest stays as is.
     */
    public static Object transfer(Object value) {
        if (value instanceof java.sql.Date || value instanceof java.sql.Time || value instanceof java.sql.Timestamp) {
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }
}
