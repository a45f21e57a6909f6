package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * The family-care app's server, in memory: members and their bound parents seeded from
 * stubs/data/host.json; log-in by member number or phone number and password, the bind list of
 * a member, a parent's heart rates and steps in a time range, a parent's fraud calls, blood pressure and
 * blood sugar records by page, a member's messages by page, the fraud reminder switch of a
 * binding, a request for remote assistance to a bound parent and its authorisation, and binding a seeded device by its number
 * (the device accepts at once) or removing a binding by the bound number, the bound parents'
 * photos by page and a photo uploaded to a parent's wall (listed first, by its file name), a user's
 * album by page with its cover, and the cover uploaded, and the
 * member's unread counts by sender and kind, which reading clears; a parent's positions (the
 * newest, or a day's track oldest first), a request to report one and to turn the flashlight on;
 * a parent's blood pressure, blood sugar and temperature records of a month; a parent's emergency
 * contacts by slot (saving one with no number is refused with ret_code 2), quick-dial contacts,
 * medication reminders and phone book; the discover tab's adverts; the newest app version (newer
 * than the one asking, or none) and its file; property companies by name and the member's choice;
 * the member's payments; system messages. Requests are forms; answers are {ret_code, ...} with ret_code 0 for success.
 */
public class HostEndpoints {

    private final Map<String, JSONObject> members = new HashMap<String, JSONObject>();
    private final JSONObject binds;
    /** Calls of each parent to numbers marked as fraud. */
    private final JSONObject calls;
    private JSONObject seedApp;
    private final JSONObject payments;
    /** The cover photo of each user's album, by user id. */
    private final JSONObject homePages = new JSONObject();
    /** Each member's unread counts. */
    private final JSONObject unread;

