/*
 * Lets the signed-in user send a friend request to an account id typed into a text field. A tap on
 * the add button goes through onClick to addFriend, which builds request params from the stored
 * account id and token, starts the request, and then shows a progress dialog that every listener
 * callback dismisses. On success it returns RESULT_OK to the caller and closes. On failure it
 * shows a message chosen by the result type, and an illegal token also clears the session and
 * opens the login screen.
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
import com.zalnolio.c2c.net.data.AddFriendInfo;
import com.zalnolio.c2c.net.params.AddFriendParams;
import com.zalnolio.c2c.net.request.AddFriendRequest;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.result.AddFriendRequestResult;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

public class AddFriendActivity extends BaseActivity {

    private EditText etId;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void init(Intent intent) {
        initView();
    }

    private void initView() {
        TitleBar tbTitle = (TitleBar)find(R.id.tb_title);
        find(R.id.btn_add, true);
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
            case R.id.btn_add:
                // Trimming makes input of only spaces count as empty, so it shows the toast
                // instead of sending a request.
                String mId = etId.getText().toString().trim();
                if (TextUtils.isEmpty(mId)) {
                    showToast(R.string.input_not_empty);
                } else {
                    addFriend(mId);
                }
                break;
        }
    }

    private void addFriend(String mId) {
        Logd("  add friend " + mId);
        AddFriendParams params = new AddFriendParams();
        params.setUrl("http://203.0.113.10/c2c/relation/add_friend");
        // The caller's own account id and token come from stored preferences, while the friend id
        // is the trimmed input.
        params.setAccount_id(SharedPreferencesUtils.getAccountId());
        params.setToken(SharedPreferencesUtils.getToken());
        params.setFriend_id(mId);
        AddFriendRequest request = new AddFriendRequest(params);
        request.setRequestListener(new Request.RequestListener<AddFriendRequestResult, AddFriendInfo>() {

            @Override
            public void onSuccess(AddFriendInfo data) {
                cancelProgressDialog();
                // RESULT_OK only tells the starting activity that a friend was added; the returned
                // AddFriendInfo is not passed back.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(AddFriendRequestResult result) {
                cancelProgressDialog();
                switch (result.getResultType()) {
                // A success type that reaches onFailed is ignored and shows no message.
                case success:
                    break;
                case user_not_exist:
                    showToast(R.string.add_friend_user_no_exist);
                    break;
                case illegal_token:
                    showToast(R.string.illegal_token);
                    // The token is rejected, so the session is no longer usable and the user must
                    // log in again.
                    finishAllToLogin();
                    break;
                default:
                    showToast(R.string.add_friend_user_failed);
                    break;
                }

            }

            @Override
            public void onError(String error) {
                cancelProgressDialog();
                showToast(R.string.add_friend_user_failed);
            }
        });
        request.request();
        // The dialog is shown right after the request starts; onSuccess, onFailed and onError each
        // cancel it.
        showProgressDialog(getString(R.string.add_friend_quray_loading));
    }

    /**
     * Clears the stored session, stops the SDK singleton and calls postFinishNotify before it
     * opens LoginActivity and finishes this screen.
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
