package com.cymevex.app.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymevex.app.db.Access;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.FileUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Adds a photo to the bound member's photo wall: a picture picked from the gallery is uploaded
 * (BitmapHelper.upload), and "action.data.changed" tells the photo lists to reload.
 */
public class MyPhotoAddActivity extends BaseActivity {

	private static final int PICK_PHOTO = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_add);
		setTitleText("添加照片");
		findViewById(R.id.photo_pick_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_pick_btn) {
			startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = BitmapHelper.getPhotoWallTempPath(this) + Access.getUUID() + ".jpg";
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				// copy closes the picked picture's stream itself
				FileUtil.copy(getContentResolver().openInputStream(data.getData()), out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			showMessage("读取照片失败");
			return;
		}
		showProgress("上传中...");
		BitmapHelper.upload(this, path, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				closeProgress();
				try {
					if (new JSONObject((String) responseInfo.result).getInt("ret_code") == 0) {
						sendBroadcast(new Intent("action.data.changed"));
						showMessage("上传成功");
						finish();
						return;
					}
				} catch (Exception e) {
					// answered below
				}
				showMessage("上传失败");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgress();
				showMessage("上传失败");
			}
		});
	}
}
