/*
 * Downloads one URL to a local file on a new background thread and reports the outcome through
 * DownloadEvents. send() starts the thread, which opens the connection with 8-second connect and
 * read timeouts, requires HTTP 200, then streams the body to path in 1 KB chunks. Failures reach
 * the caller only as messages passed to onFailed. An EOFException before streaming begins restarts
 * the whole request on another thread, up to maxCount times.
 */
package com.zalnolio.c2c.utils.https;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Scanner;

import com.zalnolio.framework.utils.http.HttpConnector;

public class Downloads {

    private static final int HTTP_TIMEOUT_MS = 8000;
    private final String url;
    private final DownloadEvents events;
    private final String path;
    /**
     * Number of retries already started after an EOFException; every retry thread reuses this same
     * instance, so they all share this counter.
     */
    private int count = 0;
    private int maxCount = 5;

    public Downloads(String url, String path, DownloadEvents events) {

        this.url = url;
        this.events = events;
        this.path = path;
        count = 0;
    }

    /**
     * Returns at once; every outcome arrives later through events on the worker thread, never on
     * the caller's thread.
     */
    public void send() {
        Runnable runHttp = new Runnable() {
            public void run() {
                sendHttpMessage();
            }
        };
        new Thread(runHttp).start();
    }

    private static String drainStream(InputStream in) {
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void sendHttpMessage() {
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(url);

            connection.setDoInput(true);
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);

            // Connect.
            connection.connect();
            int responseCode = connection.getResponseCode();

            // Any status but 200, including other 2xx codes, ends the download with onFailed;
            // getHeaderField(null) supplies the status line for the message.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                events.onFailed(
                        "Non-200 response to URL: " + url + " : " + connection.getHeaderField(null));
                connection.disconnect();
                return;
            }

            File file = new File(path);
            FileOutputStream fi = null;
            try {

                // The response stream is opened before the file is created, so a failure here
                // leaves no new file at path.
                InputStream input = connection.getInputStream();
                // Returns false without error if the file already exists; the FileOutputStream
                // below then truncates it.
                file.createNewFile();
                fi = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                int size = 0;
                while ((size = input.read(buf)) != -1) {
                    fi.write(buf, 0, size);
                }
                input.close();
                events.onSuccess(path);
            } catch (Exception e) {
                e.printStackTrace();
                events.onFailed("HTTP  to " + url + " error: " + e.getMessage());
            } finally {
                try {
                    connection.disconnect();
                    if (fi != null) {
                        fi.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            events.onFailed(
                    "HTTP  to " + url + " timeout");
        } catch (EOFException e) {
            // Only reached from connect or getResponseCode. With maxCount 5, counts 0 through 4
            // each start a retry, so the sixth EOF in a row is reported as a failure. This thread
            // ends after starting the retry.
            if (count < maxCount) {
                send();
                count++;
            } else {

                events.onFailed(
                        "HTTP  to " + url
                                + " error: " + e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            events.onFailed(
                    "HTTP  to " + url
                            + " error: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            events.onFailed("HTTP  to " + url
                    + " error: " + e.getMessage());
        }
    }

    /**
     * Callbacks run on the download thread; onSuccess receives the same path given to the
     * constructor.
     */
    public interface DownloadEvents {

        void onSuccess(String dir);

        void onFailed(String msg);
    }
}
