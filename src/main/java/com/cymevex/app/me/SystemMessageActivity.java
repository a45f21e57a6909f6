/*
 * Shows one system message: the "messageId" extra is posted to Constant.SystemMessageUrl, and when
 * ret_code is "0" the reply's title, content and createTime fill the three text views. A failed
 * request shows a toast, while a non-zero code or a parse error leaves the views unchanged.
 */
package com.cymevex.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.jimi.child.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity{

		Map<String, String> map1;
		private TextView head_title;
		private TextView time;
		private TextView content;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.system_message);
			setTitleText(R.string.system_message);
			findView();
			getMessageData();
		}

		private void findView() {
			head_title = (TextView) findViewById(R.id.head_title);
			time = (TextView) findViewById(org.platform.R.id.time);
			content = (TextView) findViewById(R.id.content);
		}

		private void getMessageData() {
			// When the extra is absent, messageId is null and is still put into the map.
			String messageId = getIntent().getStringExtra("messageId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("messageId", messageId);
			HttpClientUtil.addVolComm(this, map);
			HttpClientUtil.httpPostForNormal(Constant.SystemMessageUrl,map, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String ret_code = jsonObject.getString("ret_code");
							// Read before the ret_code check, so a reply without a "message"
							// object throws here and is only logged, whatever its code.
							JSONObject message = jsonObject.getJSONObject("message");
							if ("0".equals(ret_code)) {
								String title = message.getString("title");
								String contents = message.getString("content");
								String createTime = message.getString("createTime");
								head_title.setText(title);
								time.setText(createTime);
								content.setText(contents);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showMessage("加载数据失败~");
				}
			}, null);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.exit:
				finish();
				break;
			default:
				break;
		}
	}
}
