/*
 * Shows the user's bound family members in two pull-to-refresh lists: confirmed bindings
 * (BIND_STATUS "1") and pending ones ("0"). A POST to the bind-list endpoint returns JSON, and
 * onResponse turns it into SQL that replaces the local T_BINDER rows and marks one row as the
 * default binding. The activity then restarts its loader, and onLoadFinished re-reads T_BINDER to
 * rebuild both adapters. Refresh gestures, broadcasts, adapter callbacks and activity results all
 * feed back into this request-then-reload cycle, while unbinding uses a separate request with its
 * own listeners.
 */
package com.cymevex.app.me;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.BindAdapter;
import com.cymevex.app.adapter.UnBindAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.family.DetailFamilyActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.qrcodescan.MipcaActivityCapture;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用途： 我的家人 - 绑定列表
 *
 * 涉及知识点：
 *  1、 从数据库中查询数据(CusorLoader)，获取数据
 *  2、ListView的监听事件
 *      OnItemClickListener
 *  3、BaseAdapter的基本使用，数据封装到实体类中，
 *  4、用Intent来传值的基本用法
 */
public class MyFamilyActivity extends BaseActivity implements AdapterView.OnItemClickListener,LoaderManager.LoaderCallbacks<Cursor>, Response.Listener<String>,Response.ErrorListener, BindAdapter.onDeleteListener, com.cymevex.app.adapter.UnBindAdapter.onDeleteListener {
	/**
	 * Adapter for the confirmed list; its confirm callback opens the detail page, and its delete
	 * callback reaches notifyDelete and notifyRefresh.
	 */
	private BindAdapter mBindAdapter;
	/**
	 * Adapter for the pending list; its confirm callback either opens the add page or sends an
	 * unbind request, depending on the state flag.
	 */
	private UnBindAdapter mUnBindAdapter;

