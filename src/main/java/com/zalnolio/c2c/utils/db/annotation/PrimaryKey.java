/*
 * Marks a field as the table's primary key, with an optional column name and size, and is read at
 * runtime.
 */
package com.zalnolio.c2c.utils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    int length() default 100;

    String name() default "";
}
