/*
 * Splash screen that shows an ad, then sends the user to the guide page on first start or to the
 * main screen otherwise. onCreate saves entry-point preferences and requests the splash ad; the ad
 * listener calls next() when no ad is available or when the ad is dismissed. The canJump flag is
 * toggled by onPause, onResume and next(), so the jump only happens while the activity is in the
 * foreground. queryDB copies the first stored user into the fields that loginExecute posts, and a
 * successful login reply replaces the stored user row.
 */
package com.cymevex.app.ui.home;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.jimi.child.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BootStartActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<String>{
    private  Handler endAnimationHandler;
    private  Runnable endAnimationRunnable;
    private String account_number = "";
    private String phone_number = "";
    private String password = "";
    /**
     * Cleared on every pause and set after every resume or by a deferred next(); next() only
     * navigates while it is true.
     */
    public boolean canJump = false;
    private static final int SWITCH_MAINACTIVITY = 1000;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_start);
        GlobalInit.getInstance(this);
        skipView = (TextView) findViewById(R.id.skip_view);
        imageView_bg = (ImageView) findViewById(R.id.imageView_bg);
        ViewGroup splashlayout = (ViewGroup)this.findViewById(R.id.splash_container);
        saveParams();
        // ADlistener is assigned by a field initializer, so it is already set when onCreate runs;
        // its callbacks drive next() and the skip countdown.
        this.splashAD = new SplashAD(this,splashlayout,skipView,"YOUR_APP_ID",
                "YOUR_SPLASH_POS_ID",this.ADlistener,4000);
    }

    /**
     * 保存exe信息参数
     */
    public void saveParams() {
        PreferenceUtil.setStringValue(this, "entryPageName", "com.jimi.child");
        PreferenceUtil.setStringValue(this, "entryClassName", "com.cymevex.app.ui.activity.EnterActivity");
    }

    /**
     * 查询帐号登录
     */
    private void queryDB(){
        // Only the first row is read; an empty table leaves all three fields as empty strings, so
        // a login would send empty credentials.
        List<Map<String,String>> dataList = Access.getListMap("select * from T_USER");
        if(dataList.size() > 0){
            account_number = dataList.get(0).get("USER_NUMBER");
            phone_number = dataList.get(0).get("USER_PHONE");
            password = dataList.get(0).get("USER_PWD");
        }
    }

    /**
     * Posts a login built from the fields queryDB filled; this activity is both the success and
     * the error listener, so the reply arrives in onResponse or onErrorResponse.
     */
    public void loginExecute() {
        String TAG = "login:";
        String url = "http://server.example:8074/yunTP/api/user/loginmember.do";
        Map<String, String> map = new HashMap<>();
        map.put("phone_brand", Constant.phoneBrand[0]);
        String device_token = JPushInterface.getRegistrationID(this);
        // getRegistrationID can return null before JPush has registered; an empty string is sent
        // instead.
        if(device_token == null){
            device_token = "";
        }
        map.put("device_token", device_token);
        // Only one identifier is filled in: with account_number empty the phone number is sent and
        // account_number goes as "", otherwise the account number is sent with an empty phone.
        if(StrUtils.isTextEmpty(account_number)){
            map.put("account_number", "");
            map.put("phone_number", phone_number);
        }else{
            map.put("account_number", account_number);
            map.put("phone_number", "");
        }
        map.put("password", password);
        HttpClientUtil.addVolComm(this, map);
        HttpClientUtil.httpPostForNormal(url, map, this, this, TAG);
    }

    protected void onPause() {
        // 推送类型 2 为极光推送
        if("2".equals("2")){
            // JPush's pause hook runs on every pause.
            JPushInterface.onPause(this);
        }

        // Clearing the flag here means an ad that ends while the user is away, for example after
        // tapping it, only re-arms the flag, and the jump waits for the next onResume.
        this.canJump = false;
        super.onPause();

    }

    /**
     * 延时2秒执行 endAnimationRunnable
     */
    final void showRegisterActivity() {
        // Removing the pending runnable first keeps at most one run queued, 2000 ms after the
        // latest call.
        endAnimationHandler.removeCallbacks(endAnimationRunnable);
        endAnimationHandler.postDelayed(endAnimationRunnable, 2000);
    }

    /**
     * 发送消息跳转到不同的页面
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Uses the same routing as next(): guide page on first start, otherwise the stored
                // user is loaded and MainActivity opened; either way this activity finishes so
                // back does not return to the splash.
                case SWITCH_MAINACTIVITY:
                    /**
                     * 跳转到主页面
                     */
                    if(PreferenceUtil.getIsFirstStart(BootStartActivity.this, "is_first")){
                        BootStartActivity.this.startActivity(GuidePageActivity.class);//导航页面
                        BootStartActivity.this.finish();
                    }else{
                        queryDB();
                        Intent intent = new Intent(BootStartActivity.this, MainActivity.class);
                        startActivity(intent);
                        BootStartActivity.this.finish();
                    }

                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Only ret_code 0 changes anything. An empty body, a missing ret_code or any other code is
     * ignored without a message, while malformed JSON or a missing member key is caught below and
     * shows the failure toast.
     */
    public void onResponse(String response) {
        if(!StrUtils.isTextEmpty(response)){
            try {
                JSONObject json = new JSONObject(response);
                if(json.has("ret_code")){
                    int state = json.getInt("ret_code");
                    Log.d("boot","ret_code==" +state);
                    if (state == 0) {
                        // Every user row is deleted with no selection before the new row is
                        // inserted, which keeps a single stored user.
                        getContentResolver().delete(UserColumns.CONTENT_URI, null , null);
                        JSONObject member = json.getJSONObject("member");
                        ContentValues values = new ContentValues();
                        values.put("USER_ID", member.getString("member_id"));
                        values.put("USER_NUMBER", member.getString("member_num"));
                        values.put("USER_NAME", member.getString("nickname"));
                        values.put("USER_PWD", member.getString("password"));
                        values.put("USER_PHONE", member.getString("phone"));
                        values.put("HEAD_URL", member.getString("head_photo"));
                        values.put("USER_SEX", member.getString("sex"));
                        values.put("USER_SIGNATURE", member.getString("signature"));
                        // loginType is optional; without it the third-party column is left out of
                        // the insert.
                        if(member.has("loginType")){
                            values.put("USER_THIRDPARTY_NUMBER", member.getString("loginType"));
                        }
                        getContentResolver().insert(UserColumns.CONTENT_URI, values);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, "自动登录失败");
            }
        }
    }

    public void onErrorResponse(VolleyError error) {
        ToastUtil.showToast(this, "自动登录失败");
    }

    protected void onResume() {
        // 推送类型 2 为极光推送
        if("2".equals("2")){
            JPushInterface.onResume(this);
        }

        // Example: on the first resume canJump is false, so there is no jump and the flag becomes
        // true. If the ad was tapped, onPause cleared the flag and onADDismissed's next() set it
        // again, so this resume calls next() and navigates.
        if(canJump) {
            next();
        }
        canJump = true;

        super.onResume();

    }
    private TextView skipView;
    private ImageView imageView_bg;
    private SplashAD splashAD;

    /**
     * Both the no-ad and the dismissed callbacks lead to next(), so canJump decides whether the
     * jump happens now or on the next resume.
     */
    private SplashADListener ADlistener = new SplashADListener() {
        public void onNoAD(int i) {
            BootStartActivity.this.next();
        }

        //点击广告
        public void onADClicked() {
        }

        //广告倒计时
        public void onADTick(long millisUntilFinished) {
            // Rounds the remaining milliseconds to whole seconds: 3600 ms becomes 3.6 and rounds
            // to 4, which is shown in the skip text.
            BootStartActivity.this.skipView.setText(String.format(BootStartActivity.SKIP_TEXT, new Object[]{Integer.valueOf(Math.round((float)millisUntilFinished / 1000.0F))}));
        }

        //广告展示
        public void onADPresent() {
            BootStartActivity.this.imageView_bg.setVisibility(View.INVISIBLE);
        }

        //广告结束
        public void onADDismissed() {
            BootStartActivity.this.next();
        }
    };

    /**
     * Navigates when canJump is set; otherwise it only sets the flag so the following onResume
     * performs the jump.
     */
    private void next() {
        if(canJump) {
            if (PreferenceUtil.getIsFirstStart(BootStartActivity.this, "is_first")) {
                BootStartActivity.this.startActivity(GuidePageActivity.class);//导航页面
                BootStartActivity.this.finish();
            } else {
                queryDB();
                Intent intent = new Intent(BootStartActivity.this, MainActivity.class);
                startActivity(intent);
                BootStartActivity.this.finish();
            }
        } else {
            this.canJump = true;
        }

    }

    private static final String SKIP_TEXT = "点击跳过 %d";

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 3 are back and home; they are consumed so these keys cannot leave the
        // splash, and other keys get default handling.
        return keyCode == 4 || keyCode == 3?true:super.onKeyDown(keyCode, event);
    }
}
