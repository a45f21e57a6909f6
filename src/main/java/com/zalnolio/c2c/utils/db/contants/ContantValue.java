/*
 * Groups string constants: SQL column type names in DBTYPE_FEILD_STR and the text forms of
 * booleans in BOOL.
 */
package com.zalnolio.c2c.utils.db.contants;

public class ContantValue {
	
	public static class DBTYPE_FEILD_STR{
		
		public final static String FLOAT = "float";
		
		public final static String INT = "int";
		
		public final static String VARCHAR = "varchar";
		
		public final static String BLOB = "blob";
	}
	
	public static class BOOL {
        public final static String FALSE = "false";
        public final static String TRUE = "true";
    }
	
	
}
