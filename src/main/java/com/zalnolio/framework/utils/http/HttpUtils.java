/*
 * Static entry points that build and start AsyncHttpURLConnectionExtend requests: a GET for text,
 * a GET saved into a directory, a POST of text, and a multipart POST upload. Upload instances are
 * kept in a list guarded by the HttpUtils class lock, so clearUploadConnections can stop all of
 * them together.
 */
package com.zalnolio.framework.utils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class HttpUtils {

	// 处理post多个文件上传
	private static ArrayList<AsyncHttpURLConnectionExtend> uploadConnections = new ArrayList<AsyncHttpURLConnectionExtend>();

	public static void clearUploadConnections() {
		synchronized (HttpUtils.class) {
			// The outer lock is held only while this thread starts. The thread first clears every
			// active flag so queued uploads skip their request, then disconnects those already
			// running.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (HttpUtils.class) {
						for (AsyncHttpURLConnectionExtend temp : uploadConnections) {
							temp.setActive(false);
						}
						for (AsyncHttpURLConnectionExtend c : uploadConnections) {
							if (c.getConnection() != null) {
								c.getConnection().disconnect();
								c.getEvents().onHttpError("stop upload");
							}
						}
						uploadConnections.clear();
					}
				}
			}).start();
		}
	}

	public static AsyncHttpURLConnectionExtend getMessage(String url,
			AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
		AsyncHttpURLConnectionExtend att = new AsyncHttpURLConnectionExtend(
				"GET", url, 1, events);
		att.send();
		return att;
	}

	public static AsyncHttpURLConnectionExtend getFiles(String url, File destfile,
			AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
		AsyncHttpURLConnectionExtend att = new AsyncHttpURLConnectionExtend(
				"GET", url, 1, events);
		att.setSaveToFile(true);//保存文件到目录destfile
		// Only the directory is used; the saved file's suffix comes from the URL, not from
		// destfile.
		att.setMessage(destfile.getAbsolutePath());//保存路径，
		att.send();
		return att;
	}

	public static AsyncHttpURLConnectionExtend postMessage(String url,String message,
				AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
		AsyncHttpURLConnectionExtend att = new AsyncHttpURLConnectionExtend(
				"POST", url, 1, events);
		att.setMessage(message);
		att.send();
		return att;
	}

	public static AsyncHttpURLConnectionExtend postFiles(String url,
				RequestParams2 params, AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
		AsyncHttpURLConnectionExtend att = new AsyncHttpURLConnectionExtend(
				"POST", url, 2, events);
		att.setParams(params);
		att.setBoundary(UUID.randomUUID().toString());
		// Starting and registering the upload under the same lock lets a concurrent clear see it
		// once send has returned.
		synchronized (HttpUtils.class) {
			att.send();
			uploadConnections.add(att);
		}
		return att;
	}
}
