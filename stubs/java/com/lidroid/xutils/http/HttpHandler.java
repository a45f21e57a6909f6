// Stand-in for xUtils' HttpHandler: a sent request, which can be cancelled before its answer is told.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
