package com.cymevex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.brillancy.didisdk.utils.DiDiUtils;
import com.landenia.app.base.BaseFragment;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.adapter.GridViewAdapter;
import com.cymevex.app.contacts.PhonebookActivity;
import com.cymevex.app.customview.MyGridView;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.data.FuctionData;
import com.cymevex.app.data.RemoteBindListBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.family.DetailFamilyActivity;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.fraud.FraudActivity;
import com.cymevex.app.function.heart.HeartActivity;
import com.cymevex.app.function.track.MyTrajectoryActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.recharge.ChargeActivity;
import com.cymevex.app.ui.activity.BloodPressureActivity;
import com.cymevex.app.ui.activity.BloodSugarActivity;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.ui.activity.MedicationActivity;
import com.cymevex.app.ui.activity.PedometerActivity;
import com.cymevex.app.ui.activity.ShortcutActivity;
import com.cymevex.app.ui.activity.SosActivity;
import com.cymevex.app.ui.view.NotifacationDialog;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ToastUtils;
import com.zalnolio.a2a.lib.sdk.A2ASDKDecorator;
import com.zalnolio.a2a.sdk.base.AddOnService;
import com.zalnolio.a2a.sdk.base.StartCallback;
import com.zalnolio.c2c.PassivityActivity;
import com.jimi.child.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFragment extends BaseFragment implements View.OnClickListener,
		Response.Listener<String>, Response.ErrorListener, View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private Context mContext;
	private ImageView iv_portrait;
	private TextView tv_appellation;
	private ImageView iv_left;
	private ImageView iv_right;
	private LinearLayout mLayout;
	private List<Map<String, String>> dataList;
	private MyGridView mGridView;
	private List<FuctionData> fuctiondatas;
	private GridViewAdapter adapter;
	private int[] images = { R.drawable.fraud, R.drawable.trajectory,
			R.drawable.phonebook, R.drawable.shortcut_contactor,
			R.drawable.sos_contactor, R.drawable.medication_reminder,
			R.drawable.heart_beat_test, R.drawable.pedometer };
	private int[] fuctions = { R.string.fraud, R.string.trajectory,
			R.string.phonebook, R.string.shortcut_contactor,
			R.string.sos_contactor, R.string.medication_reminder,
			R.string.heart_beat_test, R.string.pedometer, };
	private ArrayList<String> fuctionRedPointName = new ArrayList<String>();
	private View view;
	private ImageView iv_edit;
	private LinearLayout tabRemoteView;
	private RelativeLayout map_location, emergency_contact, quick_contact,
			remo_remind, didi_car, remote_assistance;
	private ArrayList<BindUserBean> bindUserBeanList;
	private String updateDefaulteBindID = null;
	private String id;
	private String haveFunction = "avoid_scams,track,contacts,quick_contact,SOS,clock,heart_rate,step_counter,blood_pressure,blood_sugar";
	private ArrayList<RemoteBindListBean> gridviewBeanList;
	private showRedPoint mCallback;
	private String flagID;
	private Boolean isRefreshPhoto = false;
	private ScrollView mScrollView;
	GestureDetector mygesture = new GestureDetector(this);
	private NotifacationDialog instance;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				getPosition();
			}
		}
	};
	private String sendRequest;
	private static final int FLING_MIN_DISTANCE = 120;
	private static final int FLING_MIN_VELOCITY = 200;
	private boolean isWaitCancel;
	// 定义一个接口
	public interface showRedPoint {
		void showRedPoint();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		if (view == null) {
			view = inflater.inflate(R.layout.tab_remote, container, false);

		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		mScrollView = new ScrollView(mContext);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setVerticalFadingEdgeEnabled(false);
		bindUserBeanList = getBindData();
		if (bindUserBeanList != null && bindUserBeanList.size() > 0) {
			String idString = bindUserBeanList.get(0).getBindID();
			String nickNameString = bindUserBeanList.get(0).getBindName();
			PreferenceUtil.setNickName(getActivity(), idString, nickNameString);
		}
		gridviewBeanList = resolveBindUser();
		findView(view);
		mScrollView.addView(view);
		setRelevantData("RefreshGridview");
		setListener();
		getUnReadNumList(PreferenceUtil.getId(mContext));// 请求未读消息数量
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_LOAD"); // 解除关系,刷新数据
		filter.addAction("REFRESH_DATA"); // 刷新头像
		filter.addAction("REFRESH_RED"); // 刷新小红点
		filter.addAction("REFRESH_LOAD_RED");
		filter.addAction("PUSHTYPE"); // 防诈骗推送
		filter.addAction("AGREE_BIND");// 同意了绑定请求，重新请求接口，获取最新数据
		filter.addAction("action.refresh.bindActivity");
		getActivity().registerReceiver(myReceiver, filter);
		return mScrollView;

	}

	private void findView(View view) {
		iv_portrait = (ImageView) view.findViewById(R.id.iv_portrait);
		tv_appellation = (TextView) view.findViewById(R.id.tv_appellation);
		mLayout = (LinearLayout) view.findViewById(R.id.add_imageview);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
		tabRemoteView = (LinearLayout) view.findViewById(R.id.tabRemoteView);
		map_location = (RelativeLayout) view.findViewById(R.id.map_location);
		emergency_contact = (RelativeLayout) view
				.findViewById(R.id.emergency_contact);
		quick_contact = (RelativeLayout) view.findViewById(R.id.quick_contact);

		remo_remind = (RelativeLayout) view.findViewById(R.id.remo_remind);
		remote_assistance = (RelativeLayout) view
				.findViewById(R.id.remote_assistance);
		didi_car = (RelativeLayout) view.findViewById(R.id.didi_car);
		mGridView = (MyGridView) view.findViewById(R.id.remote_gridview);
		if(PreferenceUtil.getParentID(getActivity()).equalsIgnoreCase("")){
			iv_edit.setVisibility(View.GONE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setListener() {
		map_location.setOnClickListener(this);
		emergency_contact.setOnClickListener(this);
		quick_contact.setOnClickListener(this);
		remo_remind.setOnClickListener(this);
		remote_assistance.setOnClickListener(this);
		didi_car.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		// 设置手势滑动的view
		tabRemoteView.setOnTouchListener(this);
		tabRemoteView.setLongClickable(true); // 设置view能够被长按
		iv_portrait.setOnTouchListener(this);
		iv_portrait.setLongClickable(true); // 设置imagview能够被长按
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (checkIsBind()) {
					clickGridview(fuctiondatas.get(position).getTitle());
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mygesture.onTouchEvent(event);
	}

	private void setRelevantData(String str) {
		int listsize = bindUserBeanList.size();
		if (bindUserBeanList != null && listsize != 0) {
			String currentBindID = PreferenceUtil.getParentID(getActivity());
			if (TextUtils.isEmpty(currentBindID)) {
				PreferenceUtil.setParentID(mContext, bindUserBeanList.get(0)
						.getBindID());
				PreferenceUtil.setNickName(mContext, bindUserBeanList.get(0)
						.getBindID(), bindUserBeanList.get(0).getBindName());
				String sqlString = "update T_BINDER set DEFAULT_BIND = '1' where BINDER_ID = "
						+ sqlLiteral(bindUserBeanList.get(0).getBindID());
				boolean falg = Access.cudDB(sqlString);
				if (!falg) {
					showProgress("设置默认绑定失败");
				}
			}
			currentBindID = PreferenceUtil.getParentID(getActivity());
			for (int i = 0; i < listsize; i++) {
				if (bindUserBeanList.get(i).getBindID().equals(currentBindID)) {
					String bindname = bindUserBeanList.get(i).getBindName();
					String idString = bindUserBeanList.get(i).getBindID();
					PreferenceUtil
							.setNickName(getActivity(), idString, bindname);
					PreferenceUtil.getNickName(getActivity(), currentBindID);
					mLayout.setVisibility(View.VISIBLE);
					tv_appellation.setText(bindname);
					bindUserBeanList.get(i).getLove_star();
					DisplayStar(i, mLayout);
					String headphoto = bindUserBeanList.get(i).getHeadPhoto();
					PreferenceUtil.setStringValue(getActivity(), "headphoto",
							headphoto);
					if (TextUtils.isEmpty(headphoto)) {
						iv_portrait
								.setImageResource(R.drawable.main_portrait_middle);
					} else {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(
										R.drawable.main_portrait_middle)
								.showImageOnFail(R.drawable.main_portrait_middle)
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)

								.displayer(
										new RoundedBitmapDisplayer(ScreenMgr
												.dip2px(getActivity(), 70)))
								// 计算单位：像素px
								.build();// 转圆bitmap
						ImageLoader.getInstance().displayImage(headphoto,
								iv_portrait, options);

					}
					String nowremoteitems = bindUserBeanList.get(i)
							.getRemote_items();
					if (!TextUtils.isEmpty(str)) {
						if (str.equals("RefreshGridview")) {
							sameData(i);
						}
						if (listsize != 1) {
							String leftremoteitems;
							if (i == 0) {
								leftremoteitems = bindUserBeanList.get(
										listsize - 1).getRemote_items();
							} else {
								leftremoteitems = bindUserBeanList.get(i - 1)
										.getRemote_items();
							}
							String rightremoteitems;
							if (i == listsize - 1) {
								rightremoteitems = bindUserBeanList.get(0)
										.getRemote_items();
							} else {
								rightremoteitems = bindUserBeanList.get(i + 1)
										.getRemote_items();
							}
							if (str.equals("left")) {
								if (nowremoteitems.equals(leftremoteitems)) {

								} else {
									sameData(i);
								}
							} else if (str.equals("right")) {
								if (nowremoteitems.equals(rightremoteitems)) {

								} else {
									sameData(i);
								}
							}
						}
					}

					// 点击左右后的,判断
				}
			}

		} else {
			tv_appellation.setText("未绑定");
			mLayout.setVisibility(View.GONE);
			unBindDisplay();
			iv_portrait
					.setImageResource(R.drawable.main_portrait_middle);
		}
		if (bindUserBeanList.size() <= 1) {
			iv_left.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);
		} else {
			iv_left.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.VISIBLE);
		}
	}

	private ArrayList<String> getUserUnread(Boolean flag) {
		ArrayList<String> UserUnreadList = new ArrayList<String>();
		String currentBindID = PreferenceUtil.getParentID(getActivity());
		Pattern pattern = Pattern.compile("[0-9]*");
		if (flag) {
			dataList = Access.getListMap("select * from T_USERUNREAD");
		} else {
			dataList = Access
					.getListMap("select * from T_USERUNREAD where FROM_ID ="
							+ sqlLiteral(currentBindID));
		}
		if (dataList != null && dataList.size() != 0) {
			// 消息类型编号加功能名
			String str = "12bind_list,4heart_rate,9SOS,14avoid_scams,17family,0system";
			String[] have = str.split(",");
			for (int i = 0; i < dataList.size(); i++) {
				String key = dataList.get(i).get("OTHER_TYPE");
				for (int k = 0; k < have.length; k++) {
					if (have[k].contains(key)) {
						String haveItem = have[k];
						String str4 = haveItem.replaceAll("" + key, "");
						Matcher isNum = pattern.matcher("" + str4.charAt(0));
						if (!isNum.matches()) {
							UserUnreadList.add(str4);
						}
					}
				}
			}
		}
		return UserUnreadList;
	}

	private ArrayList<BindUserBean> getBindData() {
		ArrayList<BindUserBean> bindBeanList = new ArrayList<BindUserBean>();
		dataList = Access
				.getListMap("select * from T_BINDER where BIND_STATUS = '1'");
		if (dataList != null) {
			int size = dataList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					BindUserBean bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map.get("BINDER_ID"));
					bindUserBean.setBindName(map.get("BINDER_NAME"));
					bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
					bindUserBean.setAccount(map.get("BINDER_ACCOUNT"));
					bindUserBean.setBindStatus(map.get("BIND_STATUS"));
					bindUserBean.setBindRequestFlag(map.get("BIND_REQUEST_FLAG"));
					bindUserBean.setCreateTime(map.get("CREATE_TIME"));
					bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
					bindUserBean.setId(map.get("ID"));
					bindUserBean.setDefaultBind(map.get("DEFAULT_BIND"));
					bindUserBean.setRemote_items(map.get("REMOTE_ITEMS"));// 远程桌面支持的功能服务
					bindUserBean.setLove_star(map.get("LOVE_STAR"));
					bindUserBean.setQuick_contacter_count(map
							.get("QUICK_CONTACTER_COUNT"));
					bindUserBean.setPush_status(map.get("PUSH_STATUS"));
					bindUserBean.setApply_id(map.get("APPLY_ID"));
					bindBeanList.add(bindUserBean);

				}
			}

		}
		return bindBeanList;
	}

	// 把引用的activity赋给接口
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			mCallback = (showRedPoint) activity;
		}
	}

	private void changeDefaultBind(String bindID) {
		if (!bindID.equals(PreferenceUtil.getParentID(getActivity()))) {
			Intent intent = new Intent();
			//发送广播，清楚存储的头像
			intent.setAction("com.clear.photo.action");
			getActivity().sendBroadcast(intent);
		}
		String sqlString = "update T_BINDER set DEFAULT_BIND = '0' where  BINDER_ID = "
				+ sqlLiteral(PreferenceUtil.getParentID(mContext));
		String sqlString2 = "update T_BINDER set DEFAULT_BIND = '1' where BINDER_ID = "
				+ sqlLiteral(bindID);
		showProgress("正在切换绑定...");
		if (Access.cudDB(sqlString) && Access.cudDB(sqlString2)) {
			PreferenceUtil.setParentID(mContext, bindID);
			showMessage("切换绑定成功");
		} else {
			showMessage("切换绑定失败!");
		}
		mCallback.showRedPoint(); // 通知宿主刷新小红点
		closeProgress();
	}

	private void sameData(int position) {
		fuctiondatas = new ArrayList<FuctionData>();
		gridviewBeanList = resolveBindUser();
		for (int i = 0; i < gridviewBeanList.size(); i++) {
			FuctionData fd = new FuctionData(gridviewBeanList.get(i)
					.getType_val(), gridviewBeanList.get(i).getType_key(),
					gridviewBeanList.get(i).getType_icon());
			fuctiondatas.add(fd);
		}
		adapter = new GridViewAdapter(fuctiondatas, fuctionRedPointName,
				getActivity());
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		String currentBindID = PreferenceUtil.getParentID(getActivity());
		if (!WhetherJumpUtil.isCanJump(mContext)) {
			if (checkInternet()) {
				if (v.getId() == R.id.charge || checkIsBind()) {
					switch (v.getId()) {
					case R.id.iv_left:
						leftOrRightChange("left");
						break;
					case R.id.iv_portrait:
						jumpDetaiOrEdit("detai");
						break;
					case R.id.iv_right:
						leftOrRightChange("right");
						break;
					case R.id.iv_edit:
						jumpDetaiOrEdit("edit");
						break;
					case R.id.map_location:
						jumpToPage(MyTrajectoryActivity.class, null, false, 0);
						try {
							notifyUnbindMessage();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case R.id.didi_car:
						isWaitCancel = false;
						showDiDiDialog();
						break;
					case R.id.remote_assistance:
						Logger.e("RemoteFragment536", "onClick--->");
						showRemoteDialog();
						break;
					case R.id.quick_contact:
						for (int i = 0; i < bindUserBeanList.size(); i++) {
							if (bindUserBeanList.get(i).getBindID()
									.equals(currentBindID)) {
								// 把联系人最大数传过去
								Bundle bundle = new Bundle();
								bundle.putString("listcount", bindUserBeanList
										.get(i).getQuick_contacter_count());
								jumpToPage(ShortcutActivity.class, bundle,
										false, 0);
							}
						}
						break;
					case R.id.emergency_contact:
						jumpToPage(SosActivity.class, null, false, 0);
						break;
					case R.id.remo_remind:
						jumpToPage(MedicationActivity.class, null, false, 0);
						break;
					}
				}
			}
		}
	}

	private void notifyUnbindMessage() throws JSONException {  //删除解绑用户，提示并发送刷新广播
		String other_id = "12345678";// 被绑定端的 ID
		String sql = "delete FROM T_binder WHERE BINDER_ACCOUNT IN ()";
		if (Access.cudDB(sql)) {
			Cursor cursor = null;
			//获取被绑定端的名称缓存
			try {
				cursor = Access.query("T_BINDER",null,"BINDER_ID = ?",new String[]{other_id}, null, null, null);
				String binder_name = "";
				if (cursor != null) {
					cursor.moveToFirst();
					binder_name = cursor.getString(cursor.getColumnIndex("BINDER_NAME"));
				}
				ToastUtils.showTipForLong(getContext(),binder_name + "解除了绑定关系");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		Intent unbind_intent = new Intent();
		unbind_intent.setAction("REFRESH_LOAD");
		getContext().sendBroadcast(unbind_intent);
	}

	private void getPosition() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", PreferenceUtil.getId(getActivity()));
		map.put("parent_id", PreferenceUtil.getParentID(getActivity()));
		map.put("starttime", System.currentTimeMillis() + "");
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/message/gps/getNowlocation", map,
				new Response.Listener<String>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String result) {
						if(!isWaitCancel){  //判断是否取消了等待获取位置的对话框
							try {
								JSONObject obj = new JSONObject(result);
								String ret_code = "" + obj.getInt("ret_code");
								if (ret_code.equals("0")) {
									JSONObject gps = obj.getJSONObject("gpsInformation");
									String latitude = gps.getString("latitude");
									String lontitude = gps.getString("lontitude");
									// 获取到位置后跳转滴滴打车网页
									Toast.makeText(getContext(),"成功获取位置",Toast.LENGTH_SHORT).show();
									instance.dismissDialog("waiting_for");//取消提示等待的对话框
									DiDiUtils.useWebapp(getActivity(), latitude, lontitude);
	
								} else {
									instance.dismissDialog("waiting_for");
									DiDiUtils.useWebapp(getActivity());//跳转滴滴页面，未传经纬度
									Toast.makeText(getContext(),"获取位置失败",Toast.LENGTH_SHORT).show();
	
								}
	
							} catch (JSONException e) {
								e.printStackTrace();
								instance.dismissDialog("waiting_for");
								DiDiUtils.useWebapp(getActivity());
								Toast.makeText(getContext(),"获取位置失败",Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, this, TAG);
	}

	public void getLocationTimely() {
		String idString = PreferenceUtil.getId(getActivity());
		String parentIdString = PreferenceUtil.getParentID(getActivity());
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", idString);
		map.put("userKey", "1");
		map.put("parent_id", parentIdString);
		HttpClientUtil.addVolComm(getActivity(), map);
		sendRequest = System.currentTimeMillis() + "";
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/message/gps/request", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						//判断是否取消了等待获取位置的对话框
						if(!isWaitCancel){
							try {
								JSONObject obj = new JSONObject(result);
								int ret_code = obj.getInt("ret_code");
								String ret_msg = obj.getString("ret_msg");
								ToastUtils.showTip(getActivity(), ret_msg);
								if (ret_code == 0) {
									if(!isWaitCancel){  //判断是否取消了等待获取位置的对话框
										handler.sendEmptyMessageDelayed(6, 15 * 1000);
									}
								} else {
									closeProgress();
									instance.dismissDialog("waiting_for");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								instance.dismissDialog("waiting_for");
							}
						}
					}
				}, this, TAG);
	}
	

	private void checkAddOnService() {
		A2ASDKDecorator
				.getInstance()
				.getAddOnService()
				.startCheckAddOnService(
						null,
						new AddOnService.CheckDownloadCallback() {

							@Override
							public void onUpdate() {
							}

							@Override
							public void onNotUpdate() {
								// 什么都不做
							}

							@Override
							public void onNotDetected() {
							}

							@Override
							public void onInstall() {
								// 什么都不做
							}
						});
	}

	private void showCheckServiceDialog(boolean update) {
		final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
		View view = View.inflate(getActivity(), R.layout.dialog_common_view,
				null);
		Button btnYes = (Button) view.findViewById(R.id.btn_yes);
		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		btnYes.setText(R.string.dialog_download_addon_yes);
		btnNo.setText(R.string.dialog_download_addon_no);

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		title.setText(R.string.dialog_check_addon_title);

		if (update) {
			content.setText(R.string.dialog_update_addon_content);
		} else {
			content.setText(R.string.dialog_download_addon_content);
		}

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//调用下载方法
				A2ASDKDecorator.getInstance().getAddOnService()
						.downloadAndInstall();

				dialog.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();
	}

	private void applyAssist() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("site_code", "child");
		map.put("user_id", PreferenceUtil.getId(getContext()));
		map.put("to_user_id", PreferenceUtil.getParentID(getActivity()));
		map.put("project_code", "jimi");
		Logger.e("applyAssist", PreferenceUtil.getId(getContext()));
		Logger.e("applyAssist", PreferenceUtil.getParentID(getContext()));
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/remote/assist.do", map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.e("onResponse", "" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("ret_code")) {
								int ret_code = jsonObject.getInt("ret_code");
								if (ret_code == 0) {
									Toast.makeText(getActivity(),"请求成功，等待对方接受远程协助",Toast.LENGTH_LONG).show();
									//申请成功后调转申请协助界面，提示
									Intent intent = new Intent();
									intent.setClass(mContext, PassivityActivity.class);
									intent.putExtra("to_user_id",PreferenceUtil.getParentID(getActivity()));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								}else{
									Toast.makeText(getActivity(),"网络异常，请求远程协助失败",Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							Logger.e("onResponse", "数据异常");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}, "assist");
	}

	private void leftOrRightChange(String str) {
		if (bindUserBeanList.size() != 1) {// 只有一个绑定用户时无法切换
			if (bindUserBeanList != null && bindUserBeanList.size() > 0) {
				changeDefaultBind(bindUserBeanList.get(clickChangeBind(str))
						.getBindID());
				PreferenceUtil.setNickName(
						mContext,
						bindUserBeanList.get(clickChangeBind(str)).getBindID(),
						bindUserBeanList.get(clickChangeBind(str))
								.getBindName());
			}
			setRelevantData(str);
			refreshRedPoint();
		}
	}

	private void jumpDetaiOrEdit(String str) {
		String account = "";
		String name = "";
		String phone = "";
		String photo = "";
		String id = "";
		for (int i = 0; i < bindUserBeanList.size(); i++) {
			if (bindUserBeanList.get(i).getBindID()
					.equals(PreferenceUtil.getParentID(getActivity()))) {
				account = bindUserBeanList.get(i).getAccount();
				name = bindUserBeanList.get(i).getBindName();
				phone = bindUserBeanList.get(i).getBindPhone();
				photo = bindUserBeanList.get(i).getHeadPhoto();
				id = bindUserBeanList.get(i).getBindID();
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("BINDER_NAME", name);
		bundle.putString("BINDER_PHONE", phone);
		bundle.putString("HEAD_PHOTO", photo);
		bundle.putString("BINDER_ID", id);
		// 区分是点击查看绑定用户信息还是添加绑定用户
		if (str.equals("detai")) {
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(mContext, DetailFamilyActivity.class);
			startActivityForResult(intent, 111);
		}
		if (str.equals("edit")) {
			bundle.putBoolean("isBind", true);
			jumpToPage(DetailFamilyActivity.class, bundle, false, 0);

		}
	}

	private int clickChangeBind(String str) {
		int location = -2;
		if (str.equals("right")) {
			for (int i = 0; i < bindUserBeanList.size(); i++) {
				if (bindUserBeanList.get(i).getBindID()
						.equals(PreferenceUtil.getParentID(getActivity()))) {
					if (i == bindUserBeanList.size() - 1) {
						location = 0;
					} else {
						location = i + 1;
					}
					break;
				}
			}
		} else {
			for (int i = 0; i < bindUserBeanList.size(); i++) {
				if (bindUserBeanList.get(i).getBindID()
						.equals(PreferenceUtil.getParentID(getActivity()))) {
					if (i == 0) {
						location = bindUserBeanList.size() - 1;
					} else {
						location = i - 1;
					}
					break;
				}
			}
		}
		return location;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		bindUserBeanList = getBindData();
		gridviewBeanList = resolveBindUser();
		if (bindUserBeanList.size() == 0) {
			bindRequest();
		}
		setRelevantData(null);
		if(!PreferenceUtil.getParentID(getActivity()).equalsIgnoreCase("")){
			iv_edit.setVisibility(View.VISIBLE);
		}
	}

	private void unBindDisplay() {
		fuctiondatas = new ArrayList<FuctionData>();
		for (int i = 0; i < images.length; i++) {
			FuctionData fd = new FuctionData(fuctions[i], images[i]);
			fuctiondatas.add(fd);
		}
		adapter = new GridViewAdapter(fuctiondatas, getActivity());
		mGridView.setAdapter(adapter);
	}

	private void clickGridview(String name) {
		String currentBindID = PreferenceUtil.getParentID(getActivity());
		if (name.equals("防诈骗")) {
			for (int i = 0; i < bindUserBeanList.size(); i++) {
				if (bindUserBeanList.get(i).getBindID()
						.equals(PreferenceUtil.getParentID(mContext))) {
					Bundle bundle = new Bundle();
					bundle.putString("push_status", bindUserBeanList.get(i)
							.getPush_status());
					jumpToPage(FraudActivity.class, bundle, false, 0);
					return;
				}
			}
			jumpToPage(FraudActivity.class, null, false, 0);
		} else if (name.equals("定位")) {
			jumpToPage(MyTrajectoryActivity.class, null, false, 0);
		} else if (name.equals("电话本")) {
			jumpToPage(PhonebookActivity.class, null, false, 0);
		} else if (name.equals("快捷")) {
			for (int i = 0; i < bindUserBeanList.size(); i++) {
				if (bindUserBeanList.get(i).getBindID().equals(currentBindID)) {
					// 把联系人最大数传过去
					Bundle bundle = new Bundle();
					bundle.putString("listcount", bindUserBeanList.get(i)
							.getQuick_contacter_count());
					jumpToPage(ShortcutActivity.class, bundle, false, 0);
				}
			}
		} else if (name.equals("SOS")) {
			jumpToPage(SosActivity.class, null, false, 0);
		} else if (name.equals("提醒")) {
			jumpToPage(MedicationActivity.class, null, false, 0);
		} else if (name.equals("心率")) {
			jumpToPage(HeartActivity.class, null, false, 0);
		} else if (name.equals("计步")) {
			jumpToPage(PedometerActivity.class, null, false, 0);
		} else if (name.equals("充话费")) {
			jumpToPage(ChargeActivity.class, null, false, 0);
		} else if (name.equals("血压")) {
			jumpToPage(BloodPressureActivity.class, null, false, 0);
		} else if (name.equals("血糖")) {
			jumpToPage(BloodSugarActivity.class, null, false, 0);
		}
	}

	private ArrayList<RemoteBindListBean> resolveBindUser() {
		ArrayList<RemoteBindListBean> gridviewList = new ArrayList<RemoteBindListBean>();
		String currentBindID = PreferenceUtil.getParentID(getActivity());
		// 遍历绑定的数据，找到对应的一个
		for (int i = 0; i < bindUserBeanList.size(); i++) {
			if (bindUserBeanList.get(i).getBindID().equals(currentBindID)) {
				String remote_item = bindUserBeanList.get(i).getRemote_items();
				try {
					JSONObject jsonObj = new JSONObject(remote_item);
					JSONArray links = jsonObj.getJSONArray("links");
					for (int j = 0; j < links.length(); j++) {
						JSONObject linkObj = links.getJSONObject(j);
						if (haveFunction.contains(linkObj.getString("type_key"))) {
							RemoteBindListBean bean = new RemoteBindListBean();
							bean.setType_icon(linkObj.getString("type_icon"));
							bean.setType_val(linkObj.getString("type_val"));
							bean.setType_key(linkObj.getString("type_key"));
							gridviewList.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return gridviewList;
	}

	private void bindRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", PreferenceUtil.getId(mContext));
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP/api/userbind/bind_list", map,
				this, this, null);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		restdata();
	}

	@Override
	public void onResponse(String result) {
		if (result != null && !result.equalsIgnoreCase("")) {
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String retCode = obj.getString("ret_code");
				if ("0".equalsIgnoreCase(retCode)) {
					// 获取 bindlist
					JSONArray userInfos = obj.getJSONArray("bindlist");
					if (userInfos == null || userInfos.length() <= 0) {
						if (userInfos.length() == 0) {
							String clearDataSQL = "delete from T_BINDER";
							if (Access.cudDB(clearDataSQL)) {
								PreferenceUtil.setParentID(getActivity(), "");
								restdata();
							}

						}
					} else {
						String[] sqls = new String[userInfos.length() + 1];
						sqls[0] = "delete from T_BINDER ";
						boolean includeDe = false;
						JSONObject bindObj;
						String firstDefId = null;
						for (int i = 0; i < userInfos.length(); i++) {
							bindObj = userInfos.getJSONObject(i);
							String account = "";
							String bindPhone = "";
							String love_star = bindObj.getString("love_star"); //星级
							String quick_contacter_count = bindObj
									.getString("quick_contacter_count");
							String push_status = bindObj
									.getString("push_status");
							if (bindObj.has("account")) {
								account = bindObj.getString("account");// 用户名
								bindPhone = account;
							}
							if (!TextUtils.isEmpty(bindObj.getString("phone"))) {
								bindPhone = bindObj.getString("phone");
							}
							id = Access.getUUID();
							String remote_items2 = bindObj
									.getString("remote_items2");
							String remoteitems = remote_items2.replaceAll("'",
									"\"");
							sqls[i + 1] = "insert into T_BINDER(ID,BINDER_NAME,"
									+ "BINDER_PHONE,BINDER_ACCOUNT,BINDER_ID,BIND_STATUS,HEAD_PHOTO,"
									+ "CREATE_TIME,DEFAULT_BIND,BIND_REQUEST_FLAG,APPLY_ID,REMOTE_ITEMS,LOVE_STAR,QUICK_CONTACTER_COUNT,PUSH_STATUS) "
									+ "values('"
									+ id
									+ "',"
									+ sqlLiteral(bindObj.getString("remark"))
									+ ","// 备注
									+ sqlLiteral(bindPhone)
									+ ","// 手机号
									+ sqlLiteral(account)
									+ ","// 登录名
									+ sqlLiteral(bindObj.getString("parent_id"))
									+ ","// 家长id
									+ sqlLiteral(bindObj.getString("status"))
									+ ","// 状态
									+ sqlLiteral(bindObj.getString("head_photo"))
									+ ",'"
									+ System.currentTimeMillis()
									+ "','0"
									+ "','"// true:1,false:0
									+ ""
									+ "',"
									+ sqlLiteral(bindObj.getString("apply_id"))
									+ ","
									+ sqlLiteral(remoteitems)
									+ ","
									+ sqlLiteral(love_star)
									+ ","
									+ sqlLiteral(quick_contacter_count)
									+ ","
									+ sqlLiteral(push_status) + ")";
							if (PreferenceUtil.getParentID(getActivity()) != ""
									&& bindObj
											.getString("parent_id")
											.equals(PreferenceUtil
													.getParentID(getActivity()))
									&& "1".equals(bindObj.getString("status"))) {
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1' where ID='"
										+ id + "'";
								includeDe = true;
							}
							if ("1".equals(bindObj.getString("status"))
									&& firstDefId == null) {
								firstDefId = bindObj.getString("parent_id");
								flagID = id;
							}
						}
						if (!includeDe) {
							if (firstDefId != null) {
								PreferenceUtil.setParentID(getActivity(),
										firstDefId);
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1' where ID='"
										+ flagID + "'";
							} else {
								PreferenceUtil.setParentID(getActivity(), "");
							}
						}
						if (Access.cudDB(sqls)) {
							if (updateDefaulteBindID != null) {
								Access.cudDB(updateDefaulteBindID);
							}
							restdata();
						}
					}
				} else {
					if ("1".equalsIgnoreCase(retCode)) {
					} else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					}
				}
			} catch (JSONException e) {
			}
		}
		bindUserBeanList = getBindData();
		gridviewBeanList = resolveBindUser();

		showMessage("");
		if (isRefreshPhoto) {
			setRelevantData(null);
			isRefreshPhoto = false;
		} else {
			setRelevantData("RefreshGridview");
		}
	}

	private void restdata() {
		updateDefaulteBindID = null;
		flagID = "";
	}

	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private void DisplayStar(int position, LinearLayout lay) {
		lay.removeAllViews();
		String mark = bindUserBeanList.get(position).getLove_star();
		float num;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (!TextUtils.isEmpty(mark)) {
			int i = (int) Float.parseFloat(mark);
			num = Float.parseFloat(mark + "f") * 10 - Float.valueOf(mark).intValue() * 10;
			for (int j = 0; j < i; j++) {
				ImageView stariv = new ImageView(getActivity());
				stariv.setLayoutParams(params);
				stariv.setImageResource(R.drawable.love_full);
				lay.addView(stariv);
			}
		} else {
			num = (float) 4.0;
		}
		if (num > 4) {
			ImageView stariv = new ImageView(getActivity());
			stariv.setLayoutParams(params);
			stariv.setImageResource(R.drawable.love_full);
			lay.addView(stariv);
		} else if (0 < num && num <= 4) {
			ImageView stariv = new ImageView(getActivity());
			stariv.setLayoutParams(params);
			stariv.setImageResource(R.drawable.love_half);
			lay.addView(stariv);
		}
	}

	private void refreshRedPoint() {
		fuctionRedPointName = getUserUnread(false);
		if (fuctionRedPointName != null && fuctiondatas != null
				&& fuctiondatas.size() != 0) {
			adapter.UpDateGridView(fuctiondatas, fuctionRedPointName);
		}
		// 调用接口方法，刷新小红点
		mCallback.showRedPoint();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取接收到的广播的内容
			String actionStr = intent.getAction();
			intent.getStringExtra("from_id");
			if (actionStr.equals("REFRESH_LOAD")) {
				bindRequest();
				setRelevantData(null);// 刷新数据，一般是在解除绑定后
				getUnReadNumList(PreferenceUtil.getId(mContext));// 获取未读消息
			} else if (actionStr.equals("REFRESH_DATA")) {
				isRefreshPhoto = true;
				bindRequest();// 重新拉取绑定列表
			} else if (actionStr.equals("REFRESH_RED")) {
				// 获取功能id
				String redFunction = intent.getStringExtra("redFunction");
				// 获取绑定id
				String mBindId = intent.getStringExtra("mBindId");
				dataList = Access
						.getListMap("select * from T_USERUNREAD where OTHER_TYPE ="
								+ sqlLiteral(redFunction));
				if (dataList != null && dataList.size() != 0) {
					String currentBindID = PreferenceUtil
							.getParentID(getActivity());
					String sqls;
					if ("0".equals(redFunction)) {
						sqls = "delete FROM T_USERUNREAD WHERE OTHER_TYPE = "
								+ sqlLiteral(redFunction);
					} else {
						if (TextUtils.isEmpty(mBindId)) {
							sqls = "delete FROM T_USERUNREAD WHERE "
									+ "FROM_ID = " + sqlLiteral(currentBindID)
									+ " AND OTHER_TYPE = " + sqlLiteral(redFunction);
						} else {
							sqls = "delete FROM T_USERUNREAD WHERE "
									+ "FROM_ID = " + sqlLiteral(mBindId)
									+ " AND OTHER_TYPE = " + sqlLiteral(redFunction);
							bindRequest();
						}
					}
					if (Access.cudDB(sqls)) {
						// 更新服务端消息状态
						updateReadFlag(null, null, redFunction);
						Intent intents = new Intent();
						intents.setAction("NEW_REFRESH_RED");
						// 发送广播
						mContext.sendBroadcast(intents);
					}
					refreshRedPoint();
				}
			} else if (actionStr.equals("REFRESH_LOAD_RED")) {
				getUnReadNumList(PreferenceUtil.getId(mContext));// 获取小红点
				setRelevantData(null);
			} else if (actionStr.equals("AGREE_BIND")) {
				bindRequest();
			} else if (actionStr.equals("PUSHTYPE")) {
				setRelevantData(null);
				getUnReadNumList(PreferenceUtil.getId(mContext));
			}
		}

	};
	private void getUnReadNumList(String user_id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil
				.httpPostForNormal(
						"http://desktop.example:8074/yunTP//api/common/messageReply/sendUnReadMsgNum",
						map, unReadNumList, errorListener, TAG);
	}

	Response.Listener<String> unReadNumList = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equals(retCode)) {
						// 1.解析
						try {
							JSONArray jsonArray = obj.getJSONArray("unReadNumList");
							String[] sqls = new String[jsonArray.length() + 1];
							sqls[0] = "delete from T_USERUNREAD ";
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject ob = jsonArray.getJSONObject(i);
									// 写入消息数量表T_USERUNREAD
									id = Access.getUUID();
									String sqlsss3 = "insert into T_USERUNREAD(ID,USER_ID,UN_READ_COUNT,FROM_ID,OTHER_TYPE) "
											+ "values("
											+ "'"
											+ id
											+ "',"
											+ sqlLiteral(ob.getString("user_id"))
											+ ","
											+ sqlLiteral(ob.getString("un_read_count"))
											+ ","
											+ sqlLiteral(ob.getString("from_id"))
											+ ","
											+ sqlLiteral(ob.getString("other_type")) + ")";
									sqls[i + 1] = sqlsss3;
								}
							}
							Access.cudDB(sqls);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						if ("100".equals(retCode)) {
							if (mProcessBusy == null) {
								return;
							}
							mProcessBusy.processReturn100(retCode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshRedPoint();
				Intent intend = new Intent();
				intend.setAction("NEW_REFRESH_RED");
				mContext.sendBroadcast(intend);
			}
		}

	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof TimeoutError) {

			} else if (error instanceof NoConnectionError) {

			} else if (error instanceof AuthFailureError) {

			} else if (error instanceof ServerError) {

			} else if (error instanceof NetworkError) {

			} else if (error instanceof ParseError) {

			}
		}
	};

	Response.Listener<String> updateRead = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			if (result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equals(retCode)) {
					} else {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private void updateReadFlag(String from_id, String other_id,
								String other_type) {
		Map<String, String> map = new HashMap<String, String>();
		String id = PreferenceUtil.getId(getActivity());
		from_id = (TextUtils.isEmpty(from_id)) ? "" : from_id;
		other_id = (TextUtils.isEmpty(other_id)) ? "" : other_id;
		other_type = (TextUtils.isEmpty(other_type)) ? "" : other_type;
		map.put("user_id", id);
		map.put("other_type", other_type);
		map.put("other_id", other_id);
		map.put("from_id", from_id);
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://desktop.example:8074/yunTP//api/common/messageReply/updateReadFlag", map,
				updateRead, errorListener, TAG);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		/*
		 * e1,表示您开始滑动时手指点所在的位置的变量，e2表示你结束滑动时手指所在位置的变量，velocityX,表示在X轴上的速度，velocityY表示在Y轴向上的速度
		 * 如何区分手势是 上，下，左，右 滑动呢？
		 * 如同前边判定翻页动作一样，其实也是通过对坐标X,Y分析，假设为从左到右翻页时，判定条件两个: 1.在X轴上移动距离大于一定量 2.在X轴上移动速度大于一定量
		 */
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			leftOrRightChange("right");
		}
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			leftOrRightChange("left");
		}
		return false;
	}


	/**
	 * description :  请求远程协助
	 */
	private void showRemoteDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("remote_quest_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);


		instance = NotifacationDialog.getInstance();
		instance.setOnCallback(new NotifacationDialog.onCallback() {
			public TextView confirm_dialog;
			public TextView cancel_dialog;
			public TextView pop_tips_title;

			@Override
			public int getLayout(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
				return R.layout.activity_remote_dialog;
			}

			@Override
			public void onConfirmClick(NotifacationDialog notifacationDialog, View view) {
				switch (view.getId()) {
					case R.id.confirm_dialog:
						String remoteId = PreferenceUtil.getRemoteId(getActivity());
						Logger.e("RemoteFragment1392", "onConfirmClick--->" + remoteId);
						A2ASDKDecorator.getInstance().start(remoteId, remoteId, new StartCallback() {
							@Override
							public void onFailed() {
								Logger.e("onFailed", "onFailed");
							}

							@Override
							public void onSuccess() {
								Logger.e("onSuccess", "onSuccess");
								applyAssist();
							}

							@Override
							public void onDisconnected() {
								Logger.e("onDisconnected", "onDisconnected");
							}

							@Override
							public void onAlreadyStart() {
								Logger.e("onAlreadyStart", "onAlreadyStart");
								applyAssist();
							}
						});
						notifacationDialog.dismissDialog("remote_quest_dialog");
						break;
					case R.id.cancel_dialog:
						notifacationDialog.dismissDialog("remote_quest_dialog");
						break;
				}
			}

			@Override
			public void initLayoutView(View inflate, View.OnClickListener onClickListener) {
				confirm_dialog = (TextView) inflate.findViewById(R.id.confirm_dialog);
				cancel_dialog = (TextView) inflate.findViewById(R.id.cancel_dialog);
				pop_tips_title = (TextView) inflate.findViewById(R.id.pop_tips_title);
				Cursor cursor = null;
				try {
					cursor = Access.query("T_BINDER", null, "BINDER_ID = ?", new String[]{PreferenceUtil.getParentID(getContext())}, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						String binder_name = cursor.getString(cursor.getColumnIndex("BINDER_NAME"));
						pop_tips_title.setText("您是否远程协助 " + binder_name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				confirm_dialog.setOnClickListener(onClickListener);
				cancel_dialog.setOnClickListener(onClickListener);
			}
		});
		instance.show(getActivity().getFragmentManager(), "remote_quest_dialog");
	}

	/**
	 * 显示滴滴打车下单确认弹窗
	 */
	private void showDiDiDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("open_didi_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		instance = NotifacationDialog.getInstance();
		instance.setOnCallback(new NotifacationDialog.onCallback() {
			public TextView confirm_tv;
			public TextView cancel_tv;
			public TextView content_tv;

			@Override
			public int getLayout(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
				return R.layout.dialog_didi;
			}

			@Override
			public void onConfirmClick(NotifacationDialog notifacationDialog, View view) {
				switch (view.getId()) {
					case R.id.confirm_tv:
						getLocationTimely();
						notifacationDialog.dismissDialog("open_didi_dialog");
						// 显示正在获取位置对话框
						showHoldOnDialog();
						break;
					case R.id.cancel_tv:
						DiDiUtils.useWebapp(getActivity());
						notifacationDialog.dismissDialog("open_didi_dialog");

						break;
				}
			}

			@Override
			public void initLayoutView(View inflate, View.OnClickListener onClickListener) {
				confirm_tv = (TextView) inflate.findViewById(R.id.confirm_tv);
				cancel_tv = (TextView) inflate.findViewById(R.id.cancel_tv);
				content_tv = (TextView) inflate.findViewById(R.id.content_tv);
				String content = RemoteFragment.this.getResources().getString(R.string.is_obtain_position);

				content = String.format(content, PreferenceUtil.getNickName(getActivity(), PreferenceUtil.getParentID(getActivity())));
				content_tv.setText(content);
				confirm_tv.setOnClickListener(onClickListener);
				cancel_tv.setOnClickListener(onClickListener);
			}
		});
		instance.show(getActivity().getFragmentManager(), "open_didi_dialog");
	}

	/**
	 * 显示等待获取位置弹窗
	 */
	private void showHoldOnDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("waiting_for");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		instance = NotifacationDialog.getInstance();
		instance.setOnCallback(new NotifacationDialog.onCallback() {
			public TextView cancel_tv;
			public TextView content_tv;

			@Override
			public int getLayout(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
				return R.layout.dialog_wait;
			}

			@Override
			public void onConfirmClick(NotifacationDialog notifacationDialog, View view) {
				switch (view.getId()) {
					case R.id.cancel_tv:
						isWaitCancel = true;
						handler.removeCallbacksAndMessages(null);
						notifacationDialog.dismissDialog("waiting_for");
						break;
				}
			}

			@Override
			public void initLayoutView(View inflate, View.OnClickListener onClickListener) {
				cancel_tv = (TextView) inflate.findViewById(R.id.cancel_tv);
				content_tv = (TextView) inflate.findViewById(R.id.content_tv);
				String content = RemoteFragment.this.getResources().getString(R.string.be_wait_for);

				content = String.format(content, PreferenceUtil.getNickName(getActivity(), PreferenceUtil.getParentID(getActivity())));
				content_tv.setText(content);
				cancel_tv.setOnClickListener(onClickListener);
			}
		});
		instance.show(getActivity().getFragmentManager(), "waiting_for");

	}

}
