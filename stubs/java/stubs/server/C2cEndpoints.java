package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * The c2c helper app's server, in memory: users and friends seeded from stubs/data/c2c.json;
 * log-in by phone number and security code, token log-in, friend list, add and remove a friend,
 * a friend's note, user info, opinions and service records, and an uploaded portrait, kept and
 * served back. Answers are {code, isError, msg, ...} with code 1 for success, 2 for an unknown
 * token.
 */
public class C2cEndpoints {

    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<String>> friends = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> remarks = new LinkedHashMap<String, String>();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();
    /** Opinions sent, in order. */
    public final List<String> comments = new ArrayList<String>();
    private int serviceLog;
    private final StubServers servers;

    public C2cEndpoints(StubServers servers) throws Exception {
        this.servers = servers;
        JSONObject seed = new JSONObject(read(C2cEndpoints.class.getResourceAsStream("/c2c.json")));
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getString("account_id"), user);
        }
        JSONObject seedFriends = seed.getJSONObject("friends");
        for (Iterator<String> it = seedFriends.keys(); it.hasNext(); ) {
            String id = it.next();
            List<String> ids = new ArrayList<String>();
            JSONArray array = seedFriends.getJSONArray(id);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
            friends.put(id, ids);
        }
        servers.addEndpoint("/cchelper/ota/findNewVersion", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return new JSONObject().put("result", 0).put("version", "1.0").toString();
            }
        });
        String base = "/c2c/";
        servers.addEndpoint(base + "user/user_login", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONObject req = new JSONObject(body);
                for (JSONObject user : users.values()) {
                    if (user.getString("phone_number").equals(req.optString("phone_number"))) {
                        if (user.getString("security_code").equals(req.optString("security_code"))) {
                            return login(user.getString("account_id"));
                        }
                        return answer(3, "Wrong security code");
                    }
                }
                return answer(0, "No such user");
            }
        });
        servers.addEndpoint(base + "user/token_login", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                return login(account);
            }
        });
        servers.addEndpoint(base + "relation/get_friend_list", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                JSONArray data = new JSONArray();
                for (String id : friendsOf(account)) {
                    data.put(userJson(account, id));
                }
                return ok().put("total_count", data.length()).put("data", data).toString();
            }
        });
        servers.addEndpoint(base + "relation/add_friend", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                String friend = req.optString("friend_id");
                if (!users.containsKey(friend) || friend.equals(account)) {
                    return answer(5, "No such user");
                }
                if (!friendsOf(account).contains(friend)) {
                    friendsOf(account).add(friend);
                }
                if (!friendsOf(friend).contains(account)) {
                    friendsOf(friend).add(account);
                }
                return ok().toString();
            }
        });
        servers.addEndpoint(base + "relation/remove_friend", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                friendsOf(account).remove(req.optString("friend_id"));
                return ok().toString();
            }
        });
        servers.addEndpoint(base + "relation/set_friend_remark", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                remarks.put(account + ":" + req.optString("friend_id"), req.optString("friend_remark"));
                return ok().toString();
            }
        });
        servers.addEndpoint(base + "user/get_user_info", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                // any logged-in user may ask for an account's info, with the user's own token
                JSONObject req = new JSONObject(body);
                String asker = null;
                for (Map.Entry<String, String> entry : tokens.entrySet()) {
                    if (entry.getValue().equals(token(req))) {
                        asker = entry.getKey();
                    }
                }
                if (asker == null) {
                    return answer(2, "Illegal token");
                }
                if (!users.containsKey(req.optString("account_id"))) {
                    return answer(5, "No such user");
                }
                JSONObject answer = ok();
                JSONObject user = userJson(asker, req.optString("account_id"));
                for (Iterator<String> it = user.keys(); it.hasNext(); ) {
                    String key = it.next();
                    answer.put(key, user.get(key));
                }
                return answer.toString();
            }
        });
        servers.addEndpoint(base + "user/set_user_info", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                JSONObject info = req.optJSONObject("info");
                if (info != null) {
                    for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                        String key = it.next();
                        users.get(account).put(key, info.get(key));
                    }
                }
                return ok().toString();
            }
        });
        servers.addUpload("/c2c/upload", new StubServers.Upload() {
            @Override
            public String handle(byte[] body, String contentType) throws Exception {
                // multipart form data: the part with a file name is the picture
                String text = new String(body, "ISO-8859-1");
                String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                int name = text.indexOf("filename=\"");
                if (name < 0) {
                    return new JSONObject().put("result", "failed").toString();
                }
                String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
                int start = text.indexOf("\r\n\r\n", name) + 4;
                byte[] file = Arrays.copyOfRange(body, start, text.indexOf(boundary, start));
                String stem = "/c2c/files/" + UUID.randomUUID();
                String type = fileName.substring(fileName.lastIndexOf('.'));
                // kept under its own name and under the thumbnail name that the app shows
                servers.files.put(stem + type, file);
                servers.files.put(stem + "_300x300" + type, file);
                return new JSONObject().put("result", "success").put("imageUrl", servers.base() + stem + type)
                        .toString();
            }
        });
        servers.addEndpoint(base + "service/comment", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                comments.add(req.optString("comment"));
                return ok().toString();
            }
        });
        servers.addEndpoint(base + "service/start", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                return ok().put("service_log_id", String.valueOf(++serviceLog)).toString();
            }
        });
        servers.addEndpoint(base + "service/stop", new Authorized() {
            @Override
            String handle(String account, JSONObject req) throws Exception {
                return ok().toString();
            }
        });
    }

    /** An endpoint that needs account_id with its token. */
    private abstract class Authorized implements StubServers.Endpoint {
        @Override
        public String handle(String body) throws Exception {
            JSONObject req = new JSONObject(body);
            String account = req.optString("account_id");
            if (!users.containsKey(account) || !token(req).equals(tokens.get(account))) {
                return answer(2, "Illegal token");
            }
            return handle(account, req);
        }

        abstract String handle(String account, JSONObject req) throws Exception;
    }

    private static String token(JSONObject req) {
        return req.has("token") ? req.optString("token") : req.optString("login_token");
    }

    private List<String> friendsOf(String account) {
        List<String> ids = friends.get(account);
        if (ids == null) {
            ids = new ArrayList<String>();
            friends.put(account, ids);
        }
        return ids;
    }

    private JSONObject userJson(String owner, String id) throws Exception {
        JSONObject user = new JSONObject(users.get(id).toString());
        user.remove("security_code");
        String remark = remarks.get(owner + ":" + id);
        if (remark != null) {
            user.put("friend_remark", remark);
        }
        return user;
    }

    private String login(String account) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(account, token);
        JSONObject user = users.get(account);
        boolean hasInfo = user.optString("other_nickname").length() > 0;
        return ok().put("token", token).put("token_expired_at", System.currentTimeMillis() / 1000 + 86400)
                .put("account_id", account).put("has_info", hasInfo ? 1 : 0)
                .put("upload_url", servers.base() + "/c2c/upload").toString();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1).put("isError", false).put("msg", "ok");
    }

    private static String answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("isError", true).put("msg", msg).toString();
    }

    static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
