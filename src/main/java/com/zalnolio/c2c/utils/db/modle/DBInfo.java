/*
 * Holds the map from entity class name to that class's parsed table information.
 */
package com.zalnolio.c2c.utils.db.modle;

import java.util.HashMap;

public class DBInfo {

    public HashMap<String, TableInfo> tableInfos = null;

}
