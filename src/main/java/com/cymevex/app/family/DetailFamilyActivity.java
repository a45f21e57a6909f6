package com.cymevex.app.family;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A bound family member's details (BINDER_NAME, BINDER_PHONE, account); isBind opens it for
 * editing. Unbinding removes the binding on the server and here, and ends with
 * MyFamilyActivity.DELETE_DATE_RESULT_CODE.
 */
public class DetailFamilyActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_family);
		setTitleText("家人详情");
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (extras.getBoolean("isBind")) {
			setTitleText("编辑家人");
		}
		phone = extras.getString("BINDER_PHONE", "");
		((TextView) findViewById(R.id.info_tv)).setText(extras.getString("BINDER_NAME", "") + "\n" + phone + "\n" + extras.getString("account", ""));
		findViewById(R.id.unbind_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.unbind_btn) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("number", phone);
			HttpClientUtil.addVolComm(this, map);
			showProgress("请稍等...");
			HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/userbind/remove_bind", map, this, this, null);
		}
	}

	@Override
	public void onResponse(String result) {
		closeProgress();
		try {
			if ("0".equals(new JSONObject(result).getString("ret_code"))) {
				getContentResolver().delete(BindColumns.CONTENT_URI, "BINDER_PHONE=?", new String[] { phone });
				showMessage("取消成功");
				setResult(MyFamilyActivity.DELETE_DATE_RESULT_CODE);
				finish();
				return;
			}
		} catch (JSONException e) {
			// answered below
		}
		showMessage("取消失败~~");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		showMessage(getString(R.string.error));
	}
}
