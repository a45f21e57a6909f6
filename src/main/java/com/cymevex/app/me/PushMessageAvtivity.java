/*
 * Shows the paged message center list for the signed-in user and keeps it current. pageNo is
 * shared by all request paths: a pull down or any of the registered message broadcasts resets it
 * to 1 and replaces the list, a pull up raises it and appends the next page, and a failed request
 * lowers it again. Opening the screen broadcasts to clear the unread marker, and the static
 * isForegrounds flag is true from creation or resume until pause or destroy. Tapping a type 9
 * message that carries lon and lat opens SosMapActivity at that position.
 */
package com.cymevex.app.me;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.PushMessageAdapter;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.ui.activity.SosMapActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jimi.child.R;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的-推送消息
 */
@TargetApi(19)
public class PushMessageAvtivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = PushMessageAvtivity.class.getSimpleName();
	private PullToRefreshListView push_message_lv;
	private PushMessageAdapter pm_Adapter;
	private List<Map<String, String>> data;
	/**
	 * Page to request next; it starts at 1, and the rollbacks below never take it under 1.
	 */
	private int pageNo = 1;
    /**
     * Static and public, so code outside this class can check it without an instance.
     */
    public static boolean isForegrounds = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message);
		setTitleText(R.string.push_message);

		//消息红点消失
		Intent intent = new Intent();
		intent.putExtra("redFunction", "0");
		intent.setAction("REFRESH_RED");
		sendBroadcast(intent);

        isForegrounds = true;
		push_message_lv = (PullToRefreshListView) findViewById(R.id.push_message_lv);
		data = new ArrayList<Map<String, String>>();
		pm_Adapter = new PushMessageAdapter(PushMessageAvtivity.this, data);
		push_message_lv.setAdapter(pm_Adapter);
		
		
		push_message_lv.setOnRefreshListener(this);
		// BOTH enables pull down, which reloads page 1, and pull up, which loads the next page.
		push_message_lv.setMode(PullToRefreshBase.Mode.BOTH);
		
		push_message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list's position counts the pull-to-refresh header.
				position -= push_message_lv.getRefreshableView().getHeaderViewsCount();

				if(data != null && data.size()>position){
					// Only type 9 items react to a tap, and only when both coordinates were parsed
					// from gps.
					if(data.get(position).get("type").equals("9")){
						if(!TextUtils.isEmpty( data.get(position).get("lon")) 
								&& !TextUtils.isEmpty( data.get(position).get("lat"))){
							Bundle mBundle = new Bundle();
							mBundle.putString("lon", data.get(position).get("lon"));
							mBundle.putString("lat", data.get(position).get("lat"));
							// Passes the coordinates as the strings taken from the message,
							// without parsing them into numbers.
							jumpToPage(SosMapActivity.class, mBundle, false, 0);
						}
					}
					
				}
				
			}
		});
		
		getMessageCenterData();

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.message.request");
		filter.addAction("action.sos.message");
		filter.addAction("action.pay.other.message");
		filter.addAction("action.shoping.message");
		filter.addAction("action.heart.message");
		filter.addAction("action.system.message");
		filter.addAction("action.fraud.receive");
		filter.addAction("action.fraud.outdate");
		filter.addAction("action.fraud.remind");
		// Any of these actions reloads the list from page 1, where the new message is.
		registerReceiver(myReceiver, filter);
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String  actionStr = intent.getAction();
			if(actionStr != null && actionStr != ""){
				Log.i("ryan","消息推送广播======"+actionStr);
				// A new message resets paging, so any appended pages are replaced by page 1.
				pageNo = 1;
				getMessageCenterData();
			}
		}
	};
	
	// 获取消息中心列表
	private void getMessageCenterData() {
		// Without a connection no request is sent, and only the pull gesture is ended.
		if (!checkInternet()) {
			push_message_lv.onRefreshComplete();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", PreferenceUtil.getId(mContext));
			map.put("pageNo", "" + pageNo);
			map.put("pageSize", "20");
			HttpClientUtil.addVolComm(this, map);
			HttpClientUtil.httpPostForNormal(Constant.MessageCenterUrl, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String resp) {
					if (resp != null) {
						try {
							Log.i("ryan","消息推送======"+resp);
							JSONObject object = new JSONObject(resp);
							String ret_code = object.getString("ret_code");
							List<Map<String, String>> messagelist = new ArrayList<Map<String, String>>();
							if ("0".equals(ret_code)) {
								// Page 1 replaces the list; later pages are appended to what is
								// shown.
								if(pageNo == 1){
									data.clear();
								}
								JSONArray jsArray = new JSONArray(
										object.getString("messagelist"));
								if ("".equals(jsArray)) {
									if(pageNo > 1){
										pageNo--;
									}
									getMessageCenterData();
								} else {
									for (int i = 0; i < jsArray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject js = jsArray.getJSONObject(i);
										map.put("content",js.getString("content"));
										map.put("messageId",js.getString("messageId"));
										map.put("time",js.getString("createTime"));
										map.put("headPhoto",js.getString("headPhoto"));
										map.put("type",js.getString("type"));
										
										// gps holds JSON object text; a message without it keeps no
										// position. Unparsable object text throws, pageNo is rolled
										// back, and the items parsed so far in messagelist are
										// dropped, because they are only added after the loop.
										String gps = js.optString("gps");
										JSONObject gpsjs = gps.startsWith("{") ? new JSONObject(gps) : new JSONObject();
										if(!TextUtils.isEmpty(gps) && gpsjs.has("lon") && gpsjs.has("lat")){
											map.put("lon",gpsjs.getString("lon"));
											map.put("lat",gpsjs.getString("lat"));
										}
										messagelist.add(map);
									}
								}
								// Items are collected in messagelist first, so a failure inside
								// the loop adds nothing from this page.
								data.addAll(messagelist);
								pm_Adapter.notifyDataSetChanged();
							} else {
								// Example of the rollback used on each failure path: a pull up
								// moves pageNo from 2 to 3, the request fails, and pageNo returns
								// to 2, so the next pull up asks for page 3 again; on page 1 it
								// stays 1.
								if(pageNo > 1){
									pageNo--;
								}
							}
						} catch (Exception e) {
							if(pageNo > 1){
								pageNo--;
							}
							e.printStackTrace();
						}
					} else {
						if(pageNo > 1){
							pageNo--;
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(pageNo > 1){
						pageNo--;
					}
					showMessage("拉取数据失败~");
					closeProgress();
					push_message_lv.onRefreshComplete();
				}
			}, TAG);
			// These run as soon as the request is queued, not when its reply arrives, so the
			// refresh indicator ends before the list changes.
			closeProgress();
			push_message_lv.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			// A flag of "1" in the launching intent returns to MainActivity with currentItem 3
			// before this screen finishes; without it the screen just finishes.
			String flag = this.getIntent().getStringExtra("flag");
			if("1".equals(flag)){
				Bundle mBundle = new Bundle();
		    	mBundle.putInt("currentItem", 3);
		    	jumpToPage(MainActivity.class, mBundle, false, 0);
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		getMessageCenterData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		getMessageCenterData();
	}

    @Override
    protected void onPause() {
        super.onPause();
        isForegrounds = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForegrounds = true;
        // Sent on every resume, while the REFRESH_RED broadcast in onCreate is sent once per
        // creation.
        Intent intent = new Intent();
        intent.setAction("action.clear.message.mark");
        sendBroadcast(intent);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so broadcasts stop reaching this
		// instance once it is destroyed.
		unregisterReceiver(myReceiver);
		setRightTitleGone();
		isForegrounds = false;
	}
}
