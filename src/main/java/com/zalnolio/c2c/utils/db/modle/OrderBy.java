package com.zalnolio.c2c.utils.db.modle;

/**
 * 排序方式
 */
public enum OrderBy {

    /**
     * 降序
     */
    DESC,

    /**
     * 升序
     */
    ASC,

}
