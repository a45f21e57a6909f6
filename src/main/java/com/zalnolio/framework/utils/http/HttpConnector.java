package com.zalnolio.framework.utils.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP(S) connections of the engine's requests.
 */
public final class HttpConnector {

	public static HttpURLConnection openConnection(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}
}
