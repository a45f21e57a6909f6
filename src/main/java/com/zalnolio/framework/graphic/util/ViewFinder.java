/*
 * Collects every descendant of a root view group that is an instance of a given class, in
 * depth-first pre-order, by running ViewTreeWalker with a collecting visitor.
 */
package com.zalnolio.framework.graphic.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewFinder {

    /**
     * 查找当前窗口上特定类型的View，包括不可见的
     * 
     * @param window 从根布局开始查找
     * @param clazz 指定View类型
     * @param <T> 泛型限制
     * @return 找到的元素
     */
    public <T extends View> List<T> findViews(ViewGroup window, Class<T> clazz) {
        // The root itself is never tested, only its descendants; visibility is never checked, so
        // hidden views are included.
        ViewCollector<T> collector = new ViewCollector<T>(clazz);
        ViewTreeWalker walker = ViewTreeWalker.create(collector);
        walker.walk(window);
        return collector.getViews();
    }

    private class ViewCollector<T extends View> implements ViewTreeWalker.ViewVisitor {

        private final Class<T> type;
        private final List<T> views;

        private ViewCollector(Class<T> type) {
            this.type = type;
            this.views = new ArrayList<T>();
        }

        /**
         * The cast is guarded by isInstance, so subclasses of the requested type match too.
         */
        public void visit(View view) {
            if (type.isInstance(view))
                views.add((T) view);
        }

        /**
         * Returns the list the collector filled, not a copy.
         */
        public List<T> getViews() {
            return views;
        }
    }
}
