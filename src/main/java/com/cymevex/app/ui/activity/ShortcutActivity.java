package com.cymevex.app.ui.activity;

import org.json.JSONException;
import org.json.JSONObject;

/** Quick-dial contacts of the bound parent, as its device keeps them; listcount is how many it holds. */
public class ShortcutActivity extends ParentListActivity {

	@Override
	protected String title() {
		return "快捷联系人";
	}

	@Override
	protected String hint(String parentName) {
		return parentName + " 的快捷联系人，最多 " + getIntent().getStringExtra("listcount") + " 个";
	}

	@Override
	protected String url() {
		return "http://api.server.example:8074/yunTP/api/install/shortcut/list.do";
	}

	@Override
	protected String row(JSONObject entry) throws JSONException {
		return entry.getString("name") + "  " + entry.getString("phone");
	}
}
