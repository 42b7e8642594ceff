/*
 * Groups string tokens into nested interfaces: SQL keywords and punctuation, comparison operators,
 * markers for inserted values, and names for an id table. Some tokens carry surrounding spaces, so
 * searching text for them finds only separate words.
 */
package com.ai.appframe2.mongodb;

public interface MongoDBConstants {
	
	
	static interface SqlConstants{
		public static final String JOIN = "JOIN";
		public static final String UNION = "UNION";
		/**
		 * The spaces around AND and OR keep them from matching inside words such as "BRAND" or
		 * "COLOR".
		 */
		public static final String AND = " AND ";
		public static final String OR = " OR ";
		public static final String LEFT_BRACE = "(";
		public static final String RIGHT_BRACE = ")";
		public static final String DOT = ".";
		public static final String COMMA = ",";
		public static final String DESC = "DESC";
		public static final String ASC = "ASC";
		public static final String WHERE = "WHERE";
		/**
		 * Has a single space between the words, so OrderbyFilter collapses whitespace before
		 * looking for it.
		 */
		public static final String ORDER_BY="ORDER BY";
	}
	static interface QueryKeys{
		public static final String EQUAL = "=";
		public static final String NOT_EQUAL="!=";
		public static final String LITTLE_THAN = "<";
		public static final String LITTLE_THAN_EQUAL = "<=";
		public static final String GREATE_THAN = ">";
		public static final String GREATE_THAN_EQUAL = ">=";
		/**
		 * IN, NOT IN, LIKE and NOT LIKE are padded with spaces for the same reason as AND and OR.
		 */
		public static final String IN = " IN ";
		public static final String NOT_IN = " NOT IN ";
		public static final String LIKE= " LIKE ";
		public static final String NOT_LIKE= " NOT LIKE ";
		
	}
	static interface InsertKeys{
		public static final String SYSDATE = "SYSDATE";
		public static final String SEQ = "$seq.nextval";
		public static final String UUID = "UUID";
		public static final String UNKNOWN = "?";
		public static final String NULL = "null";
	}
	
	/**
	 * Names of the id table and of its two fields, kept together for lookups against that table.
	 */
	static interface IDGenerator{
	  public static final String ID_TABLE_NAME = "MONGO_IDS";
	  public static final String COLLECTION_NAME="COLLECTION_NAME";
	  public static final String SEQUENCE="SEQUENCE";
	}
}
