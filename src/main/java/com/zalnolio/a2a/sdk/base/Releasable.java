package com.zalnolio.a2a.sdk.base;

/**
 * release() frees held resources. Listener reports each result as plain strings keyed by request
 * type and id.
 */
public interface Releasable {

    /**
     * 释放
     */
    void release();

    /**
     * 事件监听
     */
    interface Listener {

        /**
         * 请求结果
         *
         * @param type   请求类型
         * @param id     请求ID
         * @param result 请求结果
         */
        void onResult(String type, String id, String result);

    }

}
