/*
 * Shows the call records for the currently bound parent ID and lets the user toggle that binding's
 * push status. onCreate sends a REFRESH_RED broadcast with redFunction "14", reads the stored push
 * status, then builds the adapter and views; each onResume and each pull-to-refresh re-requests
 * the history through Volley. The title-bar button opens a confirmation dialog, and on agreement
 * the flipped status is posted to the server. A success reply writes the new status to T_BINDER
 * and swaps the icon. The callHistorise list backs the adapter, and push_status mirrors the
 * PUSH_STATUS column for the current parent ID.
 */
package com.cymevex.app.fraud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.UniversalBaseAdapter;
import com.cymevex.app.adapter.ViewHolder;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.db.Access;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.fraud.bean.BindListBean;
import com.cymevex.app.fraud.bean.CallHistoryBean;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FraudActivity extends BaseActivity implements Response.ErrorListener {
	private DropDownRefreshListView refreshListView;
	private ArrayList<BindListBean> bindList;
	private UniversalBaseAdapter<CallHistoryBean> adapter;
	private ArrayList<CallHistoryBean> callHistorise;
	private LinearLayout llregister, llSafe;
	private String userID;
	private final String tag = getClass().getSimpleName();
	private boolean isRemind = false;
	/**
	 * Stays "1" when T_BINDER has no row or an empty PUSH_STATUS for the current parent ID.
	 */
	private String push_status = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.putExtra("redFunction", "14");
		intent.setAction("REFRESH_RED");
		sendBroadcast(intent);
		// This must run before findView, which picks the title icon from push_status.
		getPushStatus();
		init();
		findView();
		setEvent();
	}

	@Override
	protected void onResume() {
		// Reloads the history on every resume, including the first one right after onCreate.
		initData();
		super.onResume();
	}

	private void init() {
		setContentView(R.layout.activity_fraud);
		setTitleText(R.string.fraud);

		userID = PreferenceUtil.getId(mContext);
		callHistorise = new ArrayList<>();
		bindList = new ArrayList<>();
		// The adapter keeps a reference to callHistorise, so later loads replace that list's
		// contents in place rather than assigning a new list.
		adapter = new UniversalBaseAdapter<CallHistoryBean>(mContext, callHistorise, R.layout.fraud_list_item) {
			@Override
			protected void convert(ViewHolder viewHolder, CallHistoryBean item) {
				String mark = item.getMark();
				// markDisplay reduces a non-empty label to a single category character.
				if(mark.length() > 0){
					mark = markDisplay(mark);
				}
				String createtime = item.getCreate_time();
				if(createtime.length() > 0){
					// Keeps only the first 16 characters of the creation time for the time column.
					createtime = createtime.substring(0, 16);
				}
				viewHolder.setText(R.id.mark, mark);
				viewHolder.setText(R.id.phone_num_tv, item.getPhone());
				// The description reads "called <parent_remark>'s phone".
				viewHolder.setText(R.id.description_tv, "拨打了" + item.getParent_remark() + "的电话");
				viewHolder.setText(R.id.time_tv, createtime);
				viewHolder.setText(R.id.date_tv, "");
			}
		};
	}

	private void findView() {
		if (push_status.equals("1")) {
			setRightTitleBg(R.drawable.fraud_open);
		} else {
			setRightTitleBg(R.drawable.fraud_close);
		}
		llregister = (LinearLayout) findViewById(R.id.fraud_register_ll);
		llSafe = (LinearLayout) findViewById(R.id.safe_ll);
		refreshListView = (DropDownRefreshListView) findViewById(R.id.bindlist_lv);
		refreshListView.setAdapter(adapter);
		updateDisplay();
	}

	private void updateDisplay() {
		// The safe placeholder is shown whenever the list is empty and hidden as soon as any
		// record is loaded.
		if ((callHistorise.size() != 0) && (callHistorise != null)) {
			llSafe.setVisibility(View.GONE);
		} else {
			llSafe.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		requestCallHistory();
	}

	private void setEvent() {
		refreshListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestCallHistory();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_text:
			// Re-reads the status from the database so the dialog text and the flip below use the
			// stored value; the field itself is not updated after an upload.
			getPushStatus();
			String content;
			// The dialog text is chosen by the current status, "1" versus anything else.
			if (push_status.equals("1")){
				content = "开启免打扰\n开启免打扰模式后，您的手机将会为防诈骗提供推送提醒服务。";
			}else{
				content = "关闭免打扰\n关闭免打扰模式后，您的手机将不会再为防诈骗提供提醒服务，但依旧可以查看推送。";
			}
			MyDialog mAlertDailog = new MyDialog(mContext, content, "取消", "同意", new MyDialog.OnUnbindDialogListener() {

				@Override
				public void execute() {

				}
			}, new MyDialog.OnUnbindDialogListener() {

				@Override
				public void execute() {
					// 更改防诈骗状态
					if (push_status.contains("1")) {
						uplocadPushStatus("0");
					} else {
						uplocadPushStatus("1");
					}

				}
			});
			mAlertDailog.show();
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * 上传防诈骗状态
	 * @param push_status
	 */
	private void uplocadPushStatus(final String push_status){
		showProgress("请稍等...");
		Map<String, String> map = new HashMap<>();
		map.put("push_status", push_status);
		map.put("id", PreferenceUtil.getId(mContext));
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		HttpClientUtil.addVolComm(FraudActivity.this, map);
		// This request passes its own error listener, so failures here bypass the activity's
		// onErrorResponse.
		HttpClientUtil.httpPostForNormal("http://service.example:8074/yunTP//api/userbind/push_status", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				closeProgress();
				try {
					if (result != null) {
						JSONObject obj = new JSONObject(result);
						String retCode = obj.getString("ret_code");
						if ("0".equals(retCode)) {
							// The local row is updated only after the server returns ret_code "0".
							// The icon and the success message follow only if that local write
							// succeeds.
							String sqlString = "update T_BINDER set PUSH_STATUS = '" + escapeSql(push_status) + "' where  BINDER_ID = '" + escapeSql(PreferenceUtil.getParentID(mContext)) + "'";
							boolean isSuccess = Access.cudDB(sqlString);
							if (isSuccess) {
								if (push_status.contains("1")) {
									setRightTitleBg(R.drawable.fraud_open);
								} else {
									setRightTitleBg(R.drawable.fraud_close);
								}
								showMessage("更改成功");
							}
						} else {
							showMessage("更改失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(getString(R.string.network_anomaly));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgress();
				showMessage(getString(R.string.network_anomaly));
			}
		}, tag);

	}
	/**
	 * 请求通话记录
	 */
	private void requestCallHistory() {
		// Requests the records for this user and the current parent ID with type "0". The response
		// replaces the whole list.
		Map<String, String> map = new HashMap<>();
		map.put("user_id", userID);
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		map.put("type", "0");
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(Constant.FraudCallListURL, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				Log.i("dev", "历史通话   =====" + result);
				// Ends the pull-to-refresh animation on every reply, before the reply is checked.
				refreshListView.onRefreshComplete();
				closeProgress();
				if (result == null || result.equalsIgnoreCase("")) {
					showMessage(getString(R.string.network_anomaly));
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						String retCode = obj.getString("ret_code");
						if ("0".equals(retCode)) {
							Gson gson = new Gson();
							JSONArray jsonArray = obj.getJSONArray("list");
							List<CallHistoryBean> cList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject callObj = (JSONObject) jsonArray.get(i);
								// Gson maps each element onto a CallHistoryBean by field name.
								CallHistoryBean callHistoryBean = gson.fromJson(callObj.toString(), CallHistoryBean.class);
								Map<String, String> map = new HashMap<>();
								map.put("id", callHistoryBean.getId());
								map.put("phone", callHistoryBean.getPhone());
								map.put("parent_phone", callHistoryBean.getParent_phone());
								map.put("source", callHistoryBean.getSource());
								map.put("create_time", callHistoryBean.getCreate_time());
								String mark = callHistoryBean.getMark();
								if(mark.length() > 0){
									mark = mark.substring(0,1);
								}
								map.put("mark", mark);
								map.put("parent_remark",callHistoryBean.getParent_remark());
								map.put("parent_id",callHistoryBean.getParent_id());
								cList.add(callHistoryBean);
							}
							// The list is cleared and refilled only on ret_code "0", so a failed
							// or error reply leaves the previous records on screen.
							callHistorise.clear();
							callHistorise.addAll(cList);
							updateDisplay();
						}else if ("100".equals(retCode)) {
							// ret_code "100" is passed to mProcessBusy; any other code is ignored
							// without a message.
							mProcessBusy.processReturn100(retCode);
						}
					} catch (JSONException e) {
						showMessage(getString(R.string.network_anomaly));
					}
				}
			}
		}, this, tag);
	}

	/**
	 * Gets Volley errors from the call history request only. The status upload passes its own error
	 * listener.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		// Stops the refresh indicator, which would otherwise stay active after a failed
		// pull-to-refresh.
		refreshListView.onRefreshComplete();
		showMessage("获取数据出错...");
	}

	/**
	 * 防诈骗开关
	 */
	private void getPushStatus() {
		// Reads the status of the row whose BINDER_ID equals the stored parent ID; push_status
		// keeps its value when there is no row or the column is empty.
		String sql = "select PUSH_STATUS from T_BINDER where BINDER_ID = '" + escapeSql(PreferenceUtil.getParentID(mContext)) + "'";
		Map<String, String> map = Access.getSingleMap(sql);
		if (map != null && map.size() > 0) {
			try {
				if (!TextUtils.isEmpty(map.get("PUSH_STATUS"))) {
					push_status = map.get("PUSH_STATUS");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Doubles single quotes so the value cannot end its SQL literal early; null is returned as
	 * null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 标识
	 */
	private String markDisplay(String mark){
		// Checks run in this order and the first match wins, so a label containing both 诈 and 扰
		// shows 诈, and a label matching none of them shows 白.
		if(mark.contains("推")){
			mark = "推";
		}else if(mark.contains("诈")){
			mark = "诈";
		}else if(mark.contains("扰")){
			mark = "扰";
		}else if(mark.contains("递")){
			mark = "递";
		}else if(mark.contains("中")){
			mark = "中";
		}else {
			mark = "白";
		}
		return mark;
	}
}
