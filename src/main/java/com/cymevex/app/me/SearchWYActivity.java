/*
 * Lists properties fetched from the server and lets the user pick one. onCreate loads the
 * unfiltered list, and each edit of the search box reloads it with the typed text. A reply whose
 * keyword no longer matches the box is dropped. A tapped row is posted to the save endpoint; on
 * ret_code "0" the property name and row index go to preferences, the adapter highlights the row
 * and the activity returns to HeadImageActivity. The data list is shared by the adapter and both
 * request callbacks.
 */
package com.cymevex.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.WuYeAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *搜索物业的界面
 */

public class SearchWYActivity extends BaseActivity {
	private EditText search_wuye;
	private Button search_cannal_btn;
	private DropDownRefreshListView listView;
	private WuYeAdapter adapter;
	/**
	 * Backing list shared with the adapter; initdata clears and refills it in place, so the
	 * adapter must be notified after each change rather than given a new list.
	 */
	private List<Map<String, String>> data;
	private CheckBox adapter_checkbox;
	/**
	 * Last text seen by the TextWatcher; it starts empty so the first load sends no name filter.
	 */
	private String keyword = "";
	private TextView search_no;
	/**
	 * Property name from the "name" extra; a loaded row whose property_name equals it has its
	 * index saved as the selected position.
	 */
	private String name1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_wuye);
		data = new ArrayList<Map<String, String>>();
		findview();
		setClick();
		adapter = new WuYeAdapter(getLayoutInflater(), data);
		listView.setAdapter(adapter);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			name1 = extras.getString("name");
		}
		initdata(keyword);
		// Restores a saved selection; the stored string comes from String.valueOf(int), so
		// parseInt reads it back, e.g. "3" selects index 3. This runs before the initdata reply
		// arrives, so it uses the value stored before this load.
		if (PreferenceUtil.getPosition(mContext) != null) {
			int num = (Integer.parseInt(PreferenceUtil.getPosition(mContext)));
			adapter.setSeclection(num);
			adapter.notifyDataSetChanged();
		}
	}

	private void findview() {
		search_wuye = (EditText) findViewById(R.id.search_wuye);
		search_cannal_btn = (Button) findViewById(R.id.search_cannal_btn);
		listView = (DropDownRefreshListView) findViewById(org.platform.R.id.listView);
		search_no = (TextView) findViewById(R.id.search_no);
		// Shows the soft keyboard for the search box once, 500 ms later, from a Timer thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				@SuppressWarnings("static-access")
				InputMethodManager inputManager = (InputMethodManager) search_wuye
						.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_wuye, 0);
			}
		}, 500);
	}

	private void setClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
									long id) {
				Map<String, String> params = new HashMap<String, String>();
				// The click position is one higher than the data index: position 1 reads
				// data.get(0), and all three fields come from that row.
				final String propertyName = data.get(position-1).get("property_name");
				params.put("property_name", propertyName);
				params.put("address", data.get(position-1).get("address"));
				params.put("property_id", data.get(position-1).get("property_id"));
				params.put("member_id", PreferenceUtil.getId(mContext));
				HttpClientUtil.addVolComm(SearchWYActivity.this, params);
				HttpClientUtil.httpPostForNormal(Constant.wuyeSave,params, new Response.Listener<String>() {

							@Override
							public void onResponse(String result) {

								if (result != null) {
									try {
										System.out.println("result ===== " + result);
										JSONObject json = new JSONObject(result);
										String ret_code = json
												.getString("ret_code");

										// Only ret_code "0" changes state; any other code or a
										// parse error leaves the screen as it is without a
										// message.
										if ("0".equals(ret_code)) {
											PreferenceUtil.setProperty(SearchWYActivity.this, propertyName);
											// Saved as a string index, the form onCreate parses on
											// the next visit.
											PreferenceUtil.setPosition(mContext,
													String.valueOf(position-1));
											adapter.setSeclection(position-1);
											adapter.notifyDataSetChanged();
											Intent intent = new Intent();
											intent.setClass(SearchWYActivity.this, HeadImageActivity.class);
											// CLEAR_TOP with SINGLE_TOP returns to an existing
											// HeadImageActivity in the task instead of stacking a
											// new one, and finish removes this screen.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
											finish();
										}
									} catch (Exception e) {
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
		});
		listView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 在这里执行刷新任务
				if (!checkInternet()) {
					listView.onRefreshComplete();
					return;
				}
				initdata(search_wuye.getText().toString());
			}

		});
		search_cannal_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		search_wuye.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts a request; out-of-order replies are filtered in
				// initdata's callback.
				keyword = String.valueOf(s);
				initdata(keyword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		search_wuye.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the search action hides the keyboard, but any editor action reloads with
				// the current keyword and is consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager)search_wuye.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				initdata(keyword);
				return true;
			}

		});

	}

	private void initdata(final String name) {
		Map<String, String> map = new HashMap<String, String>();
		// An empty keyword sends no "name" key, which this code uses for the full list.
		if (!name.equals("")) {
			map.put("name", name);
		}
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.wuye, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						// Drops stale replies: typing "ab" sends requests for "a" and "ab"; if the
						// "a" reply arrives while the box reads "ab", it returns here without
						// touching the list, the progress or the refresh state.
						if (!name.equals(search_wuye.getText().toString())) {
							return;
						}
						closeProgress();
						listView.onRefreshComplete();
						// Cleared before parsing, so a non-zero ret_code or malformed JSON leaves
						// an empty list after the notify below.
						data.clear();
						if (result != null) {
							try {
								System.out.println("result ===== " + result);
								JSONObject object = new JSONObject(
										result);
								String ret_code = object
										.getString("ret_code");
								String ret_msg = object
										.getString("ret_msg");
								if ("0".equals(ret_code)) {
									JSONArray array = new JSONArray(
											object.getString("propertyList"));
									for (int i = 0; i < array
											.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject object1 = array
												.getJSONObject(i);
										String property_name = object1
												.getString("property_name");
										String address = object1
												.getString("address");
										String heatflg = object1
												.getString("property_id");
										// When several rows match name1 the last index wins; this
										// only stores the preference and does not move the adapter
										// selection.
										if (property_name.equals(name1)) {
											PreferenceUtil
													.setPosition(mContext,
															String.valueOf(i));
										}
										map.put("property_name",
												property_name);
										map.put("address", address);
										map.put("property_id", heatflg);
										data.add(map);
									}
								} else {
									showMessage(ret_msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						adapter.notifyDataSetChanged();

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showMessage("加载数据失败~");
						closeProgress();
						listView.onRefreshComplete();
					}
				}, null);

	}

}
