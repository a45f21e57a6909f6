/*
 * Visits every descendant of a view group depth-first, calling the visitor on each child before
 * descending into it.
 */
package com.zalnolio.framework.graphic.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 遍历视图树
 */
public class ViewTreeWalker {

    private final ViewVisitor visitor;

    private ViewTreeWalker(ViewVisitor visitor) {
        this.visitor = visitor;
    }

    public static ViewTreeWalker create(ViewVisitor visitor) {
        return new ViewTreeWalker(visitor);
    }

    /**
     * Recursion depth equals tree depth; the root is never passed to the visitor, and a null root
     * throws NullPointerException.
     */
    public void walk(ViewGroup root) {
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);
            visitor.visit(child);
            if (child instanceof ViewGroup) {
                walk((ViewGroup) child);
            }
        }
    }

    public interface ViewVisitor {

        void visit(View view);
    }

}
