package com.cymevex.app.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cymevex.app.me.AddFamilyActivity;
import com.jimi.child.R;
import com.landenia.app.base.BaseActivity;
import com.landenia.app.cascade.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a contact from the phone's contacts, sorted by name. The pick goes back to the screen
 * named by "fromjump" ("addfamily" or "sos") as its "name" and "phone" (and "account" for the
 * add-family screen), with the "titleflag" that screen was opened with.
 */
public class CustomPhoneActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private final List<SortModel> contacts = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_phone);
		setTitleText(R.string.choose_contact);
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SortModel contact = new SortModel();
				contact.setName(cursor.getString(0));
				contact.setPhone(cursor.getString(1));
				contacts.add(contact);
			}
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.contact_lv);
		list.setAdapter(new ArrayAdapter<SortModel>(this, android.R.layout.simple_list_item_1, contacts));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		if ("sos".equals(getIntent().getStringExtra("fromjump"))) {
			intent.setClassName(this, "com.cymevex.app.ui.activity.SosContactOperateActivity");
			intent.putExtra("titleflag", getIntent().getStringExtra("titleflag"));
		} else {
			intent.setClass(this, AddFamilyActivity.class);
			intent.putExtra("titleflag", getIntent().getStringExtra("titleflag"));
			// the add-family screen fills its number field from "account" last
			intent.putExtra("account", contacts.get(position).getPhone().replace(" ", ""));
		}
		intent.putExtra("name", contacts.get(position).getName());
		intent.putExtra("phone", contacts.get(position).getPhone());
		startActivity(intent);
		finish();
	}
}
