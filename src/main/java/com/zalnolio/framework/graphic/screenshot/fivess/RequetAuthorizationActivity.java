/*
 * A short-lived activity that serves as the host for permission requests, chosen by the
 * request_type extra. For five_shot it hands itself to ScreenCaptureManager, which starts the
 * system screen capture consent screen from it and later finishes it. For request_permission it
 * asks PermissionUtils for permissions. Any other value, including app_shot or a missing extra,
 * finishes it at once from onCreate. onActivityResult relies on the type saved from the latest
 * intent to decide whether to forward the consent result.
 */
package com.zalnolio.framework.graphic.screenshot.fivess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.framework.utils.app.PermissionUtils;

/**
 * 申请获取权限界面
 */
public class RequetAuthorizationActivity extends Activity {
    //可取值：five_shot,app_shot,request_permission
    public static final String EXTRA_REQUEST_TYPE = "request_type";
    public static final String CLOSE_ACTION = "RequetAuthorizationActivity.close";
    //系统截屏
    public static final String TYPE_SHOT = "five_shot";
    public static final String TYPE_APP_SHOT = "app_shot";
    //请求权限
    public static final String TYPE_PERMISSION = "request_permission";
    /**
     * Type read from the latest intent that had extras; an intent without extras leaves the
     * previous value in place.
     */
    private String mCurrentType = null;

    private void Logd(String msg) {
        LogUtil.D("[requestAuthorizationActivity]" + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is set, which this window feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent it = getIntent();
        if (it != null) {
            Bundle args = it.getExtras();
            if (args != null) {
                mCurrentType = args.getString(EXTRA_REQUEST_TYPE);
                Logd(" current type " + mCurrentType);
            }
        }
        Logd(" oncreate " + mCurrentType);
        // Only five_shot and request_permission keep the activity open; in five_shot mode the
        // manager holds this instance and finishes it on a result, a failure or its timeout.
        if (!TextUtils.isEmpty(mCurrentType) && TYPE_SHOT.equals(mCurrentType)) {
            ScreenCaptureManager.getInstance().startScreenCapture(this);
        } else if (!TextUtils.isEmpty(mCurrentType) && TYPE_PERMISSION.equals(mCurrentType)) {
            PermissionUtils.requestMultiPermissions(this,null,true);
        }else{
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Logd(" onDestroy");
    }

    /**
     * Runs when an existing instance receives a new intent and repeats the dispatch of onCreate,
     * but an unknown or missing type does not finish the activity here.
     */
    protected void onNewIntent(Intent it) {
        super.onNewIntent(it);
        if (it != null) {
            Bundle args = it.getExtras();
            if (args != null) {
                mCurrentType = args.getString(EXTRA_REQUEST_TYPE);
                Logd("onNewIntent current type " + mCurrentType);
            }
        }
        if (!TextUtils.isEmpty(mCurrentType) && TYPE_SHOT.equals(mCurrentType)) {
            ScreenCaptureManager.getInstance().startScreenCapture(this);
        } else if (!TextUtils.isEmpty(mCurrentType) && TYPE_PERMISSION.equals(mCurrentType)) {
            PermissionUtils.requestMultiPermissions(this,null,true);
        }
        Logd(" onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logd(" onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logd(" onStop");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logd(" onActivityResult  " + requestCode + "/ " + resultCode + "/" + mCurrentType);
        // Only five_shot results are forwarded; the manager then ignores any request code other
        // than its own.
        if (!TextUtils.isEmpty(mCurrentType) && mCurrentType.equals(TYPE_SHOT)) {
            ScreenCaptureManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
