/*
 * Shows a phone top-up screen with a grid of six fixed amounts, a phone number field and a submit
 * button. While the user types, the field's text is used to look up the number's region in a local
 * SQLite table. The button checks the number and opens RechargeDetailActivity. The chosen amount
 * and the number travel in one shared Bundle, so setClick must run before initData, which writes
 * the default amount into it. The database opened in setClick stays open until onDestroy closes
 * it.
 */
package com.cymevex.app.recharge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.ChargeAdapter;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值
 *
 */
public class ChargeActivity extends BaseActivity {
	private EditText phoneEdit;
	private Button recharge_btn;
	private GridView gv;
	private TextView operator;
	private Map<String, String> map;
	private List<Map<String, String>> data;
	private ChargeAdapter adapter;
	private ImageView del_im;
	private Bundle bundle;
	private SQLiteDatabase db;
	/**
	 * Amounts offered in the grid, in display order; the first one is the preselected default.
	 */
	String[] money = {"10", "20", "30", "50", "100", "200"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_charge);
		setTitleText(R.string.charge);
		findView();
		setClick();
		initData();
		// The adapter is built after initData so that it receives the filled list.
		adapter = new ChargeAdapter(data, getLayoutInflater());
		gv.setAdapter(adapter);
	}

	private void findView() {
		phoneEdit = (EditText) findViewById(R.id.recharge_phone_edit);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		gv = (GridView) findViewById(R.id.gv);
		operator = (TextView) findViewById(R.id.operator);
		del_im = (ImageView) findViewById(R.id.del_im);
	}

	private void setClick() {
		bundle = new Bundle();
		recharge_btn.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				// Overwrites the amount kept in the bundle, so only the last tapped cell is sent.
				bundle.putString("money", data.get(position).get("money"));
			}
		});
		del_im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneEdit.setText("");
				operator.setText("");
				operator.setVisibility(View.GONE);
				del_im.setVisibility(View.GONE);
			}
		});
		DBHelper dh = new DBHelper();
		db = dh.openDatabase(getApplicationContext());
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					operator.setVisibility(View.GONE);
					del_im.setVisibility(View.GONE);
				} else {
					operator.setVisibility(View.VISIBLE);
					del_im.setVisibility(View.VISIBLE);
				}
				// The first seven digits are the key into the region table. For "1381234" typed so
				// far, the row with _id 1381234 is read. If no row exists, the label is set to
				// null and shows nothing.
				if (s.length() >= 7) {
					String num = phoneEdit.getText().toString();
					num = num.substring(0, 7);
					Cursor cursor = db.rawQuery(
							"select * from mob_location where _id=?",
							new String[] { num });
					String location = null;
					if (cursor.moveToFirst()) {

						int column_numbySeg = cursor.getColumnIndex("location");
						location = cursor.getString(column_numbySeg);
					}
					operator.setText(location);
					cursor.close();
				}else{
					operator.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void initData() {
		data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < money.length; i++) {
			map = new HashMap<String, String>();
			map.put("money", money[i]);
			data.add(map);
		}
		// Preselects the first amount, "10", so a user who never taps the grid still sends a
		// value.
		bundle.putString("money", data.get(0).get("money"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_btn:
			String phone = phoneEdit.getText().toString();
			// Accepts exactly eleven digits: a 1, then 3, 5, 8 or 7, then nine more digits.
			// "13812345678" passes, while "12812345678" or a ten-digit number shows the error
			// toast.
			boolean correctphone = phone
					.matches("[1][3587]\\d{9}");
			if (correctphone) {

				bundle.putString("num",phone);		
				jumpToPage(RechargeDetailActivity.class, bundle, false, 0);
			} else {
				Toast.makeText(ChargeActivity.this,
						R.string.acti_phone_correct, Toast.LENGTH_SHORT)
						.show();
			}
			break;
			case R.id.exit:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
}
