/*
 * Runs one HTTP request per instance on a background worker with HttpURLConnection and reports the
 * outcome through the AsyncHttpEvents callbacks. send picks the worker: the shared three-thread
 * pool for multipart uploads, or a new thread otherwise. executeRequest opens and configures the
 * connection, writes the body, then either reads the reply as text or streams it into a temporary
 * file in the directory held in message. A type 2 POST body has one JSON "data" part before each
 * file part, then the form fields, then the closing boundary. Setters must be called before send,
 * and callers that stop uploads share the active flag and the connection field.
 */
package com.zalnolio.framework.utils.http;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background thread to handle http operations with HttpURLConnection.
 */
public class AsyncHttpURLConnectionExtend {
	/**
	 * Counts EOF retries on this instance; a retry reuses the same object, so the count carries
	 * over and allows at most five further attempts.
	 */
	private int retries = 0;
	private int maxRetries = 5;
	private boolean saveToFile = false;

	/**
	 * Read only when the queued runnable starts, so clearing it does not interrupt a request that
	 * is already running.
	 */
	private boolean active = true;// 为 false 时停止目前正在上传的文件
	private final String method;
	private String contentType;
	private final String url;
	private final AsyncHttpEvents events;
	private String message; // 传送之文本信息，下载时为保存目录
	/**
	 * Assigned at the start of executeRequest and set back to null in its finally block, so
	 * getConnection returns null outside a running request.
	 */
	private HttpURLConnection connection;
	private DataOutputStream outputStream;
	private RequestParams2 params; // 传送之文件
	private String boundary;
	private final int type; // 1.文本;2.文件

	/**
	 * Static and shared by every instance; send replaces it with a new pool of three if it has
	 * been shut down.
	 */
	public static ExecutorService threadPool = Executors
			.newFixedThreadPool(3);

	/**
	 * Http请求回调函数.
	 */
	public interface AsyncHttpEvents {
		abstract void onHttpComplete(String response);

		abstract void onHttpError(String description);

		abstract void onHttpProgress(int progress);
	}

	/**
	 * http 异步请求
	 * 
	 * @param method
	 * @param url
	 * @param type
	 * @param events
	 */
	public AsyncHttpURLConnectionExtend(String method, String url, int type,
			AsyncHttpURLConnectionExtend.AsyncHttpEvents events) {
		this.method = method;
		this.url = url;
		this.events = events;
		this.type = type;
	}

