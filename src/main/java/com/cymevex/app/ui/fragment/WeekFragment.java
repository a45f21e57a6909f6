/*
 * Loads the current week's heart-rate records and shows them in a histogram view. initData clears
 * the list, attaches a fresh adapter and requests the range from Monday 00:00 to the end of
 * Sunday. On success, weekListener parses the reply on a background thread, then posts the results
 * to the view, so the shared rates list and its adapter change only on the UI thread. Other return
 * codes produce toasts or are passed to mProcessBusy.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.cymevex.app.adapter.HealthRateAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.RateBean;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekFragment extends BaseFragment {
	private static final String TAG = WeekFragment.class.getSimpleName();
	public static final int WEEKDAYS = 7;
	/**
	 * Weekday names indexed by Calendar.DAY_OF_WEEK minus one, starting with Sunday.
	 */
	public static String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	// 周数据
	private HistogramView weekHisView;
	private HealthRateAdapter dayAdapter;
	private HealthRateAdapter weekAdapter;
	/**
	 * Backing list shared with weekAdapter; it is only added to on the UI thread.
	 */
	private ArrayList<RateBean> rates = new ArrayList<RateBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_heart_year, null);
		weekHisView = view.findViewById(R.id.health_his_view);
		initData();
		return view;
	}

	private void initData() {
		String firstDayOfWeek = DateUtil.getMondayOfThisWeek();
		rates.clear();
		weekAdapter = new HealthRateAdapter(getActivity(), rates, 2);
		weekHisView.setAdapter(weekAdapter);
		String parentId= PreferenceUtil.getParentID(getActivity());
		// from Monday 00:00 to the last millisecond of Sunday
		getRateData(parentId, DateUtil.dateToLong("yyyy-MM-dd", firstDayOfWeek) + "", DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getSundayOfThisWeek()) + (24 * 60 * 60 * 1000) - 1 + "", 1);
	}

	/**
	 * ret_code "0" is parsed on a worker thread; "1" shows a login or server message depending on
	 * isLogin; "100" is handed to mProcessBusy when it is set; any other code, or JSON that cannot
	 * be parsed, shows a failure toast.
	 */
	Response.Listener<String> weekListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equals(retCode)) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray arr = obj.getJSONArray("rates");
									final ArrayList<RateBean> weekRates = new ArrayList<RateBean>();
									for (int i = 0; i < arr.length(); i++) {
										JSONObject ob = arr.getJSONObject(i);
										RateBean bean = new RateBean();
										// Records with an empty rate are skipped; a record missing
										// the rate key throws JSONException, which ends the loop
										// before anything is posted.
										if (TextUtils.isEmpty(ob.getString("rate")))
											continue;
										// The time string is parsed twice: once reformatted to
										// minute precision for display, and once turned into a
										// weekday name.
										String time1 = DateUtil.longToDate("yyyy-MM-dd HH:mm", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")));
										String time = WeekFragment.DateToWeek(new Date(DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time"))));
										bean.setTime(time);
										bean.setMinute(time1);
										// rate must be an integer string, since it feeds both the
										// average rate and the percentage.
										bean.setAverRate(Integer.parseInt(ob.getString("rate")));
										bean.setPercentage(Float.parseFloat(ob.getString("rate")));
										weekRates.add(bean);
									}
									// The results go through the view's message queue, so the list
									// and adapter are touched only on the UI thread.
									weekHisView.post(new Runnable() {
										@Override
										public void run() {
											rates.addAll(weekRates);
											weekAdapter.notifyDataSetChanged();
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if ("1".equals(retCode)) {
						if (!isLogin()) {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unlogin), 2000).show();
						} else {
							Toast.makeText(getActivity(), "服务器异常", 2000).show();
						}
					} else if ("100".equals(retCode)) {
						if (mProcessBusy != null) {
							mProcessBusy.processReturn100(retCode);
						}
					} else {
						Toast.makeText(getActivity(), "请求失败", 2000).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(getActivity(), "请求失败", 2000).show();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Every branch is empty, so a failed request leaves the histogram as it was.
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
		}
	};

	/**
	 * Posts parent_id and the time range along with whatever addVolComm adds; replies go to
	 * weekListener, errors go to errorListener, and TAG is passed as the last argument.
	 */
	private void getRateData(String parent_id, String start_time, String end_time, int code) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", parent_id);
		map.put("start_time", start_time);
		map.put("end_time", end_time);

		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/heart_rate/get.do", map, weekListener, errorListener, TAG);
	}

	/**
	 * Gives the weekday name for a date in the default time zone; a Sunday has DAY_OF_WEEK 1,
	 * which maps to index 0. Values outside 1 to 7 return null.
	 */
	public static String DateToWeek(Date datetime) {
		Calendar cal = Calendar.getInstance(); // 获得一个日历
		cal.setTime(datetime);
		int weekIndex = cal.get(Calendar.DAY_OF_WEEK);
		if (weekIndex < 1 || weekIndex > 7)
			return null;
		return WEEK[weekIndex - 1];
	}
}
