/*
 * Shows a pull-to-refresh list of properties fetched by POST from Constant.wuye, lets the user
 * pick one, and posts that choice to Constant.wuyeSave. onCreate builds the adapter over the
 * shared data list, restores the highlighted row from the saved position preference, then loads
 * the list. Each load clears data and refills it from the response. Tapping a row saves and
 * highlights its index at once, while storing the property name and closing the screen wait for a
 * "0" code from the server. The header row opens a search screen and passes along the name the
 * caller supplied.
 */
package com.cymevex.app.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class WuYeActivity extends BaseActivity  {
	private WuYeAdapter adapter;
	private DropDownRefreshListView mListView;
	private List<Map<String, String>> data;
	private Map<String, String> map;
	private LinearLayout wuye_ll;
	/**
	 * Property name from the caller's "name" extra. It is used to find the matching row's index
	 * and is forwarded to the search screen.
	 */
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_layout);
		this.setTitleText(R.string.wuye);
		data = new ArrayList<Map<String, String>>();
		findView();
		setClick();
		adapter = new WuYeAdapter(getLayoutInflater(), data);
		mListView.setAdapter(adapter);
		// The highlight is restored before any data arrives, so it uses the index saved by an
		// earlier visit. A non-numeric stored value would make parseInt throw.
		if(!TextUtils.isEmpty(PreferenceUtil.getPosition(mContext))){
			int num=Integer.parseInt(PreferenceUtil.getPosition(mContext));
			adapter.setSeclection(num);
			adapter.notifyDataSetChanged();
		}
		mListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!checkInternet()) {
					mListView.onRefreshComplete();

				} else {
					initdata();
				}
			}
		});
		// Throws if the activity was started without extras. It is read before the first load so
		// initdata can compare each property_name against it.
		name=getIntent().getExtras().getString("name");
		initdata();
	}
	
	private void findView(){
		wuye_ll=(LinearLayout)findViewById(R.id.wuye_ll);
		wuye_ll.setOnClickListener(this);
		mListView=(DropDownRefreshListView)findViewById(R.id.wuye_list_lv);
	}
	
	private void initdata(){
		Map<String, String> mapParam = new HashMap<String, String>();
		HttpClientUtil.addVolComm(this, mapParam);
		HttpClientUtil.httpPostForNormal(Constant.wuye, mapParam, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							// The list is emptied before parsing, so a non-"0" code, a parse error
							// or a null result leaves the list empty.
							data.clear();
							adapter.notifyDataSetChanged();
							if (null != result) {
								try {
									System.out.println("result ===== " + result);
									JSONObject jsonObject = new JSONObject(result);
									String retCode = jsonObject.getString("ret_code");
									String ret_msg = jsonObject.getString("ret_msg");
									List<Map<String, String>> cache = new ArrayList<Map<String, String>>();

									if ("0".equals(retCode)) {
										// propertyList is read as a string and parsed again as an
										// array.
										JSONArray jsonArray=new JSONArray(jsonObject.getString("propertyList"));
										for (int i = 0; i < jsonArray.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject item = jsonArray
													.getJSONObject(i);
											  String  property_name= item.getString("property_name");
											  String  address= item.getString("address");
											  String  property_id= item.getString("property_id");
											  // When the caller's name matches, its index is
											  // stored. For example, a match on the third entry
											  // saves "2". The adapter's selection is not changed
											  // here; it picks up the stored value the next time
											  // onCreate runs.
											  if(property_name.equals(name)){
												  PreferenceUtil.setPosition(mContext, i+"");
											  }
											  map.put("property_name", property_name);
											  map.put("address", address);
											  map.put("property_id", property_id);
											  cache.add(map);
										}
										data.addAll(cache);
										adapter.notifyDataSetChanged();
									}else {
										showMessage(ret_msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							showMessage("加载数据失败~");
						}
					}, null);
			// Runs as soon as the request call returns, rather than inside either callback.
			mListView.onRefreshComplete();
	}
	
	private void setClick(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// list positions include the pull-to-refresh header, so the data index is position - 1
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("property_name", data.get(position-1).get("property_name"));
				mapParam.put("address", data.get(position-1).get("address"));
				mapParam.put("property_id", data.get(position-1).get("property_id"));
				mapParam.put("member_id", PreferenceUtil.getId(mContext));
				HttpClientUtil.addVolComm(WuYeActivity.this, mapParam);
				HttpClientUtil.httpPostForNormal(Constant.wuyeSave, mapParam,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								if (null != result) {
									try {
										System.out.println("result ===== "
												+ result);
										JSONObject jsonObject = new JSONObject(
												result);
										String retCode = jsonObject
												.getString("ret_code");
										if ("0".equals(retCode)) {
											// Only a "0" ret_code stores the name and closes the
											// screen. Any other code leaves it open and shows no
											// message.
											PreferenceUtil.setProperty(mContext,data.get(position-1).get("property_name"));
											finish();
										} 
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								showMessage("加载数据失败~");
							}
						}, null);
				// The position and highlight are updated right away, without waiting for the
				// server, so they are kept even if the save request fails.
				PreferenceUtil.setPosition(mContext, (position-1)+"");
				adapter.setSeclection(position-1);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		// The header row passes the current name on to the search screen.
		case R.id.wuye_ll:
			final Bundle bundle=new Bundle();
			bundle.putString("name",name);
			jumpToPage(SearchWYActivity.class, bundle,false, 0);
				break;
		default:
			break;
		}
	}

}
