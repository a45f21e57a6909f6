/*
 * Shows a contact's profile from the UserInfo passed under EXTRA_USERINFO and lets the user edit
 * the note or start a remote desktop session. For nickname, birthday, sex and avatar, the value
 * from the "other" getter is shown when set, and the plain one otherwise. A note edit goes through
 * NoteActivity for a result, and a successful reply sets isEditRemark. After that, both the
 * title-bar back button and the system back key return RESULT_OK. The offer and asker buttons
 * build a RequestInfo and open the matching desktop activity, unless the desktop service is
 * already busy.
 */
package com.zalnolio.c2c.ui.info;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.model.RequestInfo;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.zalnolio.c2c.base.view.EmojiTextView;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.net.data.UserInfo;
import com.zalnolio.c2c.ui.desktop.DesktopAskerActivity;
import com.zalnolio.c2c.ui.desktop.DesktopOfferActivity;

/**
 * 查看好友/QR code加好友 详细好友信息
 */
public class DetailInfoAvtivity extends BaseActivity {

    /**
     * Intent extra key; callers must put a Parcelable UserInfo under it, or the screen closes at
     * once.
     */
    public static final String EXTRA_USERINFO = "userInfo";
    private UserInfo userInfo;
    private EmojiTextView tvNote;
    /**
     * Set once a note edit comes back with RESULT_OK; it decides whether closing reports
     * RESULT_OK.
     */
    private boolean isEditRemark = false;
    /**
     * Tags the NoteActivity request so onActivityResult can recognise its reply.
     */
    private static final int REQUEST_CODE = 1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_detail_info;
    }

    @Override
    public void init(Intent intent) {
        userInfo = (UserInfo)intent.getParcelableExtra(EXTRA_USERINFO);
        // Without user data nothing can be shown, so the screen closes with a toast instead of
        // building the views.
        if (userInfo == null) {
            showToast("userinfo is null ");
            finish();
        } else {
            initView();
        }

    }

    private void initView() {
        TitleBar tbTitle = (TitleBar)find(R.id.tb_title);
        tbTitle.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result intent has no extras; RESULT_OK alone tells the caller that the note
                // changed.
                if (isEditRemark) {
                    Intent resultintent = new Intent();
                    setResult(RESULT_OK, resultintent);
                }
                finish();
            }
        });
        CircleImageView civPortrait = (CircleImageView)find(R.id.civ_portrait);
        EmojiTextView tvNickname = (EmojiTextView)find(R.id.tv_nickname);
        TextView tvId = (TextView)find(R.id.tv_id);
        TextView tvAge = (TextView)find(R.id.tv_age);
        TextView tvSex = (TextView)find(R.id.tv_sex);
        tvNote = (EmojiTextView)find(R.id.tv_note);
        // The returned views are discarded; these ids are the ones onClick(int) handles.
        find(R.id.rl_note, true);
        find(R.id.btn_offer, true);
        find(R.id.btn_asker, true);
        if (!TextUtils.isEmpty(userInfo.getOtherNickName())) {
            tvNickname.setText(userInfo.getOtherNickName());
        } else {
            tvNickname.setText(userInfo.getNickName());
        }
        tvId.setText(userInfo.getId());
        if (!TextUtils.isEmpty(userInfo.getOtherBirthday())) {
            tvAge.setText(userInfo.getOtherBirthday());
        } else {
            tvAge.setText(userInfo.getBirthday());
        }
        // -1 means unset. 0 shows the male string and any other value shows the female one, so
        // otherSex 1 reads female. If both getters give -1, the label keeps its layout text.
        int sex_int = userInfo.getOtherSex();
        if (sex_int != -1) {
            String sex = getResources().getString(
                    sex_int == 0 ? R.string.dialog_sex_male : R.string.dialog_sex_female);
            tvSex.setText(sex);
        } else {
            sex_int = userInfo.getSex();
            if (sex_int != -1) {
                String othersex = getResources().getString(
                        sex_int == 0 ? R.string.dialog_sex_male : R.string.dialog_sex_female);
                tvSex.setText(othersex);
            }
        }
        tvNote.setText(userInfo.getRemark());
        if (!TextUtils.isEmpty(userInfo.getOtherAvatar())) {
            loadImage(userInfo.getOtherAvatar(), civPortrait, R.drawable.ic_portrait_def,
                    R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
        } else {
            loadImage(userInfo.getAvatar(), civPortrait, R.drawable.ic_portrait_def,
                    R.drawable.ic_portrait_def, R.drawable.ic_portrait_def);
        }
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.rl_note) {
            Intent intent = new Intent(this, NoteActivity.class);
            intent.putExtra("id", userInfo.getId());
            // The current note text is passed so NoteActivity can start from it; its reply is read
            // in onActivityResult.
            intent.putExtra("EXTRA_OPINION", tvNote.getText().toString());
            startActivityForResult(intent, REQUEST_CODE);
        } else if (id == R.id.btn_offer) {
            startRemoteId(userInfo, true);
        } else if (id == R.id.btn_asker) {
            startRemoteId(userInfo, false);
        }
    }

    private void startRemoteId(UserInfo userInfo, boolean isOffer) {
        // While the desktop service reports being in service, a second session is not started and
        // only a toast is shown.
        if (A2ASDKDecorator.getInstance().getDesktopService().isInService()) {
            showToast(R.string.main_in_service);
        } else {
            RequestInfo desktopRequest = new RequestInfo();
            desktopRequest.userInfo = userInfo;
            desktopRequest.isForce = false;
            desktopRequest.quality = 1;
            desktopRequest.requestIdentity = 1;
            Intent intent = new Intent();
            // isOffer is true from btn_offer and opens DesktopOfferActivity; false comes from
            // btn_asker and opens DesktopAskerActivity.
            if (isOffer) {
                intent.setClass(this, DesktopOfferActivity.class);
            } else {
                intent.setClass(this, DesktopAskerActivity.class);
            }
            intent.putExtra("REQUEST_INFO", desktopRequest);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the note request changes state; a cancelled edit leaves both
        // the note and the flag as they were.
        if (resultCode == RESULT_OK) {
            if (REQUEST_CODE == requestCode) {
                isEditRemark = true;
                // The edited note comes back under the remark extra and replaces the shown text,
                // so a later edit starts from it.
                String remark = data.getStringExtra("remark");
                tvNote.setText(remark);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before finishing, or it is not delivered
        if (isEditRemark) {
            Intent resultintent = new Intent();
            setResult(RESULT_OK, resultintent);
        }
        super.onBackPressed();
    }
}
