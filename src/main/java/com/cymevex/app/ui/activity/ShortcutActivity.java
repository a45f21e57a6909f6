package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Quick-dial contacts of the bound parent, as its device keeps them; listcount is how many it holds. */
public class ShortcutActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitleText("快捷联系人");
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.list_hint_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的快捷联系人，最多 " + getIntent().getStringExtra("listcount") + " 个");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", parentId);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://api.server.example:8074/yunTP/api/install/shortcut/list.do", map, this, this, null);
	}

	@Override
	public void onResponse(String result) {
		try {
			JSONArray list = new JSONObject(result).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				adapter.add(o.getString("name") + "  " + o.getString("phone"));
			}
		} catch (JSONException e) {
			showMessage(getString(R.string.network_anomaly));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showMessage(getString(R.string.network_anomaly));
	}
}
