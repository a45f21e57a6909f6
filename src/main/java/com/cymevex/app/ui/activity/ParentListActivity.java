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

/**
 * A list of what the bound parent's device keeps, from the server: a titled screen with a hint
 * line and a row of text for each entry of the answer's "list".
 */
public abstract class ParentListActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

	private ArrayAdapter<String> adapter;

	/** The screen's title. */
	protected abstract String title();

	/** The line above the list, for the parent of this name. */
	protected abstract String hint(String parentName);

	/** The list's address on the server. */
	protected abstract String url();

	/** The text of one entry. */
	protected abstract String row(JSONObject entry) throws JSONException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitleText(title());
		String parentId = PreferenceUtil.getParentID(this);
		((TextView) findViewById(R.id.list_hint_tv)).setText(hint(PreferenceUtil.getNickName(this, parentId)));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list_lv)).setAdapter(adapter);
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", parentId);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(url(), map, this, this, null);
	}

	@Override
	public void onResponse(String result) {
		try {
			JSONArray list = new JSONObject(result).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				adapter.add(row(list.getJSONObject(i)));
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
