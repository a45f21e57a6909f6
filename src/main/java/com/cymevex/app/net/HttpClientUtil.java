package com.cymevex.app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.utils.FileUtil;
import com.cymevex.app.utils.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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

	/**
	 * Posts map and the files of fileMap (null for none) as a multipart form; the answer's text
	 * reaches listener, a failure errorListener.
	 */
	public static void httpPostUploadFileRequest(String url, final Map<String, File> fileMap, final Map<String, String> map,
			final Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
		final String boundary = "----" + System.currentTimeMillis();
		Request<String> request = new Request<String>(Request.Method.POST, url, errorListener) {
			@Override
			public String getBodyContentType() {
				return "multipart/form-data; boundary=" + boundary;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
								+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
					}
					if (fileMap != null) {
						for (Map.Entry<String, File> entry : fileMap.entrySet()) {
							body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
									+ "\"; filename=\"" + entry.getValue().getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							InputStream in = new FileInputStream(entry.getValue());
							FileUtil.copy(in, body);
							body.write("\r\n".getBytes("UTF-8"));
						}
					}
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					return body.toByteArray();
				} catch (IOException e) {
					throw new AuthFailureError(e.getMessage());
				}
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(String response) {
				listener.onResponse(response);
			}
		};
		MyApplication.getInstance().addToRequestQueue(request, tag);
	}

	/**
	 * Shows the image at url in view: defaultImage until it is loaded, errorImage when it fails;
	 * scaleType (null for CENTER_INSIDE) fits it to the view.
	 */
	public static void httpImageLoader(String url, final ImageView view, int defaultImage, final int errorImage,
			ImageView.ScaleType scaleType, String tag) {
		view.setImageResource(defaultImage);
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, scaleType == null ? ImageView.ScaleType.CENTER_INSIDE : scaleType, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						view.setImageResource(errorImage);
					}
				});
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
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileUtil.copy(connection.getInputStream(), body);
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
