package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in servers on this machine for what the program talks to: the signal server
 * (SignalServer), the desktop data server (DesktopServer) and one HTTP server for the HTTP
 * endpoints, uploads and the files kept. The HTTP server answers the remote-assistance address
 * requests under /a2a/; requests for the code's own hosts reach it through the JVM proxy setting
 * (http.proxyHost/http.proxyPort), which sends absolute URIs, so endpoints are matched on the
 * path alone.
 */
public class StubServers {

    /** Answers one endpoint: the request's body, the answer's text. */
    public interface Endpoint {
        String handle(String body) throws Exception;
    }

    /** Answers an upload: the request's bytes and content type, the answer's text. */
    public interface Upload {
        String handle(byte[] body, String contentType) throws Exception;
    }

    /** Files the servers keep, served as they are by their path. */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
    private final HttpServer http;
    private final SignalServer signal;
    private final DesktopServer desktop;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    public final C2cEndpoints c2c;
    public final HostEndpoints host;

    public StubServers() throws Exception {
        signal = new SignalServer(0);
        desktop = new DesktopServer();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        addA2AEndpoints();
        c2c = new C2cEndpoints(this);
        host = new HostEndpoints(this);
    }

    /** Sends this JVM's HTTP requests for the code's own hosts to the HTTP server, each on a new connection. */
    public void useAsProxy() {
        // a server of an earlier run may have had this port: no kept-alive connection is reused
        System.setProperty("http.keepAlive", "false");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getHttpPort()));
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public SignalServer getSignalServer() {
        return signal;
    }

    /** The URL A2ASDK.init takes as its main URL. */
    public String getA2AUrl() {
        return base() + "/a2a/urls";
    }

    public void addEndpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void addUpload(String path, Upload upload) {
        uploads.put(path, upload);
    }

    public void stop() throws IOException {
        http.stop(0);
        signal.close();
        desktop.close();
    }

    String base() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    private void addA2AEndpoints() {
        addEndpoint("/a2a/urls", new Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONObject urls = new JSONObject().put("access_token_url", base() + "/a2a/token")
                        .put("server_config_url", base() + "/a2a/config")
                        .put("auto_register_url", base() + "/a2a/register");
                return new JSONObject().put("result", 1).put("description", "ok")
                        .put("urls", urls.toString()).toString();
            }
        });
        addEndpoint("/a2a/config", new Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONObject address = new JSONObject().put("ipv4", "127.0.0.1")
                        .put("port", String.valueOf(signal.getPort()));
                JSONObject desktopAddress = new JSONObject().put("ipv4", "127.0.0.1")
                        .put("port", String.valueOf(desktop.getPort()));
                JSONObject desktopConfig = new JSONObject().put("desktop_server_address", desktopAddress)
                        .put("desktop_config", new JSONObject());
                return new JSONObject().put("result", 0).put("description", "ok")
                        .put("signal_address", address.toString())
                        .put("desktop", desktopConfig.toString())
                        .put("voip_address", new JSONArray().put(base() + "/a2a/ice").toString())
                        .toString();
            }
        });
        addEndpoint("/a2a/token", new Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return new JSONObject().put("result", 0).put("description", "ok")
                        .put("access_token", "token-" + System.nanoTime()).put("refresh_time", 3600)
                        .toString();
            }
        });
        addEndpoint("/a2a/ice", new Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                // Session credentials for a call's two ends; no STUN or TURN server runs here.
                Map<String, String> form = HostEndpoints.form(body);
                if (!"ice_server".equals(form.get("type")) || form.get("access_token") == null) {
                    return new JSONObject().put("result", 0).put("description", "bad request").toString();
                }
                return new JSONObject().put("result", 1).put("description", "ok")
                        .put("local_id", form.get("local_id")).put("local_pwd", UUID.randomUUID().toString())
                        .put("remote_id", form.get("remote_id")).put("remote_pwd", UUID.randomUUID().toString())
                        .put("ice_servers", "[]").toString();
            }
        });
        addEndpoint("/a2a/register", new Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return new JSONObject().put("result", 1).put("description", "ok").toString();
            }
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = URI.create(exchange.getRequestURI().toString()).getPath();
        Endpoint endpoint = endpoints.get(path);
        Upload upload = uploads.get(path);
        byte[] file = files.get(path);
        int status = 200;
        String answer;
        try {
            byte[] body = read(exchange.getRequestBody());
            answer = upload != null ? upload.handle(body, exchange.getRequestHeaders().getFirst("Content-Type"))
                    : endpoint == null ? null : endpoint.handle(new String(body, "UTF-8"));
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null && file == null) {
            status = 404;
            answer = "";
        }
        byte[] bytes = file != null ? file : answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", file != null ? "image/jpeg" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
