package com.zalnolio.c2c.utils.db.annotation;

import com.zalnolio.c2c.utils.db.modle.DataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表列注解
 * 
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 值的大小，默认100
     * 
     * @return
     */
    int length() default 100;

    /**
     * 字段名称
     * 
     * @return
     */
    String name() default "";

    /**
     * 字段类型，（用字段class获取不到确定类型才需填写） 如果为空，则按照基本类型区分,如int,long,String等
     * 
     * @return
     */
    DataType type() default DataType.UNKOWN;
}
