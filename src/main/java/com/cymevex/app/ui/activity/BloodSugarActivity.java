/*
 * Loads blood sugar readings page by page from a server, keeps them in one growing list shown in a
 * pinned-header list, and shows the newest reading of page 1 in a header area. onCreate asks for
 * page 1, and the pull-to-refresh listener either reloads page 1 or asks for the next page.
 * bindRequest posts the query, parses the JSON reply into beans and hands them, packed in an
 * Intent, to the shared callback. The callback updates pageIndex, totalPage and the list, then
 * redraws.
 */
package com.cymevex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.BlooSugCustomAdapter;
import com.cymevex.app.bean.BloodSugarBean;
import com.cymevex.app.customview.PinnedHeaderListView;
import com.cymevex.app.customview.internal.PullToRefreshLayout;
import com.cymevex.app.customview.internal.PullableScrollView;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.CommUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血糖
 * 
 */
public class BloodSugarActivity extends BaseActivity {
	private PullableScrollView scrollview;
	private PinnedHeaderListView listView;
	private TextView bloodsug_num, title_result;
	private ImageView bloodsug_img;
	/**
	 * Grows with each page that arrives and is cleared only by a pull-down refresh, so the adapter
	 * always gets the whole set loaded so far.
	 */
	private List<BloodSugarBean> mBloodListBean = new ArrayList<BloodSugarBean>();
	private int pageIndex = 1;// 当前第几页
	/**
	 * Compared as text against pageIndex. It stays empty until a reply with rows arrives, so an
	 * early pull-up compares "" with "1", finds no match and asks for page 2.
	 */
	private String totalPage = "";// 总页数
	private BlooSugCustomAdapter customAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodsugar);
		setTitleText("血糖");
		findView();
		// callback is a field initializer, so it is already set when onCreate runs. No layout is
		// passed because there is no pull gesture to finish.
		bindRequest(null, callback, pageIndex + "");
		setListene();
	}

	private void findView() {
		scrollview = (PullableScrollView) findViewById(R.id.bloodsugar_scrollview);
		listView = (PinnedHeaderListView) findViewById(R.id.bloosugar_listview);
		bloodsug_num = (TextView) findViewById(R.id.bloodsug_num);
		bloodsug_img = (ImageView) findViewById(R.id.bloodsug_img);
		title_result = (TextView) findViewById(R.id.blosug_title_result);
	}

	/**
	 * The first call creates the adapter and also makes it the list's scroll listener. Later calls
	 * hand the same accumulated list back through upDataList.
	 */
	private void upListData(List<BloodSugarBean> data) {
		if (customAdapter == null) {
			customAdapter = new BlooSugCustomAdapter(mContext, data);
			listView.setAdapter(customAdapter);
			listView.setOnScrollListener(customAdapter);
		} else {
			customAdapter.upDataList(data);
		}
		if (pageIndex == 1) {
			// Posted rather than called directly, so the scroll runs on a later turn of the main
			// thread, after the adapter update queued above.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					scrollview.fullScroll(PullableScrollView.FOCUS_UP);
				}
			});

		}

	}

	private void setFrontView(BloodSugarBean bean) {
		// The date is reshaped from "Y年M月D日" to "Y-M-D".
		String title = bean.getmTitleTime().replace("年", "-").replace("月", "-")
				.replace("日", "");
		((TextView) findViewById(R.id.blosug_title_time)).setText(title);

		String judge = CommUtils.judgeBlooSug(bean.getmContentType(),
				bean.getmContentvalue());
		// judgeBlooSug returns "0" for a high reading, shown in red, and "1" for a low one, shown
		// in dark green. Any other result blanks the text and keeps its previous colour.
		if (judge.equals("0")) {
			title_result.setTextColor(getResources().getColor(
					R.color.result_red));
			title_result.setText("血糖偏高");
		} else if (judge.equals("1")) {
			title_result.setTextColor(getResources().getColor(
					R.color.result_dark_green));
			title_result.setText("血糖偏低");
		} else {
			title_result.setText("");
		}
		// A type outside 1 to 4 leaves whatever image was set before.
		switch (bean.getmContentType()) {
		case "1":
			bloodsug_img.setBackgroundResource(R.drawable.eat1);
			break;
		case "2":
			bloodsug_img.setBackgroundResource(R.drawable.eat2);
			break;
		case "3":
			bloodsug_img.setBackgroundResource(R.drawable.sleep1);
			break;
		case "4":
			bloodsug_img.setBackgroundResource(R.drawable.sleep2);
			break;
		default:
			break;
		}
		bloodsug_num.setText(bean.getmContentvalue());
	}

	private void setListene() {
		((PullToRefreshLayout) findViewById(R.id.blosug_pulltorefresh))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					/** 下拉 **/
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Cleared before the request, so the reply's page 1 replaces the list
						// instead of being appended to it.
						mBloodListBean.clear();
						pageIndex = 1;
						bindRequest(pullToRefreshLayout, callback, pageIndex
								+ "");
					}

					/** 上拉 **/
					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						if (totalPage.equals("" + pageIndex)) {
							showMessage("已经是最后一页了");
							pullToRefreshLayout.loadmoreFinish(0);
						} else {
							// pageIndex is not advanced here. The callback takes it from the
							// server's page_no once the reply arrives.
							bindRequest(pullToRefreshLayout, callback,
									(pageIndex + 1) + "");
						}
					}

				});
	}

	/**
	 * The Intent is only a carrier for extras. Page 1 with rows triggers two calls: one with only
	 * the header bean, then one with the list and the paging values.
	 */
	private BloodPressureActivity.CallbackSucceedListener callback = new BloodPressureActivity.CallbackSucceedListener() {
		@Override
		public void Succeed(Intent intent) {
			if (intent != null) {
				closeProgress();
				// Paging values are only overwritten when present. The header-only call and the
				// empty-list reply carry neither.
				if (!TextUtils.isEmpty(intent.getStringExtra("totalPage"))) {
					totalPage = intent.getStringExtra("totalPage");
				}
				if (!TextUtils.isEmpty(intent.getStringExtra("pageIndex"))) {
					pageIndex = Integer.valueOf(intent
							.getStringExtra("pageIndex"));
				}
				@SuppressWarnings("unchecked")
				List<BloodSugarBean> bloodList = (ArrayList<BloodSugarBean>) intent
						.getSerializableExtra("mBloodListBean");
				// The header-only call has no list extra, so nothing is added, but the list is
				// still redrawn below.
				if (bloodList != null) {
					mBloodListBean.addAll(bloodList);
				}
				BloodSugarBean bean = (BloodSugarBean) intent
						.getSerializableExtra("mBean");
				String setfrontview = intent.getStringExtra("setfrontview");
				upListData(mBloodListBean);
				// Only the header call sets this flag to a non-empty value.
				if (!TextUtils.isEmpty(setfrontview)) {
					setFrontView(bean);
				}
			}
		}
	};

	/** 网络请求 **/
	private void bindRequest(final PullToRefreshLayout mPullToRefresh,
			BloodPressureActivity.CallbackSucceedListener callback, String page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		// Empty bounds and a fixed page size of 20 make the query page through all readings.
		map.put("start_time", "");
		map.put("end_time", "");
		map.put("pageNo", page);
		map.put("pageSize", "20");
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil
				.httpPostForNormal(
						"http://api.example:8074/yunTP/api/blood_test/bloodSugar",
						map, new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								// Runs before parsing, so the pull state ends even if parsing
								// fails.
								pullToRefreshSucceed(mPullToRefresh);
								Intent intent = new Intent();
								if (result != null) {
									try {
										if (!result.equals("")) {
											JSONObject obj = new JSONObject(
													result);
											String retCode = obj
													.getString("ret_code");
											if ("0".equals(retCode)) {
												JSONArray list = obj
														.getJSONArray("list");
												// These locals shadow the fields of the same name.
												// The fields change only through the callback.
												String totalPage = obj
														.getString("total_page");
												int pageIndex = Integer
														.valueOf(obj
																.getString("page_no"));
												List<BloodSugarBean> mBloodSugarListBean = new ArrayList<BloodSugarBean>();
												if (list != null
														&& list.length() > 0) {
													for (int i = 0; i < list
															.length(); i++) {
														JSONObject listObj = list
																.getJSONObject(i);
														BloodSugarBean bean = new BloodSugarBean();
														bean.setmContentType(listObj
																.getString("sugar_type"));// 1餐前2餐后3是早4是晚
														bean.setmContentvalue(listObj
																.getString("sugar_value"));
														String date = listObj
																.getString("date_time");
														// The part before the first space becomes the title
														// date and the part after it becomes the time. A
														// value without a space makes index 1 throw, which
														// lands in the catch below.
														bean.setmTitleTime(date
																.split(" ")[0]);
														bean.setmContentTime(date
																.split(" ")[1]);
														mBloodSugarListBean
																.add(bean);
														// Only the first row of page 1 feeds the header, and
														// the callback runs at once while later rows are
														// still being parsed.
														if (i == 0
																&& pageIndex == 1) {
															intent.putExtra(
																	"setfrontview",
																	"setFrontView");
															intent.putExtra(
																	"mBean",
																	bean);
															callback.Succeed(intent);
														}
													}
													intent.putExtra(
															"totalPage",
															totalPage);
													intent.putExtra(
															"pageIndex",
															pageIndex + "");
													// The second call reuses the same Intent, which
													// still holds mBean. Blanking the flag stops the
													// header from being set twice.
													intent.putExtra(
															"setfrontview", "");
													intent.putExtra(
															"mBloodListBean",
															(Serializable) mBloodSugarListBean);
													callback.Succeed(intent);
												} else {
													// The empty list still goes through the callback, so
													// the adapter is built or redrawn with what was
													// loaded before.
													showMessage("没有血糖数据");
													intent.putExtra(
															"mBloodListBean",
															(Serializable) mBloodSugarListBean);
													callback.Succeed(intent);
												}
											} else {
												// A non-zero ret_code does not call the callback, so
												// neither the list nor the paging values change.
												if (obj.has("ret_msg")) {
													showMessage(obj
															.getString("ret_msg"));
												}
											}
										}
									} catch (Exception e) {
										// Any JSON key missing or of the wrong type ends the whole
										// page here, and rows parsed so far are dropped.
										e.printStackTrace();
										showMessage("数据获取失败");
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A network failure ends the pull state and the progress
								// indicator, then shows a failure message.
								pullToRefreshSucceed(mPullToRefresh);
								closeProgress();
								showMessage("数据获取失败");
							}
						}, null);
	}

	/** 结束下拉刷新和上拉加载的状态 */
	private void pullToRefreshSucceed(PullToRefreshLayout pullToRefreshLayout) {
		// Null for the first load from onCreate. Both finish calls are made because one helper
		// serves both pull directions.
		if (pullToRefreshLayout != null) {
			// 千万别忘了告诉控件刷新完毕了哦！
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

}
