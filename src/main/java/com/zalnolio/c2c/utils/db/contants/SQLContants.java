/*
 * Declares an empty public class with no members.
 */
package com.zalnolio.c2c.utils.db.contants;

public class SQLContants {
}
