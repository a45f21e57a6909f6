package com.cymevex.app.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.utils.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the app's forms to its server: through the Volley queue with callbacks on the main
 * thread, or synchronously for background threads. Answers are JSON with ret_code.
 */
public class HttpClientUtil {

	/** Adds what every request carries: the app's version, the platform and the time. */
	public static void addVolComm(Context context, Map<String, String> map) {
		map.put("app_version", String.valueOf(MyApplication.getAppVersionCode(context)));
		map.put("os_type", "android");
		map.put("timestamp", String.valueOf(System.currentTimeMillis()));
	}

	/** addVolComm and the logged-in member's id. */
	public static void addCommValue(Context context, Map<String, String> map) {
		addVolComm(context, map);
		map.put("user_id", PreferenceUtil.getId(context));
	}

	/** Posts map as a form; the answer's text reaches listener, a failure errorListener. */
	public static void httpPostForNormal(String url, final Map<String, String> map,
			Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request, tag);
	}

	/** Posts map as a form and returns the answer's text, or null when it fails. */
	public static String post(String url, Map<String, String> map) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(encode(map).getBytes("UTF-8"));
				out.close();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				in.close();
				return new String(body.toByteArray(), "UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String encode(Map<String, String> map) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