	private Context context;
	/**
	 * Scratch map reused in onResponse, replaced by a new one-entry map for each bind entry that
	 * has an account.
	 */
	private Map<String, String> map;
	private String userID;
	/**
	 * Holds the latest "select * from T_BINDER" result and is overwritten by both getBindStatus
	 * and onLoadFinished.
	 */
	private List<Map<String, String>> dataList;
	/**
	 * Confirmed beans. Click handlers index it with position - 1, so list position 1 reads element
	 * 0.
	 */
	private ArrayList<BindUserBean> bindUserBeanList;
	/**
	 * Pending beans, rebuilt on every load and indexed the same way as the confirmed list.
	 */
	private ArrayList<BindUserBean> unbindUserBeanList;
	private DropDownRefreshListView mBindListView;
	private DropDownRefreshListView mUnBindListView;
	private View bindlist_interval;
	private TextView bindlist_title;
	private View unbindlist_interval;
	private TextView unbindlist_title;
	private LinearLayout bindLayout;
	/**
	 * Request code used when the add button opens the scanner.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1001;
	/**
	 * Row ID of the first status "1" entry in the current response, used as the fallback default;
	 * restdata clears it.
	 */
	private String flagID;
	/**
	 * Either this result code or DELETE_DATE_RESULT_CODE makes onActivityResult reload the local
	 * table.
	 */
	public static final int EDIT_DATE_RESULT_CODE = 124;
	public static final int DELETE_DATE_RESULT_CODE = 125;
	/**
	 * Set true in onCreate and onResume, and false in onPause, onStop and onDestroy, so it
	 * reflects whether the screen is showing.
	 */
	public static boolean isForeground = false;
    /**
     * Back press leaves edit mode when this is OPERATE_EDIT_FLAG and finishes otherwise; an empty
     * load resets it to browse mode.
     */
    private int currentOperateFlag=OPERATE_BROWER_FLAG;
	private List<Map<String, String>> data;
	/**
	 * UUID of the row being built in onResponse, also embedded in the default-bind UPDATE
	 * statement.
	 */
	private String id;
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
	 * Activity.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, MyFamilyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family);
		setTitleText(R.string.my_family);
		setRightTitleBg(R.drawable.add_friend);
		isForeground=true;
		context=this;
		data = new ArrayList<Map<String,String>>();
		findView();
		initData();
		setclick();
		// Loads whatever T_BINDER already holds, so the lists fill before the network reply
		// arrives.
		getLoaderManager().restartLoader(0, null, this);

		//注册广播
		filter = new IntentFilter();
		//添加关注
		filter.addAction("action.refresh.bindActivity");
		//申请关注
		filter.addAction("brocast_action_request_bind");
		//删除绑定人
		filter.addAction("action.remove.bind");
		//收到绑定成功的通知消息
		filter.addAction("action.bind.success");
		// Registered here and unregistered only in onDestroy, so broadcasts are still handled
		// while the activity is paused.
		registerReceiver(myReceiver,filter);

	}
	private IntentFilter filter;

	private void findView() {
		mBindListView = (DropDownRefreshListView) findViewById(R.id.bindlist_lv);
		mUnBindListView = (DropDownRefreshListView) findViewById(R.id.unbindlist_lv);
		unbindlist_interval = (View) findViewById(R.id.unbindlist_interval);
		unbindlist_title = (TextView) findViewById(R.id.unbindlist_title);

		bindlist_interval = (View) findViewById(R.id.bindlist_interval);
		bindlist_title = (TextView) findViewById(R.id.bindlist_title);

		PreferenceUtil.getId(mContext);
		mBindAdapter = new BindAdapter(this, true);
		mUnBindAdapter = new UnBindAdapter(this);
		mBindListView.setAdapter(mBindAdapter);
		mUnBindListView.setAdapter(mUnBindAdapter);
		mBindAdapter.setOnDeleteListener(this);
		mUnBindAdapter.setOnDeleteListener(this);
		// A confirmed row opens the detail page; isBind true tells that page the entry came from
		// this list.
		mBindAdapter.ConfirmBtnClick( new BindAdapter.ConfirmOnClickListener(){
			@Override
			public void confirm(String account,String phone) {
				//此处跳转到详情页面
				Bundle bundle = new Bundle();
				//标识从列表中过来的，隐藏掉底部的确定取消按钮
				bundle.putBoolean("isBind",true);
				bundle.putString("account",account);
				bundle.putString("BINDER_PHONE",phone);
				jumpToPage(DetailFamilyActivity.class, bundle, false, 0);
			}});

		mUnBindAdapter.ConfirmBtnClick( new UnBindAdapter.ConfirmOnClickListener() {
			@Override
			public void confirm(String account,String phone,String bingId,Boolean state) {
				// True leads to the add page to confirm the pending binding with its bindId; false
				// sends a remove-bind request for the phone.
				if (state){
					Bundle bundle = new Bundle();
					bundle.putString("isBinds","确认绑定");
					bundle.putString("account",account);
					bundle.putString("bindId",bingId);
					bundle.putString("BINDER_PHONE",phone);
					jumpToPage(AddFamilyActivity.class, bundle, false, 0);
				}
				else{
					// 取消绑定
					unBind(phone);
				}

			}
		});
		// Start empty so clicks before the first load have lists to read.
		bindUserBeanList = new ArrayList<BindUserBean>();
		unbindUserBeanList = new ArrayList<BindUserBean>();
	}

	/**
	 * 选中操作列表之后 出现的操作标识
	 * 除去 浏览绑定列表之外的操作
	 */
	public static final int OPERATE_EDIT_FLAG=2;
	/**
	 * 默认绑定列表，没有操作时候的标识
	 */
	public static final int OPERATE_BROWER_FLAG=1;



	private void setclick() {
		mBindListView.setOnItemClickListener(this);
		mUnBindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pending row only shows a hint, and only when someone else applied and the
				// status is still "0".
				BindUserBean unbindUserBean = unbindUserBeanList.get(position-1);
				if(!unbindUserBean.getApply_id().equals(PreferenceUtil.getId(context))&& "0".equals(unbindUserBean.getBindStatus())){
					showMessage("请先确认绑定");
				}
			}
		});

		// With no network or no active id, the spinner is stopped at once; otherwise onResponse or
		// onErrorResponse stops it.
		mBindListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!checkInternet()) {
					mBindListView.onRefreshComplete();
					return;
				}
				String userName = getId();
				if (!TextUtils.isEmpty(userName)) {
					bindRequest();
				} else {
					mBindListView.onRefreshComplete();
				}
			}
		});

		// Same rules as the confirmed list; both lists share one bind-list request.
		mUnBindListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!checkInternet()) {
					mUnBindListView.onRefreshComplete();
					return;
				}
				String userName = getId();
				if (!TextUtils.isEmpty(userName)) {
					bindRequest();
				} else {
					mUnBindListView.onRefreshComplete();
				}
			}
		});
		// onCreate and onResume both call setclick, so each of them issues a list request here.
		bindRequest();
	}


	/**
	 * Splits the stored bind-active value on commas and returns the middle part only when there
	 * are exactly three. For example, "x,y,z" gives "y", while "x,y" or an empty value gives "".
	 * An empty result makes the refresh handlers skip the request.
	 */
	@Override
	public String getId() {
		// 获取activeToke,然后按逗号分成String数组，长度为3时取第2个作为id。
		String strId = PreferenceUtil.getBindActive(this);
		String s = "";
		if (TextUtils.isEmpty(strId)) {
		} else {
			String[] temp = strId.split(",");
			if (temp.length == 3) {
				s = temp[1];
			}

		}
		return s;
	}

	/**
	 * Posts the stored user id, plus whatever HttpClientUtil.addVolComm adds, to the bind-list
	 * endpoint; the reply goes to this activity's onResponse or onErrorResponse.
	 */
	private void bindRequest() {
		//存储信息
		Map<String, String> map = new HashMap<String, String>();

		map.put("id", PreferenceUtil.getId(mContext));
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/userbind/bind_list", map, this, this, null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so detail results from request 111 and scanner results
		// both reload when they return 124 or 125.
		if (resultCode == EDIT_DATE_RESULT_CODE || resultCode ==DELETE_DATE_RESULT_CODE) {
			//如果是编辑或者删除 成功 则直接刷新数据库
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onBackPressed() {

		if (currentOperateFlag == OPERATE_EDIT_FLAG) {
			currentOperateFlag=OPERATE_BROWER_FLAG;
		}
		else{
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right_text:// 点击添加按钮
			// Opened for a result with code 1001.
			jumpToPage(MipcaActivityCapture.class, null, true, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.exit:
			String flag = this.getIntent().getStringExtra("flag");
			// A "flag" extra of "1" returns to MainActivity on item 3 before this screen finishes.
			if ("1".equals(flag)) {
				Bundle bundle = new Bundle();
				bundle.putInt("currentItem", 3);
				jumpToPage(MainActivity.class,bundle, false, 0);
			}
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化获取数据的参数
	 */
	private void initData() {
		userID = PreferenceUtil.getId(context);
	}


	/**
	 * Builds one character per T_BINDER row whose status is "0" or "1" and skips other values. For
	 * example, rows with statuses 1, 0, 1 give "101", and a null list gives "".
	 */
	private String getBindStatus(){
		String mark ="";
		dataList = Access.getListMap("select * from T_BINDER");
		if(dataList!=null){
			int size = dataList.size();
			if(size > 0){
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					String bindStatus = map.get("BIND_STATUS");
						if(map.get("BIND_STATUS").equals("0")){
							mark = mark + "0";
						}else if(map.get("BIND_STATUS").equals("1")){
							mark = mark + "1";
						}
				}

			}
		}
		return mark;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setRightTitleGone();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myReceiver);
		isForeground=false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BindUserBean bindUserBean = bindUserBeanList.get(position-1);
		// Same gate as the pending list: a foreign, unconfirmed entry only shows a hint.
		if(!bindUserBean.getApply_id().equals(PreferenceUtil.getId(context))&& "0".equals(bindUserBean.getBindStatus())){
			showMessage("请先确认绑定");
		}
		else{

			Bundle band = new Bundle();
			band.putString("BINDER_NAME", bindUserBeanList.get(position-1).getBindName());
			band.putString("BINDER_PHONE", bindUserBeanList.get(position-1).getBindPhone());
			band.putString("HEAD_PHOTO", bindUserBeanList.get(position-1).getHeadPhoto());
			band.putString("BINDER_ID", bindUserBeanList.get(position-1).getBindID());
			String headPhoto = bindUserBeanList.get(position - 1).getHeadPhoto();
			band.putString("account", bindUserBeanList.get(position-1).getAccount());
			// Passes the zero-based index so the detail page can refer back to the same bean.
			band.putInt("position", position - 1);

			Intent intent = new Intent();
			intent.putExtras(band);
			intent.setClass(context, DetailFamilyActivity.class);
			// Request 111; onActivityResult reloads when the detail page returns 124 or 125.
			startActivityForResult(intent, 111);
		}

	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// Drops any default-bind update left from a previous response before stopping both
		// spinners.
		restdata();
		mBindListView.onRefreshComplete();
		mUnBindListView.onRefreshComplete();
		showMessage("刷新绑定列表失败...");
	}

	private void restdata() {
		// Clearing these keeps a later response from running an UPDATE built for an earlier one.
		updateDefaulteBindID = null;
		flagID = "";
	}

	/**
	 * UPDATE that sets DEFAULT_BIND to '1' on one row; onResponse builds it and runs it only after
	 * the batch write succeeds.
	 */
	private String updateDefaulteBindID = null;

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal; for example,
		// O'Neil becomes O''Neil. A null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onResponse(String result) {
		// Only ret_code "0" changes data. A non-empty bindlist replaces every row, and an empty
		// one clears the table; any other code, an empty body or a JSON error leaves the table as
		// it is.
		if (result != null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(result);
				String retCode = obj.getString("ret_code");
				if ("0".equalsIgnoreCase(retCode)) {
					Log.d("ygl", "obj==" + obj);
					JSONArray userInfos = obj.getJSONArray("bindlist");
					if (null != userInfos && userInfos.length() > 0) {
						// One slot for the leading delete plus one insert per entry; three entries
						// give four statements.
						String sqls[] = new String[userInfos.length() + 1];
						String sqlsgv[] = new String[userInfos.length() + 1];
						// 拼装第一条语句
						sqls[0] = "delete from T_BINDER";
						// The T_BINDERGV statements mirror the T_BINDER ones, using the same row
						// id and the parent_id as BINDER_ID.
						sqlsgv[0] = "delete from T_BINDERGV";
						boolean includeDe=false;
						String firstDefId=null;
						data.clear();
						for (int i = 0; i < userInfos.length(); i++) {
							JSONObject o = (JSONObject) userInfos.getJSONObject(i);
							String headUrl = "";
                            String account = "";
							if (o.has("head_photo")) {
								headUrl = o.getString("head_photo");
							}
							// getString throws JSONException when a key is absent, which aborts
							// the whole response before any SQL runs; only head_photo and account
							// are optional.
							String callremind_status = o.getString("callremind_status");
							String love_star = o.getString("love_star");
							String quick_contacter_count = o.getString("quick_contacter_count");
                            String push_status = o.getString("push_status");
							// The phone falls back to the account and is overridden by a non-empty
							// phone. With account "A" and phone "", it is "A"; with phone "P", it
							// is "P".
							String bindPhone = "";
							if (o.has("account") && !TextUtils.isEmpty(o.getString("account"))) {
                                account = o.getString("account");
								map = new HashMap<String, String>();
								map.put("account", account);
								data.add(map);
								bindPhone = account;
                            }
							if (!TextUtils.isEmpty(o.getString("phone"))) {
								bindPhone = o.getString("phone");
							}
							String remote_items2=o.getString("remote_items2");
							// Turns single quotes into double quotes, so the settings text can sit
							// inside a quoted literal without escapeSql; for example, {'a':1}
							// becomes {"a":1}.
							String remoteitems=remote_items2.replaceAll("'","\"");
							// Fresh ID for this entry, shared by both tables and targeted by the
							// default-bind UPDATE.
							id = Access.getUUID();
							//保存对方的绑定设置GV
							sqlsgv[i+1] = "insert into T_BINDERGV(ID,REMOTE_ITEMS,BINDER_ID) values('"
									+ id + "','"
									+ remoteitems + "','"// 对方的绑定设置
									+ escapeSql(o.getString("parent_id")) + "')";
							//保存绑定者信息
							sqls[i + 1] = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ACCOUNT,BINDER_ID,BIND_STATUS,HEAD_PHOTO,CREATE_TIME,DEFAULT_BIND,BIND_REQUEST_FLAG,APPLY_ID,CALLREMIND_STATUS,LOVE_STAR,REMOTE_ITEMS,QUICK_CONTACTER_COUNT," +
									"PUSH_STATUS) values('"
									+ id + "','"
									+ escapeSql(o.getString("remark")) + "','"// 备注名称
									+ escapeSql(bindPhone) + "','"
									+ escapeSql(account) + "','"
									+ escapeSql(o.getString("parent_id")) + "','"
									+ escapeSql(o.getString("status")) + "','"
									+ escapeSql(headUrl) + "','"
									+ System.currentTimeMillis() + "','"
									+ "0" + "','"
									+"" + "','"//- 标识绑定请求来自网络还是扫描二维码
									+escapeSql(o.getString("apply_id")) + "','"
									+ escapeSql(callremind_status) + "','" //- 电话提醒需要添加的字段
									+ escapeSql(love_star) + "','" +
									remoteitems + "','"+
									escapeSql(quick_contacter_count)+"','"+
									escapeSql(push_status)+"')";
							//判断本地id和绑定人id相等并且该绑定关系状态为1以确定默认绑定跟踪人
							if (PreferenceUtil.getParentID(this) != ""&&
									o.getString("parent_id").equals(PreferenceUtil.getParentID(this))&&
									("1".equals(o.getString("status")))){
								// The entry matching the stored parent ID with status "1" stays
								// the default; if several match, the last one wins.
								updateDefaulteBindID="update T_BINDER set DEFAULT_BIND='1' where ID='"+id+"'";
								includeDe=true;
							}
							// Remembers the first confirmed entry as the fallback default.
							if ("1".equals(o.getString("status"))&&firstDefId==null){
								firstDefId=o.getString("parent_id");
								flagID=id;
							}

						}
						// If the stored parent is not among the confirmed entries, the first
						// confirmed one becomes the new parent and default. For example, stored P2
						// with confirmed P1 and P3 switches to P1; with none confirmed, the parent
						// is cleared and no UPDATE is set.
						if (!includeDe){
							if (firstDefId!=null){
								PreferenceUtil.setParentID(this,firstDefId);
								updateDefaulteBindID="update T_BINDER set DEFAULT_BIND='1' where ID='"+flagID+"'";
							}
							else{
								PreferenceUtil.setParentID(this,"");
							}
						}

						// The UPDATE must follow the inserts because it targets an ID that only
						// exists after them.
						if(Access.cudDB(sqls)){
							if (updateDefaulteBindID!=null){
								Access.cudDB(updateDefaulteBindID);
							}
							getLoaderManager().restartLoader(0, null, this);
							restdata();
						}

					}
					else if (userInfos.length()==0){
						// An empty list removes every row and clears the stored parent before
						// reloading.
						String clearDataSQL="delete from T_BINDER";
						if (Access.cudDB(clearDataSQL)){
							PreferenceUtil.setParentID(this,"");
							restdata();
							getLoaderManager().restartLoader(0, null, this);
						}
					}
				}
			} catch (JSONException e) {
				Log.d("ygl", "JSONException" + e);
			}
		}
		// Runs on every path, including errors in the body, so spinners always stop and headers
		// match the table.
		mBindListView.onRefreshComplete();
		mUnBindListView.onRefreshComplete();
		listTitleDiaplay();
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Cursor over the bind content URI sorted by BIND_STATUS descending; onLoadFinished only
		// logs its count and reads the rows through Access.
		return new CursorLoader(this, BindColumns.CONTENT_URI, null, null,
				null, "BIND_STATUS desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Fresh lists each load, so beans from a previous load never linger.
		bindUserBeanList=new ArrayList<BindUserBean>();
		unbindUserBeanList= new ArrayList<BindUserBean>();
		dataList = Access.getListMap("select * from T_BINDER");
		BindUserBean bindUserBean = null;
		int size = dataList.size();
		Log.d("ygl", "data"+data.getCount());
		if(size > 0){
			for (int i = 0; i < size; i++) {
				Map<String, String> map = dataList.get(i);
				bindUserBean=new BindUserBean();
				bindUserBean.setBindID(map.get("BINDER_ID"));
				bindUserBean.setBindName(map.get("BINDER_NAME"));
				bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
				bindUserBean.setAccount(map.get("BINDER_ACCOUNT"));
				bindUserBean.setBindStatus(map.get("BIND_STATUS"));
				bindUserBean.setBindRequestFlag(map.get("BIND_REQUEST_FLAG"));
				bindUserBean.setCreateTime(map.get("CREATE_TIME"));
				bindUserBean.setId(map.get("ID"));
				bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
				bindUserBean.setDefaultBind(map.get("DEFAULT_BIND"));
				bindUserBean.setApply_id(map.get("APPLY_ID"));
				bindUserBean.setCallremind_status(map.get("CALLREMIND_STATUS"));
				bindUserBean.setLove_star(map.get("LOVE_STAR"));
				// Status "1" goes to the confirmed list and "0" to the pending list; any other
				// status is left out of both.
				if(map.get("BIND_STATUS").equals("1")){
					bindUserBeanList.add(bindUserBean);
				}
				if(map.get("BIND_STATUS").equals("0")){
					unbindUserBeanList.add(bindUserBean);
				}
				// Called once per row; each call re-queries the table to set header visibility.
				listTitleDiaplay();
			}

		}
		else {
			// With no rows, the screen returns to browse mode.
			currentOperateFlag=OPERATE_BROWER_FLAG;
		}

		// Both adapters get the new lists, which the click handlers also read.
		mBindAdapter.setList(bindUserBeanList);
		mUnBindAdapter.setList(unbindUserBeanList);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}


	@Override
	public void notifyDelete(String pushID, int position) {
        // Indexes bindUserBeanList directly with no offset, then pushes both lists back to their
        // adapters.
        if(bindUserBeanList.remove(bindUserBeanList.get(position))){
            mBindAdapter.setList(bindUserBeanList);
            mUnBindAdapter.setList(unbindUserBeanList);
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds adapters and listeners and sends a new request on every resume, so the screen
        // catches changes made on other pages.
        super.onResume();
		findView();
		setclick();
		initData();
		getLoaderManager().restartLoader(0, null, this);
		isForeground=true;
		listTitleDiaplay();
    }



    @Override
	protected void onPause() {
		super.onPause();
		isForeground=false;
	}

	@Override
	public void notifyRefresh() {
		// An adapter callback asks for a full re-fetch from the server.
		bindRequest();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground=false;
	}

    /**
     * Shows each header only when some row has that status. For example, mark "10" shows both
     * headers, and "" hides both.
     */
    private void listTitleDiaplay() {
        String mark = getBindStatus();
        if (mark.contains("0")) {
            unbindlist_interval.setVisibility(View.VISIBLE);
            unbindlist_title.setVisibility(View.VISIBLE);
        } else {
            unbindlist_interval.setVisibility(View.GONE);
            unbindlist_title.setVisibility(View.GONE);
        }
        if (mark.contains("1")) {
            bindlist_interval.setVisibility(View.VISIBLE);
            bindlist_title.setVisibility(View.VISIBLE);
        } else {
            bindlist_interval.setVisibility(View.GONE);
            bindlist_title.setVisibility(View.GONE);
        }
    }


	//取消绑定的监听
	Response.Listener<String> unBindListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {

				if (result != null) {
					Log.i("UnbindTaskResult",result);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("ret_code")) {
						int ret_code = jsonObject.getInt("ret_code");
						// Code 0 runs a local delete and, if that succeeds, a new list request.
						// Code 100 ends without a message; any other code, a missing ret_code, a
						// null body or a JSON error shows the failure message.
						if (ret_code== 0) {
							//取消绑定成功
                            String sql = "delete FROM T_binder WHERE BINDER_ACCOUNT IN (" + "" + ")";
                            if (!Access.cudDB(sql)) {
                                showMessage("取消失败~~");
                            } else {
                                bindRequest();
                                showMessage("取消成功");
                            }
                        } else if (100 != ret_code) {
                            showMessage("取消失败~~");
                        }
					}
					else{
						showMessage("取消失败~~");
					}
				}
				else{
					showMessage("取消失败~~");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMessage("取消失败~~");
			}
		}
	};


	//请求失败的监听
	com.android.volley.Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			// Each Volley error type takes the same path: the progress is closed and a generic
			// error is shown.
			if (error instanceof TimeoutError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof NetworkError) {
			} else if (error instanceof ParseError) {
			}
			closeProgress();
			showMessage(getString(R.string.error));
		}
	};
	//解除绑定
	private void unBind(String phone){
	    // Sends the phone as "number" with the common parameters; replies go to unBindListener and
	    // errorListener, not to the activity's own callbacks.
	    Map<String,String> param = new HashMap<>();
		param.put("number",phone);
		HttpClientUtil.addVolComm(this, param);
		HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/userbind/remove_bind", param, unBindListener, errorListener, null);
	}





    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            // Each handled action fetches from the server and reloads the local table at once; the
            // reload after the reply comes from onResponse.
            if (actionStr.equals("brocast_action_request_bind")){
                bindRequest();
				getLoaderManager().restartLoader(0, null, MyFamilyActivity.this);
            }
			else if(actionStr.equals("action.refresh.bindActivity")){
				bindRequest();
				getLoaderManager().restartLoader(0, null, MyFamilyActivity.this);
			}
			else if (actionStr.equals("action.bind.success")){
				bindRequest();
				getLoaderManager().restartLoader(0, null, MyFamilyActivity.this);
            }
        }
    };
}
