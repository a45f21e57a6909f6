package com.cymevex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.data.EmergencyBean;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bound parent's emergency contacts, in the device's slots (order 1 to SLOTS): a tap on one
 * opens it (SosContactOperateActivity) to edit or delete, "add" fills the first free slot; the
 * list reloads when it comes back changed.
 */
public class SosActivity extends BaseActivity implements AdapterView.OnItemClickListener, Response.Listener<String>,
		Response.ErrorListener {

	private static final int SLOTS = 3;
	private static final int OPERATE = 1;
	private final List<EmergencyBean> contacts = new ArrayList<EmergencyBean>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos);
		setTitleText("紧急联系人");
		ListView list = (ListView) findViewById(R.id.sos_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.sos_add_btn).setOnClickListener(this);
		load();
	}

	private void load() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(this));
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://api.server.example:8074/yunTP/api/install/emergency/list.do", map, this, this, null);
	}

	@Override
	public void onResponse(String result) {
		try {
			JSONArray list = new JSONObject(result).getJSONArray("list");
			contacts.clear();
			adapter.clear();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				EmergencyBean contact = new EmergencyBean();
				contact.setOrder(o.getString("order"));
				contact.setName(o.getString("name"));
				contact.setPhone(o.getString("phone"));
				contact.setHeadImgUrl(o.optString("headphoto"));
				contacts.add(contact);
				adapter.add(contact.getName() + "  " + contact.getPhone());
			}
			findViewById(R.id.sos_add_btn).setVisibility(contacts.size() < SLOTS ? View.VISIBLE : View.GONE);
		} catch (JSONException e) {
			showMessage(getString(R.string.network_anomaly));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showMessage(getString(R.string.network_anomaly));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmergencyBean contact = contacts.get(position);
		startActivityForResult(slot(contact.getOrder(), SosContactOperateActivity.OPERATE_BROWER_FLAG).putExtra("data", contact),
				OPERATE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sos_add_btn) {
			for (int order = 1; order <= SLOTS; order++) {
				if (!taken(String.valueOf(order))) {
					startActivityForResult(slot(String.valueOf(order), SosContactOperateActivity.OPERATE_ADD_FLAG), OPERATE);
					return;
				}
			}
		}
	}

	private boolean taken(String order) {
		for (EmergencyBean contact : contacts) {
			if (order.equals(contact.getOrder())) {
				return true;
			}
		}
		return false;
	}

	/** The contact screen for a slot, in the given mode. */
	private Intent slot(String order, int operateFlag) {
		return new Intent(this, SosContactOperateActivity.class).putExtra("order", order)
				.putExtra("titleflag", String.valueOf(operateFlag));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPERATE && (resultCode == 124 || resultCode == 125)) {
			load();
		}
	}
}
