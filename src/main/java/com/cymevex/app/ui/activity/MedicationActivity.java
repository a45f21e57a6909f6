package com.cymevex.app.ui.activity;

import org.json.JSONException;
import org.json.JSONObject;

/** Medication reminders set on the bound parent's device: when, and what to take. */
public class MedicationActivity extends ParentListActivity {

	@Override
	protected String title() {
		return "用药提醒";
	}

	@Override
	protected String hint(String parentName) {
		return parentName + " 的用药提醒";
	}

	@Override
	protected String url() {
		return "http://api.server.example:8074/yunTP/api/install/remind/list.do";
	}

	@Override
	protected String row(JSONObject entry) throws JSONException {
		return entry.getString("remind_time") + "  " + entry.getString("content");
	}
}
