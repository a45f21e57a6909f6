/*
 * Static helpers that build, configure and start AsyncHttpURLConnectionExtend requests and hand
 * them back to the caller. The GET and POST helpers send immediately. Multipart file posts are
 * also recorded in a shared list guarded by the HttpUtils class lock, so clearUploadConnections
 * can later deactivate, disconnect and report every upload recorded so far.
 */
package com.zalnolio.c2c.utils.https;

import com.zalnolio.framework.utils.http.AsyncHttpURLConnectionExtend;
import com.zalnolio.framework.utils.http.RequestParams2;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.UUID;

public class HttpUtils {
    /**
     * Only postFiles adds to this list and only clearUploadConnections empties it, both while
     * holding the HttpUtils.class lock.
     */
    private static ArrayList<AsyncHttpURLConnectionExtend> uploadConnections =
            new ArrayList<AsyncHttpURLConnectionExtend>();

    /**
     * Returns immediately; the snapshot is taken when the worker thread runs, so an upload
     * registered between this call and then is stopped too.
     */
    public static void clearUploadConnections() {
        synchronized (HttpUtils.class) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    ArrayList<AsyncHttpURLConnectionExtend> connections;
                    synchronized (HttpUtils.class) {
                        connections = new ArrayList<AsyncHttpURLConnectionExtend>(uploadConnections);
                        uploadConnections.clear();
                    }
                    // All entries are deactivated before any disconnect, so when onHttpError fires
                    // for one, every entry in the snapshot is already inactive.
                    for (final AsyncHttpURLConnectionExtend se : connections) {
                        se.setActive(false);
                    }
                    for (final AsyncHttpURLConnectionExtend se : connections) {
                        HttpURLConnection c = se.getConnection();

                        // Entries with no connection yet get no callback, but clear() has already
                        // dropped them.
                        if (null != c) {
                            se.getConnection().disconnect();
                            // Each stopped upload that had a connection gets the literal "stop
                            // upload" error.
                            se.getEvents().onHttpError("stop upload");
                        }

                    }
                }
            });
            t.start();
        }
    }

    public static AsyncHttpURLConnectionExtend getMessage(String url,
                                                          AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
        AsyncHttpURLConnectionExtend c =
                new AsyncHttpURLConnectionExtend("GET", url, 1,
                        events);
        c.send();
        return c;
    }

    public static AsyncHttpURLConnectionExtend getFiles(String url, File file,
                                                        AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
        AsyncHttpURLConnectionExtend c =
                new AsyncHttpURLConnectionExtend("GET", url, 1,
                        events);
        // With saveToFile set, the message field carries the target file's absolute path instead
        // of a request body.
        c.setSaveToFile(true);
        c.setMessage(file.getAbsolutePath());
        c.send();
        return c;
    }

    public static AsyncHttpURLConnectionExtend postMessage(String url, String postMessage,
                                                           AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
        AsyncHttpURLConnectionExtend c =
                new AsyncHttpURLConnectionExtend("POST", url, 1,
                        events);
        c.setMessage(postMessage);
        c.send();
        return c;
    }

    public static AsyncHttpURLConnectionExtend postFiles(String url, FormData formData,
                                                         AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
        AsyncHttpURLConnectionExtend c =
                new AsyncHttpURLConnectionExtend("POST", url, 2,
                        events);
        RequestParams2 params = new RequestParams2();
        params.getFields().addAll(formData.getTexts());
        params.getFiles().addAll(formData.getFiles());
        c.setParams(params);
        // A fresh random UUID per request keeps each upload's boundary distinct.
        c.setBoundary(UUID.randomUUID().toString());
        c.send();
        // Registered only after send(), so the request has already started when
        // clearUploadConnections can see it.
        synchronized (HttpUtils.class) {
            uploadConnections.add(c);
        }
        return c;
    }
}