    public HostEndpoints(StubServers servers) throws Exception {
        final JSONObject seed = new JSONObject(new Scanner(HostEndpoints.class.getResourceAsStream("/host.json"), "UTF-8")
                .useDelimiter("\\A").next());
        JSONArray list = seed.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            members.put(list.getJSONObject(i).getString("member_id"), list.getJSONObject(i));
        }
        binds = seed.getJSONObject("binds");
        calls = seed.getJSONObject("calls");
        String base = "/yunTP/api/";
        servers.addEndpoint(base + "user/loginmember.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                for (JSONObject member : members.values()) {
                    boolean named = member.getString("member_num").equals(form.get("account_number"))
                            || member.getString("phone").equals(form.get("phone_number"));
                    if (named && member.getString("password").equals(form.get("password"))) {
                        return new JSONObject().put("ret_code", 0).put("member", member)
                                .put("token", "token-" + member.getString("member_id")).toString();
                    }
                }
                return new JSONObject().put("ret_code", 1).put("ret_msg", "帐号或密码错误").toString();
            }
        });
        servers.addEndpoint(base + "userbind/bind_list", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONArray list = binds.optJSONArray(form.containsKey("id") ? form.get("id") : form.get("user_id"));
                return new JSONObject().put("ret_code", "0")
                        .put("bindlist", list == null ? new JSONArray() : list).toString();
            }
        });
        servers.addEndpoint(base + "userbind/bind", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONArray devices = seed.getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    if (form.get("number").equals(device.getString("phone")) || form.get("number").equals(device.getString("account"))) {
                        if (bind(form.get("id"), device.getString("parent_id")) != null) {
                            return new JSONObject().put("ret_code", "1").put("ret_msg", "USER_BIND_EXIST").toString();
                        }
                        JSONObject bind = new JSONObject(device.toString()).put("remark", form.get("remark"))
                                .put("status", "1").put("apply_id", form.get("id")).put("callremind_status", "0")
                                .put("push_status", "1");
                        if (!binds.has(form.get("id"))) {
                            binds.put(form.get("id"), new JSONArray());
                        }
                        binds.getJSONArray(form.get("id")).put(bind);
                        return new JSONObject().put("ret_code", "0").toString();
                    }
                }
                return new JSONObject().put("ret_code", "1").put("ret_msg", "USER_ACCOUNT_NOT_EXIT").toString();
            }
        });
        servers.addEndpoint(base + "userbind/remove_bind", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                String number = form(body).get("number");
                int removed = 0;
                for (java.util.Iterator<String> it = binds.keys(); it.hasNext();) {
                    JSONArray list = binds.getJSONArray(it.next());
                    for (int i = list.length() - 1; i >= 0; i--) {
                        if (number.equals(list.getJSONObject(i).getString("phone"))) {
                            list.remove(i);
                            removed++;
                        }
                    }
                }
                return new JSONObject().put("ret_code", removed > 0 ? "0" : "1").toString();
            }
        });
        unread = seed.getJSONObject("unread");
        servers.addEndpoint("/yunTP//api/common/messageReply/sendUnReadMsgNum", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONArray list = unread.optJSONArray(form(body).get("user_id"));
                return new JSONObject().put("ret_code", "0").put("unReadNumList", list == null ? new JSONArray() : list)
                        .toString();
            }
        });
        StubServers.Endpoint read = new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONArray list = unread.optJSONArray(form.get("user_id"));
                for (int i = list == null ? -1 : list.length() - 1; i >= 0; i--) {
                    JSONObject count = list.getJSONObject(i);
                    if (count.getString("other_type").equals(form.get("other_type"))
                            && (form.get("from_id") == null || "".equals(form.get("from_id"))
                                    || count.getString("from_id").equals(form.get("from_id")))) {
                        list.remove(i);
                    }
                }
                return new JSONObject().put("ret_code", "0").toString();
            }
        };
        servers.addEndpoint("/yunTP//api/common/messageReply/updateReadFlag", read);
        servers.addEndpoint(base + "common/messageReply/setRead", read);
        final JSONObject photos = seed.getJSONObject("photos");
        servers.addEndpoint(base + "userDynamic/bindPhotos", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONArray all = new JSONArray();
                JSONArray bound = binds.optJSONArray(form.get("id"));
                for (int i = 0; bound != null && i < bound.length(); i++) {
                    JSONArray own = photos.optJSONArray(bound.getJSONObject(i).getString("parent_id"));
                    for (int j = 0; own != null && j < own.length(); j++) {
                        all.put(own.getJSONObject(j));
                    }
                }
                JSONObject paged = new JSONObject().put(form.get("id"), all);
                form.put("parent_id", form.get("id"));
                form.put("pageNo", form.get("cur_page"));
                form.put("pageSize", form.get("page_record"));
                return page(paged, form, "list");
            }
        });
        servers.addEndpoint(base + "userDynamic/userDynamics", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                String user = form.get("view_user_id") == null || form.get("view_user_id").isEmpty() ? form.get("id")
                        : form.get("view_user_id");
                JSONObject own = new JSONObject().put(user, photos.optJSONArray(user) == null ? new JSONArray()
                        : photos.getJSONArray(user));
                form.put("parent_id", user);
                form.put("pageNo", form.get("cur_page"));
                form.put("pageSize", form.get("page_record"));
                JSONObject info = new JSONObject().put("signature", "").put("head_photo", "")
                        .put("home_page_url", homePages.has(user) ? homePages.getString(user) : "");
                return new JSONObject(page(own, form, "list")).put("ret_code", 0).put("userInfo", info).toString();
            }
        });
        servers.addEndpoint(base + "user/uploadHomePage", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                if (form.get("homepage") == null) {
                    return new JSONObject().put("ret_code", 1).toString();
                }
                String url = "http://photos.example/" + form.get("homepage");
                homePages.put(form.get("user_id"), url);
                return new JSONObject().put("ret_code", 0).put("url", url).toString();
            }
        });
        servers.addEndpoint("/yunTP//api/photo_wall/upload.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONObject bind = bind(form.get("user_id"), form.get("parent_id"));
                if (bind == null || form.get("photos") == null) {
                    return new JSONObject().put("ret_code", 1).toString();
                }
                if (!photos.has(form.get("parent_id"))) {
                    photos.put(form.get("parent_id"), new JSONArray());
                }
                String time = new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date());
                JSONArray own = photos.getJSONArray(form.get("parent_id"));
                for (int i = own.length(); i > 0; i--) {
                    own.put(i, own.get(i - 1));
                }
                own.put(0, new JSONObject().put("dynamic_id", "p" + System.nanoTime()).put("user_id", form.get("parent_id"))
                        .put("head_nick", bind.getString("remark")).put("head_photo", "").put("title", "")
                        .put("photo_urls", "http://photos.example/" + form.get("photos")).put("create_day", "")
                        .put("create_time", time).put("address", "").put("latitude", "").put("longitude", ""));
                return new JSONObject().put("ret_code", 0).toString();
            }
        });
        servers.addEndpoint(base + "heart_rate/get.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return inRange(seed.getJSONObject("rates"), form(body), "rates", "time");
            }
        });
        servers.addEndpoint(base + "passometer/get.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return inRange(seed.getJSONObject("steps"), form(body), "passometer", "time");
            }
        });
        servers.addEndpoint(base + "avoid_scams/call_list", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONArray list = calls.optJSONArray(form(body).get("parent_id"));
                return new JSONObject().put("ret_code", "0").put("list", list == null ? new JSONArray() : list)
                        .toString();
            }
        });
        servers.addEndpoint("/yunTP//api/userbind/push_status", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONObject bind = bind(form.get("id"), form.get("parent_id"));
                if (bind == null) {
                    return new JSONObject().put("ret_code", "1").toString();
                }
                bind.put("push_status", form.get("push_status"));
                return new JSONObject().put("ret_code", "0").toString();
            }
        });
        servers.addEndpoint(base + "blood_test/getBloodList", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return page(seed.getJSONObject("pressure"), form(body), "bloodTestList");
            }
        });
        servers.addEndpoint(base + "blood_test/bloodSugar", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return page(seed.getJSONObject("sugar"), form(body), "list");
            }
        });
        servers.addEndpoint(base + "common/messageReply/messageList", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                form.put("parent_id", form.get("userId"));
                return page(seed.getJSONObject("messages"), form, "messagelist");
            }
        });
        servers.addEndpoint("/yunTP//api/blood_test/bloodHistory.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return ofMonth(seed.getJSONObject("pressure"), form(body), "date_time", "test_time", "high_blood", "high_value",
                        "low_blood", "low_value", "heart_value", "heart_value");
            }
        });
        servers.addEndpoint("/yunTP//api/blood_test/bloodSugarHistory.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return ofMonth(seed.getJSONObject("sugar"), form(body), "date_time", "date_time2", "sugar_type", "sugar_type",
                        "sugar_value", "sugar_value");
            }
        });
        servers.addEndpoint("/yunTP//api/temperature/history.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return ofMonth(seed.getJSONObject("temperature"), form(body), "date_time", "date_time", "test_value",
                        "test_value");
            }
        });
        final JSONObject app = seedApp = seed.getJSONObject("app");
        StubServers.Endpoint apkInfo = new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                if (app.getInt("server_ver_code") <= Integer.parseInt(form(body).get("version_code"))) {
                    return new JSONObject().put("ret_code", 1).put("ret_msg", "no newer version").toString();
                }
                return new JSONObject(app.toString()).put("ret_code", 0)
                        .put("apk_url", "http://app-server.example:8074/yunTP/api/app/child.apk").toString();
            }
        };
        servers.addEndpoint(base + "app/getAPKFileInfo.do", apkInfo);
        servers.addEndpoint(base + "app/child.apk", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return "child " + app.getString("server_ver_code");
            }
        });
        servers.addEndpoint(base + "property/list.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                String name = form(body).get("name");
                JSONArray all = seed.getJSONArray("properties");
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (name == null || all.getJSONObject(i).getString("property_name").contains(name)) {
                        list.put(all.getJSONObject(i));
                    }
                }
                return new JSONObject().put("ret_code", "0").put("ret_msg", list.length() == 0 ? "没有找到物业" : "")
                        .put("propertyList", list).toString();
            }
        });
        servers.addEndpoint(base + "property/save.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                members.get(form.get("member_id")).put("property_id", form.get("property_id"));
                return new JSONObject().put("ret_code", "0").toString();
            }
        });
        payments = seed.getJSONObject("payments");
        servers.addEndpoint(base + "shop/payment/list.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONArray list = payments.optJSONArray(form(body).get("memberId"));
                return new JSONObject().put("ret_code", "0").put("payHistoryList", list == null ? new JSONArray() : list)
                        .toString();
            }
        });
        servers.addEndpoint(base + "shop/payment/delete.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                String id = form(body).get("phId");
                for (java.util.Iterator<String> it = payments.keys(); it.hasNext();) {
                    JSONArray list = payments.getJSONArray(it.next());
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("phId").equals(id)) {
                            list.remove(i);
                            return new JSONObject().put("ret_code", "0").toString();
                        }
                    }
                }
                return new JSONObject().put("ret_code", "2").toString();
            }
        });
        servers.addEndpoint(base + "common/systemMessage/get.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                String id = form(body).get("messageId");
                JSONArray all = seed.getJSONArray("system_messages");
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (id == null || id.isEmpty() || all.getJSONObject(i).getString("messageId").equals(id)) {
                        return new JSONObject().put("ret_code", "0").put("message", all.getJSONObject(i)).toString();
                    }
                }
                return new JSONObject().put("ret_code", "1").put("message", new JSONObject()).toString();
            }
        });
        servers.addEndpoint(base + "advertising/get.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                return new JSONObject().put("ret_code", "0").put("advertising", seed.getJSONArray("adverts"))
                        .put("shopping_url", "http://shop.example/").toString();
            }
        });
        for (final String kind : new String[] { "shortcut", "remind", "phonebook" }) {
            servers.addEndpoint(base + "install/" + kind + "/list.do", new StubServers.Endpoint() {
                @Override
                public String handle(String body) throws Exception {
                    JSONArray list = seed.getJSONObject(kind).optJSONArray(form(body).get("parent_id"));
                    return new JSONObject().put("ret_code", "0").put("list", list == null ? new JSONArray() : list).toString();
                }
            });
        }
        final JSONObject emergency = seed.getJSONObject("emergency");
        servers.addEndpoint(base + "install/emergency/list.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                JSONArray list = emergency.optJSONArray(form(body).get("parent_id"));
                return new JSONObject().put("ret_code", "0").put("list", list == null ? new JSONArray() : list).toString();
            }
        });
        servers.addEndpoint(base + "install/save_emergency.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONObject contact = new JSONObject(form.get("emergency_json")).put("headphoto", "");
                if (contact.getString("phone").isEmpty()) {
                    return new JSONObject().put("ret_code", "2").toString();
                }
                if (!emergency.has(form.get("parent_id"))) {
                    emergency.put(form.get("parent_id"), new JSONArray());
                }
                JSONArray list = emergency.getJSONArray(form.get("parent_id"));
                removeOrder(list, contact.getString("order"));
                list.put(contact);
                return new JSONObject().put("ret_code", "0").put("headphoto", "").toString();
            }
        });
        servers.addEndpoint(base + "install/emergency/delete.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                JSONArray list = emergency.optJSONArray(form.get("parent_id"));
                return new JSONObject().put("ret_code", list != null && removeOrder(list, form.get("order")) ? "0" : "2")
                        .toString();
            }
        });
        final JSONObject positions = seed.getJSONObject("positions");
        servers.addEndpoint(base + "message/gps/request", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                boolean bound = bind(form.get("id"), form.get("parent_id")) != null;
                return new JSONObject().put("ret_code", bound ? 0 : 1).put("ret_msg", bound ? "定位请求已发送" : "未绑定")
                        .toString();
            }
        });
        servers.addEndpoint(base + "message/gps/getNowlocation", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                form.put("start_time", "0");
                form.put("end_time", String.valueOf(System.currentTimeMillis()));
                JSONArray all = new JSONObject(inRange(positions, form, "list", "timestamp")).getJSONArray("list");
                if (all.length() == 0) {
                    return new JSONObject().put("ret_code", 1).put("ret_msg", "无定位数据").toString();
                }
                return new JSONObject().put("ret_code", 0).put("gpsInformation", all.getJSONObject(0)).toString();
            }
        });
        servers.addEndpoint(base + "message/gps/get", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                form.put("start_time", form.get("starttime"));
                form.put("end_time", form.get("endtime"));
                JSONArray newestFirst = new JSONObject(inRange(positions, form, "list", "timestamp")).getJSONArray("list");
                JSONArray track = new JSONArray();
                for (int i = newestFirst.length() - 1; i >= 0; i--) {
                    track.put(newestFirst.get(i));
                }
                return new JSONObject().put("ret_code", 0).put("gps_json", track).toString();
            }
        });
        servers.addEndpoint(base + "remote/flashlight.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                return new JSONObject().put("ret_code", bind(form.get("user_id"), form.get("to_user_id")) != null ? 0 : 1)
                        .toString();
            }
        });
        servers.addEndpoint(base + "remote/auth.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                return new JSONObject().put("ret_code", bind(form.get("user_id"), form.get("to_user_id")) != null ? 0 : 1)
                        .toString();
            }
        });
        StubServers.Endpoint cancel = new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                // the other member hears that the assistance was refused
                cn.jpush.android.api.JPushInterface.deliver(new JSONObject().put("ret_code", "0").put("msg_type", "57")
                        .put("other_id", form.get("user_id")).put("to_user_id", form.get("to_user_id")).toString());
                return new JSONObject().put("ret_code", 0).toString();
            }
        };
        servers.addEndpoint(base + "remote/cancel.do", cancel);
        servers.addEndpoint(base + "remote/assist.do", new StubServers.Endpoint() {
            @Override
            public String handle(String body) throws Exception {
                Map<String, String> form = form(body);
                if (bind(form.get("user_id"), form.get("to_user_id")) == null) {
                    return new JSONObject().put("ret_code", 1).toString();
                }
                // the other member hears the request (they authorise it with auth.do)
                JSONObject asker = members.get(form.get("user_id"));
                cn.jpush.android.api.JPushInterface.deliver(new JSONObject().put("ret_code", "0").put("msg_type", "53")
                        .put("other_id", form.get("user_id")).put("other_account", asker.getString("member_num"))
                        .put("token", "remote-" + System.nanoTime()).toString());
                return new JSONObject().put("ret_code", 0).toString();
            }
        });
    }

    /** Removes the contact in the slot; whether there was one. */
    private static boolean removeOrder(JSONArray contacts, String order) throws Exception {
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("order").equals(order)) {
                contacts.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A member's record. */
    public JSONObject memberOf(String memberId) {
        return members.get(memberId);
    }

    /** A member's payments. */
    public JSONArray paymentsOf(String memberId) throws Exception {
        return payments.getJSONArray(memberId);
    }

    /** Sets the newest version the server offers. */
    public void setLatestVersion(int versionCode) throws Exception {
        seedApp.put("server_ver_code", String.valueOf(versionCode));
    }

    /** A member's unread counts. */
    public JSONArray unreadOf(String userId) throws Exception {
        return unread.getJSONArray(userId);
    }

    /** The binding of a member to a parent, or null. */
    public JSONObject bind(String userId, String parentId) throws Exception {
        JSONArray list = binds.optJSONArray(userId);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("parent_id").equals(parentId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A parent's records between start_time and end_time (ms); each is seeded as minutes before
     * the request and answered with its time as yyyy-MM-dd HH:mm:ss.
     */
    private static String inRange(JSONObject records, Map<String, String> form, String listName, String timeName)
            throws Exception {
        long start = Long.parseLong(form.get("start_time"));
        long end = Long.parseLong(form.get("end_time"));
        JSONArray seeded = records.optJSONArray(form.get("parent_id"));
        JSONArray list = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject record = new JSONObject(seeded.getJSONObject(i).toString());
            long time = System.currentTimeMillis() - record.getLong("minutes_ago") * 60000;
            record.remove("minutes_ago");
            if (time >= start && time <= end) {
                list.put(record.put(timeName, format.format(new Date(time))));
            }
        }
        return new JSONObject().put("ret_code", "0").put(listName, list).toString();
    }

    /**
     * A parent's records (seeded newest first) dated (yyyy-MM-dd HH:mm) between start_time and end_time, oldest first,
     * each with the fields it has renamed as the pairs (seeded name, answered name) say.
     */
    private static String ofMonth(JSONObject records, Map<String, String> form, String... names) throws Exception {
        JSONArray seeded = records.optJSONArray(form.get("parent_id"));
        JSONArray list = new JSONArray();
        for (int i = seeded == null ? -1 : seeded.length() - 1; i >= 0; i--) {
            JSONObject record = seeded.getJSONObject(i);
            String date = record.getString(names[0]);
            if (date.compareTo(form.get("start_time")) >= 0 && date.compareTo(form.get("end_time")) <= 0) {
                JSONObject answer = new JSONObject();
                for (int n = 0; n < names.length; n += 2) {
                    answer.putOpt(names[n + 1], record.opt(names[n]));
                }
                list.put(answer);
            }
        }
        return new JSONObject().put("ret_code", 0).put("list", list).toString();
    }

    /** One page (pageNo from 1, pageSize) of the records of parent_id, newest first as seeded. */
    private static String page(JSONObject records, Map<String, String> form, String listName) throws Exception {
        JSONArray all = records.optJSONArray(form.get("parent_id"));
        int size = Integer.parseInt(form.get("pageSize"));
        int pageNo = Integer.parseInt(form.get("pageNo"));
        int count = all == null ? 0 : all.length();
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * size; i < Math.min(count, pageNo * size); i++) {
            list.put(all.getJSONObject(i));
        }
        return new JSONObject().put("ret_code", "0").put(listName, list).put("page_no", String.valueOf(pageNo))
                .put("total_page", String.valueOf((count + size - 1) / size)).toString();
    }

    /** The fields of a form, urlencoded or multipart (a file part's field holds its file name). */
    static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        if (body.startsWith("--")) {
            String boundary = body.substring(0, body.indexOf("\r\n"));
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                java.util.regex.Matcher name = java.util.regex.Pattern
                        .compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                int content = part.indexOf("\r\n\r\n");
                if (name.find() && content > 0) {
                    form.put(name.group(1), name.group(3) != null ? name.group(3)
                            : part.substring(content + 4, part.length() - 2));
                }
            }
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
