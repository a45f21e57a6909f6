/*
 * Uploads a local PNG, JPG or GIF image as a multipart POST and reports the outcome through
 * UploadFileCallback. doUpload checks the file, swaps in a compressed temporary copy when the file
 * is over the size limit, adds a JSON "data" field carrying a name token, and hands the form to
 * HttpUtils.postFiles. When the request completes, parseResponse turns the returned image URL into
 * a 300x300 thumbnail URL, and an empty result is reported as a failure.
 */
package com.zalnolio.c2c.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zalnolio.framework.utils.RelayUtils;
import com.zalnolio.framework.utils.http.AsyncHttpURLConnectionExtend;
import com.zalnolio.c2c.utils.https.FormData;
import com.zalnolio.c2c.utils.https.HttpUtils;

import java.io.File;

import org.json.JSONObject;

public class UploadUtils {
	
	/**
	 * Size in bytes (5,242,880) above which an image is recompressed before upload; a file of
	 * exactly this size is sent as is.
	 */
	private static int UPLOAD_SIZE_MAX = 5 * 1024 * 1024;
	public static int UPLOAD_SIZE_COMPRESS = 5 * 1024 * 1024;
	private static String SECURE_KEY =  "SECURE_KEY_PLACEHOLDER";
	
	/**
	 * A missing file or an unsupported type fails at once and returns before any request is made;
	 * otherwise the callback fires later from the HTTP events. The extension test is
	 * case-sensitive, so "photo.JPG" is rejected.
	 */
	public static void doUpload(final Context context, String postUrl, String localFile, UploadFileCallback callback) {
		File file = new File(localFile);
		if (!file.exists()) {
			if (callback != null) {
				callback.onUploadFailed("The local file is not found.");
			}
			return;
		}
		
		FormData formData = new FormData();
		if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") ||
				file.getName().endsWith(".gif")) {
			if (file.length() > UPLOAD_SIZE_MAX) {
				// too large: upload a compressed temporary copy instead
				int index = localFile.lastIndexOf(".");
				// With no dot in the path, the original file is kept and uploaded even though it
				// is over the limit.
				if (index != -1) {
					String expandName = localFile.substring(index + 1);
					// The temporary file keeps the original extension; the decoded bitmap is
					// written into it and recycled once written.
					file = FileUtils.createTempFile(context, expandName);
					Bitmap bitmap = BitmapFactory.decodeFile(localFile);
					FileUtils.compressBmpToFile(bitmap, file);
					bitmap.recycle();
				}
			}
		} else {
			if (callback != null) {
				callback.onUploadFailed("The file type error,only support PNG, git, JPG format.");
			}
			return;
		}
		
		// add upload form data.
		String imagedata = paramsRequestUploadImageJson(file.getName());
		formData.addText("data", imagedata);
		formData.addFile(file.getName(), file);
		HttpUtils.postFiles(postUrl, formData, new AsyncHttpURLConnectionExtend.AsyncHttpEvents() {
			
			@Override
			public void onHttpProgress(int pregress) {
			}
			
			@Override
			public void onHttpError(String errorMessage) {
				if (callback != null) {
					callback.onUploadFailed(errorMessage);
				}
			}
			
			@Override
			public void onHttpComplete(String response) {
				String url = parseResponse(response);
				if (TextUtils.isEmpty(url)) {
					if (callback != null) {
						callback.onUploadFailed("parse failed");
					}
				} else {
					if (callback != null) {
						callback.onUploadSuccess(url);
					}
				}
			}
		});
	}
	
	/**
	 * Returns null unless result is "success"; otherwise it inserts _300x300 before the last dot,
	 * so "img/a.jpg" becomes "img/a_300x300.jpg". Any JSON error is printed and also yields null.
	 */
	private static String parseResponse(String response) {
		Log.d("uploader", "parseResponse " + response);
		String thumbUrl = null;
		try {
			JSONObject respondJson = new JSONObject(response);
			String result = respondJson.getString("result");
			if ("success".equals(result)) {
				String url = respondJson.getString("imageUrl");
				int index = url.lastIndexOf(".");
				if (index > 0) {
					String expandName = url.substring(index);
					thumbUrl = url.substring(0, index)
							+ "_300x300" + expandName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumbUrl;
	}
	
	/**
	 * Builds the upload request JSON with the file name and its token.
	 * @param fileName name of the uploaded file
	 * @return the JSON string
	 */
	private static String paramsRequestUploadImageJson(String fileName) {
		// The token is the lowercase MD5 hex of SECURE_KEY and the file name, joined by a colon.
		String tmpstr = SECURE_KEY + ":" + fileName;
		String token =RelayUtils.md5Hex(tmpstr).toLowerCase();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("{\"file-name\":\"");
		strBuf.append(fileName);
		strBuf.append("\", \"token\":\"");
		strBuf.append(token);
		strBuf.append("\"}");
		return strBuf.toString();
	}
	
	public interface UploadFileCallback {
		
		public void onUploadSuccess(String url);
		
		public void onUploadFailed(String reason);
	}
}
