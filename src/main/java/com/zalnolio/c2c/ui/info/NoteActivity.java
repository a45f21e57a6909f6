package com.zalnolio.c2c.ui.info;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalnolio.c2c.R;
import com.zalnolio.c2c.base.BaseActivity;
import com.zalnolio.c2c.base.view.TitleBar;
import com.zalnolio.c2c.net.UrlConfig;
import com.zalnolio.c2c.net.data.SubmitFriendRemarkInfo;
import com.zalnolio.c2c.net.params.SubmitFriendRemarkParams;
import com.zalnolio.c2c.net.request.Request;
import com.zalnolio.c2c.net.request.SubmitFriendRemarkRequest;
import com.zalnolio.c2c.net.result.SubmitFriendRemarkRequestResult;
import com.zalnolio.c2c.utils.SharedPreferencesUtils;

/**
 * Edits the note on a friend ("id"), starting from "EXTRA_OPINION"; once the server has it, the
 * note goes back as the "remark" extra.
 */
public class NoteActivity extends BaseActivity {

	private EditText etNote;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_note;
	}

	@Override
	public void init(Intent intent) {
		TitleBar tbTitle = (TitleBar) find(R.id.tb_title);
		tbTitle.setTitle(getString(R.string.note_title));
		tbTitle.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etNote = (EditText) find(R.id.et_note);
		etNote.setText(intent.getStringExtra("EXTRA_OPINION"));
		find(R.id.btn_save, true);
	}

	@Override
	public void onClick(int id) {
		if (id == R.id.btn_save) {
			final String remark = etNote.getText().toString().trim();
			if (TextUtils.isEmpty(remark)) {
				showToast(R.string.input_not_empty);
				return;
			}
			SubmitFriendRemarkParams params = new SubmitFriendRemarkParams();
			params.setUrl(UrlConfig.SUBMIT_FRIEND_REMARK);
			params.setToken(SharedPreferencesUtils.getToken());
			params.setAccount_id(SharedPreferencesUtils.getAccountId());
			params.setFriend_id(getIntent().getStringExtra("id"));
			params.setFriend_remark(remark);
			showProgressDialog(getString(R.string.note_saving));
			new SubmitFriendRemarkRequest(params).setRequestListener(
					new Request.RequestListener<SubmitFriendRemarkRequestResult, SubmitFriendRemarkInfo>() {
						@Override
						public void onSuccess(SubmitFriendRemarkInfo data) {
							cancelProgressDialog();
							setResult(RESULT_OK, new Intent().putExtra("remark", remark));
							finish();
						}

						@Override
						public void onFailed(SubmitFriendRemarkRequestResult result) {
							cancelProgressDialog();
							showToast(result.getResultMsg());
						}

						@Override
						public void onError(String error) {
							cancelProgressDialog();
							showToast(R.string.note_failed);
						}
					}).request();
		}
	}
}