	public void setParams(RequestParams2 params) {
		this.params = params;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public void setSaveToFile(boolean saveToFile) {
		this.saveToFile = saveToFile;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public AsyncHttpEvents getEvents() {
		return events;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * HttpURLConnection 配置
	 * 
	 * @throws ProtocolException
	 */
	public void configureConnection() throws ProtocolException {
		// Requires connection to be open already, which is why only executeRequest calls this,
		// right after openConnection.
		connection.setRequestMethod(method);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setRequestProperty("connection", "Keep-Alive");
		connection.setRequestProperty("Charsert", "UTF-8");
		connection.setConnectTimeout(60 * 1000);
		connection.setReadTimeout(60 * 1000);
		// A content type is chosen only for POST with type 1 or 2; GET and any other type fall
		// through to text/plain below.
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			switch (type) {
			case 1:
				contentType = "text/plain; charset=utf-8";
				break;
			case 2:
				contentType = "multipart/form-data; boundary=" + boundary;
				break;
			}
		}
		if (contentType == null) {
			contentType = "text/plain; charset=utf-8";
		}
		connection.setRequestProperty("Content-Type", contentType);
	}

	/**
	 * 执行http
	 */
	public void send() {
		// The active check runs when the task starts, not when it is queued, so an upload still
		// waiting in the pool reports "stop upload" instead of running.
		Runnable runnable = new Runnable() {
			public void run() {
				if (active) {
					executeRequest();
				} else {
					events.onHttpError("stop upload");
				}
			}
		};
		// 文件上传
		if (type == 2) {
			if (threadPool.isShutdown()) {
				threadPool = Executors
						.newFixedThreadPool(3);
			}
			threadPool.execute(runnable);
		} else {
			new Thread(runnable).start();
		}
	}

	/**
	 * 异步http请求
	 */
	private void executeRequest() {
		InputStream stream = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			connection = HttpConnector.openConnection(url);
			// 1.connection配置
			configureConnection();
			// 2.connect
			connection.connect();
			// 3.send message or file
			writeBody();
			// 4.wait response
			int responseCode = connection.getResponseCode();
			// Only 200 counts as success; any other code, including other 2xx codes, goes to
			// onHttpError with the status line from getHeaderField(null).
			if (responseCode == 200) {
				stream = connection.getInputStream();
				String response = null;
				if (saveToFile) {
					// The suffix is taken from the last path segment without its dot, e.g. "apk" for a
					// url ending "/a.apk". With no dot past position 0 in that segment nothing is
					// saved, yet onHttpComplete still fires with null.
					String name = url.split("[?#]")[0];
					name = name.substring(name.lastIndexOf("/") + 1);
					int pos = name.lastIndexOf(".");
					if (pos > 0) {
						String suffix = name.substring(pos + 1);
						// Yields a name such as zalnolio<random digits>.apk inside the message
						// directory; a null result becomes an IOException handled below.
						File file = createTempFile(message, suffix);
						if (file != null) {
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bis = new BufferedInputStream(stream);

							int len = 0;
							byte[] data = new byte[1024];
							while ((len = bis.read(data)) != -1) {
								bos.write(data, 0, len);
							}
							bos.flush();
							fos.flush();
						} else {
							throw new IOException("Cannot create file in " + message);
						}
					}
				} else {
					response = readStream(stream);
				}
				// The connection is released before onHttpComplete, so the callback cannot use
				// getConnection.
				connection.disconnect();
				events.onHttpComplete(response);
			} else {
				events.onHttpError("Non-200 response to " + method + " to URL: "
						+ url + " : " + connection.getHeaderField(null));
				connection.disconnect();
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			events.onHttpError("HTTP " + method + " to " + url + " timeout");
		} catch (EOFException e) {
			// 连接中断时重试
			if (retries < maxRetries) {
				retries++;
				send();
			} else {
				events.onHttpError("HTTP " + method + " to " + url
						+ " error: " + e.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			events.onHttpError("HTTP " + method + " to " + url + " error: "
					+ e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			events.onHttpError("HTTP " + method + " to " + url + " error: "
					+ e.getMessage());
		} finally {
			// If closing fails here, onHttpError can fire after onHttpComplete has already fired
			// for the same request.
			connection = null;
			try {
				if (stream != null) {
					stream.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				events.onHttpError("HTTP " + method + " to " + url + " error: "
						+ e.getMessage());
			}
		}
	}

	/**
	 * 发送请求
	 * 
	 * @throws Exception
	 */
	private void writeBody() throws Exception {
		// GET requests write no body.
		if (method.equals("POST")) {

			try {
				outputStream = new DataOutputStream(
						connection.getOutputStream());
				switch (type) {
				case 1:
					if (!TextUtils.isEmpty(message)) {
						byte[] encrypt = message.getBytes("utf-8");
						outputStream.write(encrypt);
						outputStream.flush();
					}
					break;
				case 2:
					// Files are written before the plain fields, and the footer closes the
					// multipart body with "--boundary--".
					writeFiles();
					writeFormFields();
					writeFooter();
					outputStream.flush();
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				// The output stream is closed whether writing succeeded or threw.
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	private void writeFileHeader(String fileName) throws Exception {
		String parameter = "";
		// The token is the MD5 hex of the fixed prefix, a colon and the file name, and is sent
		// with the name in the "data" part.
		String token = md5("YOUR_TOKEN_SALT" + ":" + fileName);
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n").append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"data\"\r\n\r\n");
		// Builds JSON such as {"file-name":"a.png", "token":"<32 hex digits>"}; the name is
		// inserted as given.
		parameter = "{\"file-name\":\"";
		parameter += fileName + "\", \"token\":\"" + token + "\"}";
		sb.append(parameter);
		outputStream.write(sb.toString().getBytes());
	}

	private void writeFormFields() throws Exception {
		// Values are URL-encoded (for example "a b" becomes "a+b"); field names are written as
		// given.
		for (FormField field : params.getFields()) {
			String name = field.getName();
			String value = field.getValue();
			outputStream.writeBytes("--" + boundary + "\r\n");
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\""
							+ name + "\"\r\n");
			outputStream.writeBytes("\r\n");
			outputStream.writeBytes(encode(value));
			outputStream.write("\r\n".getBytes());
		}
	}

	private void writeFiles() throws Exception {
		// Each file is loaded fully into memory by readFile before it is written.
		for (UploadFile file : params.getFiles()) {
			String fileName = file.getName();
			File files = file.getFile();
			writeFileHeader(fileName);
			outputStream.writeBytes("\r\n--" + boundary + "\r\n");
			outputStream
					.writeBytes("Content-Disposition: form-data;name=\"file\";filename=\""
							+ fileName + "\"\r\n");
			outputStream
					.writeBytes("Content-Type:application/octet-stream\r\n");
			outputStream.writeBytes("\r\n");
			outputStream.write(readFile(files));
			outputStream.write("\r\n".getBytes());
		}
	}

	private void writeFooter() throws Exception {
		outputStream.writeBytes("--" + boundary + "--\r\n");
	}

	/**
	 * Converts each signed digest byte to 0..255 and pads it to two hex digits (for example -1
	 * becomes "ff" and 10 becomes "0a"), giving 32 characters, or null if MD5 is unavailable.
	 */
	public String md5(String string) {
		byte[] hash;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			hash = md.digest();
			StringBuffer res = new StringBuffer("");
			for (int i = 0; i < hash.length; i++) {
				int b = hash[i];
				if (b < 0)
					b += 256;
				if (b < 16)
					res.append("0");
				res.append(Integer.toHexString(b));
			}
			return res.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String readStream(InputStream inputStream) {
		// The "\\A" delimiter makes the whole stream a single token, and an empty body returns "".
		Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * Creates the directory if it is missing; returns null when the temporary file cannot be
	 * created.
	 */
	private static File createTempFile(String path, String type) {
		File dirFile = new File(path);
		File file = null;
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			file = File.createTempFile("zalnolio", "." + type, dirFile);
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * Copies in 1000-byte chunks; returns null if the file is missing or a read fails.
	 */
	public static byte[] readFile(File file) {
		byte[] buf = null;
		FileInputStream fs = null;
		ByteArrayOutputStream baos = null;
		try {
			fs = new FileInputStream(file);
			baos = new ByteArrayOutputStream(1000);
			byte[] temp = new byte[1000];
			int i = 0;
			while ((i = fs.read(temp)) != -1) {
				baos.write(temp, 0, i);
			}
			buf = baos.toByteArray();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}
}
