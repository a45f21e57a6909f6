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

/** Medication reminders set on the bound parent's device: when, and what to take. */
public class MedicationActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitleText("用药提醒");
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.list_hint_tv)).setText(PreferenceUtil.getNickName(this, parentId) + " 的用药提醒");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", parentId);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://api.server.example:8074/yunTP/api/install/remind/list.do", map, this, this, null);
	}

	@Override
	public void onResponse(String result) {
		try {
			JSONArray list = new JSONObject(result).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				adapter.add(o.getString("remind_time") + "  " + o.getString("content"));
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
