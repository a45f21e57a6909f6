/*
 * Looks up a user by a typed account id and hands that user back to the calling activity, with a
 * flag that records which button was pressed. The offer and asker buttons both check the trimmed
 * input and call updateUserInfo with true or false. On a successful lookup, startOffer or
 * startAsker pass that flag to startRemoteId, which puts the isOffer and userInfo extras in the
 * result and finishes. A failure, an error or an empty user id all show the same not-found
 * message, except an illegal token, which gets its own message.
 */
package com.zalnolio.c2c.ui.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.net.params.UserInfoParams;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.UserInfoRequest;
import com.zalnolio.c2c.net.result.UserInfoRequestResult;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

public class StrangerActivity extends BaseActivity {

    private EditText etId;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_stranger;
    }

    @Override
    public void init(Intent intent) {
        initView();
    }

    private void initView() {
        TitleBar tbTitle = (TitleBar)find(R.id.tb_title);
        find(R.id.btn_offer, true);
        find(R.id.btn_asker, true);
        etId = (EditText) find(R.id.et_id);
        tbTitle.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case R.id.btn_offer:
                // Both buttons read the same field; only the boolean passed on tells the two cases
                // apart.
                String mOfferId = etId.getText().toString().trim();
                if (TextUtils.isEmpty(mOfferId)) {
                    showToast(R.string.input_not_empty);
                } else {
                    updateUserInfo(true, mOfferId);
                }
                break;
            case R.id.btn_asker:
                String mAskerId = etId.getText().toString().trim();
                if (TextUtils.isEmpty(mAskerId)) {
                    showToast(R.string.input_not_empty);
                } else {
                    updateUserInfo(false, mAskerId);
                }
                break;
        }
    }

    private void startAsker(UserInfo info) {
        startRemoteId(info, false);
    }

    private void startOffer(UserInfo info) {
        startRemoteId(info, true);
    }

    /**
     * The caller must read the extras under the keys "isOffer" and "userInfo". Putting a UserInfo
     * into an Intent needs it to be Parcelable or Serializable.
     */
    private void startRemoteId(UserInfo info, boolean isOffer) {
        Intent in = new Intent();
        in.putExtra("isOffer", isOffer);
        in.putExtra("userInfo", info);
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * isOffer is final so the anonymous listener can read it. accountId is the looked-up user's
     * id, but the token is the current user's. No progress dialog is shown while the lookup runs.
     */
    private void updateUserInfo(final boolean isOffer, String accountId) {
        Logd("request userinfo");
        UserInfoParams params = new UserInfoParams();
        params.setUrl("http://203.0.113.10/c2c/user/get_user_info");
        params.setAccoutId(accountId);
        params.setToken(SharedPreferencesUtils.getToken());
        UserInfoRequest request = new UserInfoRequest(params);
        request.setRequestListener(new Request.RequestListener<UserInfoRequestResult, UserInfo>() {

            @Override
            public void onSuccess(UserInfo data) {
                Logd("---request userinfo success " + data);
                // A null body or a blank id counts as not found, so the caller only ever gets a
                // user that has an id.
                if (data == null || TextUtils.isEmpty(data.getId())) {
                    showToast(R.string.stranger_user_no_exist);
                } else {
                    if (isOffer) {
                        startOffer(data);
                    } else {
                        startAsker(data);
                    }
                }
            }

            @Override
            public void onFailed(UserInfoRequestResult result) {
                Logd("---request userinfo onFailed " + result);
                switch (result.getResultType()) {
                // An illegal token only shows a message here, and the user stays on this screen.
                case illegal_token:
                    showToast(R.string.illegal_token);
                    break;
                default:
                    showToast(R.string.stranger_user_no_exist);
                    break;
                }
            }

            @Override
            public void onError(String error) {
                Logd("---request userinfo onError " + error);
                // Transport errors use the not-found message too, so the user can't tell them
                // apart from a missing account.
                showToast(R.string.stranger_user_no_exist);
            }
        });
        request.request();
    }

    /**
     * Clears the stored session, stops the SDK singleton and calls postFinishNotify, then opens
     * LoginActivity and finishes.
     */
    public void finishAllToLogin() {
        SharedPreferencesUtils.logout();
        A2ASDKDecorator.getInstance().stop();
        
        postFinishNotify();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
