/*
 * Loads today's heart-rate readings and shows them in a histogram. onCreateView inflates the
 * layout and finds the HistogramView. initData then wires a HealthRateAdapter over the shared
 * rates list and requests the span from local midnight to the last millisecond of the day.
 * dayListener parses the returned rate array on a background thread and posts the beans back to
 * the view. There they are appended to rates and the adapter is notified. Other return codes show
 * toasts or are passed to mProcessBusy.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayFragment  extends BaseFragment{
	private static final String TAG = DayFragment.class.getSimpleName();

	private HealthRateAdapter dayAdapter;
	private HistogramView dayHisView;
	
	/**
	 * This list is shared by the adapter and the reply handler. It is cleared in initData and
	 * appended to only inside the posted runnable, so both changes happen on the view's thread.
	 */
	private ArrayList<RateBean> rates = new ArrayList<RateBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_heart_day, null);

		findView(view);
		initData();
		return view;
	}

	private void findView(View v){
		dayHisView = (HistogramView) v.findViewById(R.id.health_his_view);
	}

	private void initData(){
		rates.clear();
		// Midnight of today is built as a "yyyy-MM-dd 00:00" string and then turned back into
		// epoch milliseconds below.
		String firstHout = DateUtil.longToDate("yyyy-MM-dd", System.currentTimeMillis());
		firstHout += " 00:00";
		dayAdapter = new HealthRateAdapter(getActivity(), rates, 1);
		dayAdapter.setHistograms(rates);
		dayHisView.setAdapter(dayAdapter);
		String parentId = PreferenceUtil.getParentID(getActivity());
        Log.d("ygl","parentId=="+parentId);
		// The end time is midnight plus 24*60*60*1000 - 1 = 86,399,999 ms, which is the last
		// millisecond of the same day. Both times are sent as decimal strings.
		getRateData(parentId, DateUtil.dateToLong("yyyy-MM-dd HH:mm", firstHout)+"", DateUtil.dateToLong("yyyy-MM-dd HH:mm", firstHout)+ 24*60*60*1000 -1+"", 0);
	}

	Response.Listener<String> dayListener = new Response.Listener<String>() {
		@Override
		public void onResponse(final String result) {
			try {
				if(result != null){
					final JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if("0".equals(retCode)){
						// The array is parsed on a new thread, and every change to the list and
						// adapter is posted back to the view's thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray arr = obj.getJSONArray("rates");
									final ArrayList<RateBean> parsed = new ArrayList<RateBean>();
									for(int i = 0; i<arr.length(); i++){
										JSONObject ob = arr.getJSONObject(i);
										RateBean bean = new RateBean();
										Log.d("ygl","ob=="+ob);
										// Items with an empty rate are skipped. A non-empty rate
										// must be an integer string for parseInt, and the time is
										// reduced from seconds to minutes precision.
										if(!TextUtils.isEmpty(ob.getString("rate"))){
											String time = DateUtil.longToDate("yyyy-MM-dd HH:mm", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")));
											bean.setTime(time);
											bean.setAverRate(Integer.parseInt(ob.getString("rate")));
											// The percentage is the same rate value as a float, so
											// the bar height and the average come from one number.
											bean.setPercentage(Float.parseFloat(ob.getString("rate")));
											parsed.add(bean);
										}
									}
									dayHisView.post(new Runnable() {
										@Override
										public void run() {
											rates.addAll(parsed);
											dayAdapter.notifyDataSetChanged();
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else if("1".equals(retCode)){
						// Return code 1 shows the not-logged-in message if isLogin is false and a
						// server-error toast otherwise.
						if(!isLogin()){
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unlogin), 2000).show();
						}else{
							Toast.makeText(getActivity(), "\u670d\u52a1\u5668\u5f02\u5e38", 2000).show();
						}
					}else if("100".equals(retCode)){
						// Return code 100 is passed to mProcessBusy only when one has been set;
						// otherwise it is ignored.
						if(mProcessBusy != null){
							mProcessBusy.processReturn100(retCode);
						}
					}else{
						Toast.makeText(getActivity(), "\u8bf7\u6c42\u5931\u8d25", 2000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "\u8bf7\u6c42\u5931\u8d25", 2000).show();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
		}
	};

	private void getRateData(String parent_id, String start_time, String end_time, int code){
		Map<String, String> map = new HashMap<String, String>();
		// start_time must be a numeric string. One millisecond is added before sending, so from
		// midnight T the request covers T+1 through T+86,399,999.
		long time = Long.parseLong(start_time);
		map.put("parent_id", parent_id);
		map.put("start_time", (1 + time)+"");
		map.put("end_time", end_time);
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://health.example:8074/yunTP/api/heart_rate/get.do", map, dayListener, errorListener, TAG);
	}
}
