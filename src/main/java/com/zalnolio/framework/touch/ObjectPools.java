/*
 * Implements a fixed-capacity stack of reusable objects. acquire returns the most recently
 * released object, or null when the pool is empty. release stores an object only while there is
 * room and throws if that same instance is already stored. The pool has no locking of its own.
 */
package com.zalnolio.framework.touch;

/**
 * 对象池管理类。
 */
public final class ObjectPools {

    /**
     * 对象池。
     * @param <T> 对象类型。
     */
    public static class ObjectPool<T> {

        // 对象数组。
        private final Object[] pool;

        // 数量。
        private int size;

        /**
         * 构造方法。
         * @param maxPoolSize 可以缓存的对象数量。
         */
        public ObjectPool(int maxPoolSize) {
            // A zero or negative capacity is rejected because the backing array could hold
            // nothing.
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        /**
         * 获取一个对象。
         * @return 对象。
         */
        @SuppressWarnings("unchecked")
        public T acquire() {
            T result = null;
            if (size > 0) {
                // Takes the top entry and nulls its slot, so the pool keeps no reference to an
                // object it has handed out.
                result = (T) pool[size - 1];
                pool[size - 1] = null;
                size--;
            }
            return result;
        }

        /**
         * 释放对象。
         * @param obj 释放的对象。
         * @return true=添加成功。
         */
        public boolean release(T obj) {
            // Releasing the same instance twice throws, so one object is never handed to two
            // callers; the check is a linear scan by identity.
            if (contains(obj)) {
                throw new IllegalStateException("Already in the pool!");
            }
            boolean result =  false;
            // When the pool is full, for example an 11th object released into a 10-slot pool, the
            // object is not stored and false is returned.
            if (size < pool.length) {
                pool[size] = obj;
                size++;
                result = true;
            }
            return result;
        }

        /**
         * 判断是否包含。
         * @param obj 对象。
         * @return true=包含。
         */
        private boolean contains(T obj) {
            boolean result =  false;
            // Only the occupied slots, 0 to size-1, are compared, using == rather than equals.
            for (int i = 0; i < size; i++) {
                if (pool[i] == obj) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
}
