package com.cymevex.app.contacts;

import com.cymevex.app.ui.activity.ParentListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The bound parent's phone book, as its device keeps it. */
public class PhonebookActivity extends ParentListActivity {

	@Override
	protected String title() {
		return "通讯录";
	}

	@Override
	protected String hint(String parentName) {
		return parentName + " 的通讯录";
	}

	@Override
	protected String url() {
		return "http://api.server.example:8074/yunTP/api/install/phonebook/list.do";
	}

	@Override
	protected String row(JSONObject entry) throws JSONException {
		return entry.getString("name") + "  " + entry.getString("phone");
	}
}
