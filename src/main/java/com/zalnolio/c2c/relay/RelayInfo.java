/*
 * Builds and parses the JSON strings sent as relay messages between accounts. Each message is
 * either a request carrying a type or a response carrying a result, and both nest a user-info
 * object. The two static builders produce the string to send, and the constructor passes a
 * received string to parse. Parse fills only the fields whose keys are present, so a missing type
 * or result stays 0 and a missing userinfo key leaves info null. JSON errors are printed and
 * swallowed, so a malformed string yields an object holding only the fields read before the
 * failure.
 */
package com.zalnolio.c2c.relay;

import com.zalnolio.c2c.net.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RelayInfo {

    /**
     * These are the values written under the request_discription key, so a receiver can tell a
     * request from a response by comparing getRequestDiscription against them.
     */
    public static final String REQUEST_DISCRIPTION_REQUEST = "c2c_remote_request";
    public static final String REQUEST_DISCRIPTION_RESPOND = "c2c_remote_response";

    private static final String REQUEST_DISCRIPTION = "request_discription";
    private static final String ACCOUNT_ID = "account_id";
    private static final String TYPE = "type";
    private static final String RESULT = "result";
    private static final String USERINFO = "userinfo";
    private static final String NICKNAME = "nickname";
    private static final String AVATAR = "avatar";

    private String requestDiscription;
    private String accountId;
    private int type;
    private int result;
    private UserInfo info;

    public RelayInfo(String relayInfo) {
        parse(relayInfo);
    }

    /**
     * The top-level account_id holds remoteAccountId, while the nested account_id holds the id of
     * the passed UserInfo. The nested literal keys match NICKNAME, AVATAR and ACCOUNT_ID so that
     * parse can read them back. A null info throws NullPointerException, which the JSONException
     * catch does not handle.
     */
    public static String getRequestRelayStr(String remoteAccountId, int type, UserInfo info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(REQUEST_DISCRIPTION, REQUEST_DISCRIPTION_REQUEST);
            jsonObject.put(ACCOUNT_ID, remoteAccountId);
            jsonObject.put(TYPE, type);
            JSONObject jsonObjectInfo = new JSONObject();
            jsonObjectInfo.put("nickname", info.getNickName());
            jsonObjectInfo.put("avatar", info.getAvatar());
            jsonObjectInfo.put("account_id", info.getId());
            jsonObject.put(USERINFO, jsonObjectInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same layout as the request but writes result in place of type, so parsing a
     * response leaves type at 0.
     */
    public static String getRequestRespondRelayStr(String remoteAccountId, int result,
            UserInfo info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(REQUEST_DISCRIPTION, REQUEST_DISCRIPTION_RESPOND);
            jsonObject.put(ACCOUNT_ID, remoteAccountId);
            jsonObject.put(RESULT, result);
            JSONObject jsonObjectInfo = new JSONObject();
            jsonObjectInfo.put("nickname", info.getNickName());
            jsonObjectInfo.put("avatar", info.getAvatar());
            jsonObjectInfo.put("account_id", info.getId());
            jsonObject.put(USERINFO, jsonObjectInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Each key is checked with has before it is read, so absent keys keep their defaults. For
     * example, {"request_discription":"c2c_remote_response","result":1} gives result 1, type 0,
     * accountId null and info null.
     */
    private void parse(String relayInfo) {

        try {
            JSONObject jsonObject = new JSONObject(relayInfo);
            if (jsonObject.has(REQUEST_DISCRIPTION)) {
                requestDiscription = jsonObject.getString(REQUEST_DISCRIPTION);
            }
            if (jsonObject.has(ACCOUNT_ID)) {
                accountId = jsonObject.getString(ACCOUNT_ID);
            }

            if (jsonObject.has(TYPE)) {
                type = jsonObject.getInt(TYPE);
            }

            if (jsonObject.has(RESULT)) {
                result = jsonObject.getInt(RESULT);
            }

            if (jsonObject.has(USERINFO)) {
                JSONObject jsonObjectInfo = jsonObject.getJSONObject(USERINFO);
                // The UserInfo is created as soon as the userinfo key exists, so an empty nested
                // object still gives a non-null info whose fields were never set.
                info = new UserInfo();
                if (jsonObjectInfo.has(ACCOUNT_ID)) {
                    info.setId(jsonObjectInfo.getString(ACCOUNT_ID));
                }

                if (jsonObjectInfo.has(NICKNAME)) {
                    info.setNickName(jsonObjectInfo.getString(NICKNAME));
                }

                if (jsonObjectInfo.has(AVATAR)) {
                    info.setAvatar((jsonObjectInfo.getString(AVATAR)));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRequestDiscription() {
        return requestDiscription;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }

    public UserInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "RelayInfo{" +
                "requestDiscription='" + requestDiscription + '\'' +
                ", accountId='" + accountId + '\'' +
                ", type=" + type +
                ", result=" + result +
                ", info=" + info +
                '}';
    }
}
