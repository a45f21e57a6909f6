/*
 * Checks a server for a newer app version and, when one is reported, offers it through a dialog
 * that can start a download service. checkVersion posts the app's version code and package name,
 * and registers this object as both success and error listener, so the reply arrives in onResponse
 * or onErrorResponse. onResponse parses the JSON reply into the fields and hands them to
 * downloadApk. downloadApk shows UpdateDailog and, when its download action fires, starts
 * UpdateService with the APK name, title and URL. Error messages go through showMessage, which
 * reuses one Toast.
 */
package com.cymevex.app.update;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.dialog.UpdateDailog;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.jimi.child.R;
import com.zhibao.zhibaocare.download.UpdateService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新管理类
 */
public class Update implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = Update.class.getSimpleName();
    /**
     * Held for the whole check-and-download flow: the network check, resource strings, the Toast,
     * the dialog and starting UpdateService.
     */
    private Context mContext;
    /**
     * Created on the first showMessage call and reused, so a new message replaces the text of the
     * shown Toast instead of queuing another.
     */
    private Toast toast;

    /**
     * ret_code 服务器返回码 0 成功
     * server_ver_code 当前最新版本
     * apk_url APK下载地址
     * update_content  更新内容描述
     * update_type 更新类型 0 可选 1 强制
     */
    private String serverCode;
    private String apkURL;
    private String updateContent;
    private int updateType;
    private static final int optionalUpdate = 0;
    private static final int MustUpdate = 1;
    private String versionName;
    private String title;
    /**
     * Starts false and is set true when a reply's update_type equals MustUpdate (1). It is passed
     * to the dialog as its forced flag.
     */
    private boolean isMustUpdate = false;

    public Update(Context context) {
        this.mContext = context;
    }

    /**
     * 检查APP版本更新信息
     */
    public void checkVersion() {
        // Without a connection no request is sent; only the message is shown.
        if (!NetUtils.isConnected(mContext)) {
            showMessage("没有网络，请先检查下网络哦~");
            return;
        }
        Map<String, String> params_map = new HashMap<String, String>();
        params_map.put("phone_brand", "");
        params_map.put("version_code", MyApplication.getAppVersionCode(mContext) + "");
        params_map.put("package_name", MyApplication.getAppPackageName(mContext));
        // params_map is passed to HttpClientUtil.addVolComm before the post, so anything it adds
        // is sent with the version fields.
        HttpClientUtil.addVolComm(mContext, params_map);
        //请求APK地址
        HttpClientUtil.httpPostForNormal("http://app-server.example:8074/yunTP/api/app/getAPKFileInfo.do", params_map, this, this, TAG);
    }

    public void showMessage(String msg) {
        if (toast == null) {
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * 请求版本更新失败监听器
     *
     * @param error
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley failure shows the same retry message and leaves the fields unchanged.
        showMessage("更新失败,请稍候再试~");
    }

    /**
     * 请求APK下载地址成功，解析整理数据
     *
     * @param response
     */
    @Override
    public void onResponse(String response) {
        // A null reply is ignored with no message.
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                int resultCode = object.getInt("ret_code");
                // Any ret_code other than 0 ends here with no message and no dialog.
                if (resultCode == 0) {
                    serverCode = object.getString("server_ver_code");
                    apkURL = object.getString("apk_url");
                    updateContent = object.getString("update_content");
                    // getString and getInt throw JSONException when a key is missing or
                    // update_type is not a number. That reaches the catch below before any dialog
                    // is shown.
                    updateType = object.getInt("update_type");
                    title = mContext.getString(R.string.UMUpdateTitle);
                    // Example: package name "pkg" and server_ver_code "25" give the APK name
                    // "pkg_V25".
                    String apkName = MyApplication.getAppPackageName(mContext) + "_V" + serverCode;
                    // update_type 0 (optionalUpdate) leaves isMustUpdate as it was.
                    if (updateType == MustUpdate) {
                        isMustUpdate = true;
                    }
                    downloadApk(updateContent, title, apkURL, apkName, isMustUpdate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage("更新失败,请稍候再试~");
            }
        }
    }

    /**
     * Shows the dialog at once; UpdateService starts only if the dialog calls executeDownload. The
     * parameters are final so the anonymous listener can read them later.
     */
    public void downloadApk(final String updateContent, final String notificeTitle, final String downloadUrl, final String appName, final boolean isMustUpdata) {
        new UpdateDailog(mContext, updateContent, new UpdateDailog.OnCustomDialogListener() {
            @Override
            public void executeDownload() {
                Intent updateIntent = new Intent(mContext, UpdateService.class);
                // The values reach UpdateService only through these three string extras.
                updateIntent.putExtra("app_name", appName);
                updateIntent.putExtra("notificeTitle", notificeTitle);
                updateIntent.putExtra("url", downloadUrl);
                mContext.startService(updateIntent);
            }
        }, isMustUpdata).show();
    }
}
