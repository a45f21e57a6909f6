package com.zalnolio.c2c.utils.db.utils;

/**
 * Reflection helpers of the ORM.
 */
public class ReflectUtils {

    public static Class<?> getClazzByName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No table bean class " + name, e);
        }
    }
}
