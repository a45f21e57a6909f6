/*
 * Collects a free-text opinion and posts it, with the stored account id and token, to the comment
 * service through SubmitCommentRequest. On success the screen closes; on failure or error it shows
 * a toast. An illegal_token failure instead clears the stored session and sends the user to the
 * login screen. A progress dialog covers the time the request is pending, and each of the three
 * result callbacks dismisses it.
 */
package com.zalnolio.c2c.ui.opinion;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.net.data.SubmitCommentInfo;
import com.zalnolio.c2c.net.params.SubmitCommentParams;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.SubmitCommentRequest;
import com.zalnolio.c2c.net.result.SubmitCommentRequestResult;
import com.zalnolio.c2c.ui.login.LoginActivity;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

public class OpinionActivity extends BaseActivity {
    /**
     * Bound in initView and read only when the submit button is clicked, so initView must run
     * before any submit.
     */
    private EditText etOpinion;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_opinion;
    }

    @Override
    public void init(final Intent intent) {
        initView();
    }

    private void initView() {
        TitleBar tbTitle = (TitleBar) find(R.id.tb_title);
        tbTitle.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        etOpinion = (EditText) find(R.id.et_opinion);
        find(R.id.btn_submit, true);
    }

    @Override
    public void onClick(final int id) {
        if (id == R.id.btn_submit) {
            // Trimming first means whitespace-only input becomes "" and is rejected below, so no
            // request is sent for it.
            String opinion = etOpinion.getText().toString().trim();
            if (TextUtils.isEmpty(opinion)) {
                Logd(" opinion is empty");
                showToast(R.string.opinion_connect_is_empty);
            } else {
                submitOpinion(opinion);
            }
        }
    }

    /**
     * 提纳意见
     * 
     * @param comment
     */
    private void submitOpinion(final String comment) {
        Logd(" submit comment " + comment);
        SubmitCommentParams params = new SubmitCommentParams();
        params.setUrl("http://203.0.113.10/c2c/service/comment");
        // Both account id and token come from SharedPreferencesUtils and are "" when nothing is
        // stored or the preferences were never initialised; the server then decides what to do
        // with them.
        params.setAccount_id(SharedPreferencesUtils.getAccountId());
        params.setToken(SharedPreferencesUtils.getToken());
        params.setComment(comment);
        SubmitCommentRequest request = new SubmitCommentRequest(params);
        request.setRequestListener(new Request.RequestListener<SubmitCommentRequestResult, SubmitCommentInfo>() {

            @Override
            public void onSuccess(final SubmitCommentInfo data) {
                Logd("submitOpinion onSuccess ");
                cancelProgressDialog();
                finish();
            }

            @Override
            public void onFailed(final SubmitCommentRequestResult result) {
                Logd("submitOpinion failed " + result);
                cancelProgressDialog();
                // Only the illegal_token result type ends the session; every other failure type
                // shows a generic message and leaves this screen open, so the user can edit and
                // resubmit.
                switch (result.getResultType()) {
                case illegal_token:
                    showToast(R.string.illegal_token);
                    finishAllToLogin();
                    break;
                default:
                    showToast(getString(R.string.opinion_submit_failed));
                    break;
                }
            }

            @Override
            public void onError(final String error) {
                Logd("submitOpinion onerror " + error);
                cancelProgressDialog();
                showToast("submit comment error " + error);
            }
        });
        // The dialog is shown after the request is started, and each callback cancels it.
        request.request();
        showProgressDialog(getString(R.string.opinion_submit_loading));
    }

    /**
     * Clears the stored session fields, stops the A2A SDK singleton and calls BaseActivity's
     * postFinishNotify. It then opens LoginActivity and finishes this activity, in that order.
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
