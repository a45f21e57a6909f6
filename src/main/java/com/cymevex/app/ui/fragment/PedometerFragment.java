/*
 * Shows a user's step totals for the current week and the current month as two swipeable pages,
 * each with a histogram and three summary labels. initDatas only works after onCreateView has
 * inflated the root view. It resets the totals, builds both pages from one layout, wires the tabs
 * and histograms, then sends two POST requests: code 0 routes to weekListener and code 1 to
 * monthListener. Each listener parses the "passometer" array into StepBean entries, appends them
 * to the list its adapter holds, and adds each entry to running totals. It then sends message 0 or
 * 1 to mHandler, which refreshes that page's adapter and labels.
 */
package com.cymevex.app.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.landenia.app.base.BaseFragment;
import com.cymevex.app.adapter.HealthStepAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.StepBean;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.jimi.child.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab clicks arrive through onClick, which BaseFragment is expected to route since both tabs
 * register this fragment as their listener.
 */
public class PedometerFragment extends BaseFragment {
    /**
     * Upper bound for the Calendar.DAY_OF_WEEK check in DateToWeek.
     */
    public static final int WEEKDAYS = 7;
    /**
     * Ordered Sunday first so that Calendar.DAY_OF_WEEK minus one indexes it directly.
     */
    public static String[] WEEK = new String[] { "周日", "周一", "周二", "周三", "周四",
            "周五", "周六" };
	private Button backBtn;
	private ViewPager recordVP;
	private TextView weekTV,monthTV,title_tv;
	/**
	 * 0 is the week page and 1 the month page, matching the order of viewList; onClick and
	 * onPageSelected both update it.
	 */
	private int currIndex = 0;//当前页卡编号
	/**
	 * Shared by reference with monthAdapter, so monthListener's appends become visible once the
	 * adapter is notified.
	 */
	private ArrayList<StepBean> monthSteps=new ArrayList<StepBean>();;
	/**
	 * Shared by reference with weekAdapter in the same way; the week parse appends here from a
	 * Runnable run on mHandler.
	 */
	private ArrayList<StepBean> weekSteps=new ArrayList<StepBean>();;
	HealthStepAdapter weekAdapter,monthAdapter,dayAdapter;
	private TextView monthStepTV,monthDisTV,monthHeatTV;
	private TextView weekStepTV,weekDisTV,weekHeatTV;
	private TextView dayTV;
	private HistogramView dayHisView;
	private HistogramView weekHisView;
	private HistogramView monthHisView;
	private List<View> viewList;//Tab页面列表
	private View weekView,monthView,dayView;//各个页卡
	private View view;
	private int dayStep;
	private float dayDis;
	private float dayHeat;
	/**
	 * Running sums built by the listeners; initDatas zeroes them before each fetch so that a
	 * repeated call does not double count.
	 */
	private int weekStep;
	private float weekDis;
	private float weekHeat;
	private int monthStep;
	private float monthDis;
	private float monthHeat;
	/**
	 * Created in onCreateView and used when a response carries ret_code "100".
	 */
	protected ProcessBusyReturn100 mProcessBusy;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mProcessBusy = new ProcessBusyReturn100(getActivity());
		// The root view is inflated only once and reused when the fragment view is recreated, so
		// initDatas can rely on a non-null view after the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.health_step_act, container, false);
		}
		return view;
	}

	/**
	 * Public entry point; it does nothing until onCreateView has run. Each call rebuilds both
	 * pages and refetches both ranges.
	 */
	public void initDatas() {
		if (view!=null){
			// The lists are cleared here rather than in the listeners, because the listeners only
			// append.
			monthSteps.clear();
			weekSteps.clear();
			weekStep = 0;
			weekDis = 0;
			weekHeat = 0;
			monthStep = 0;
			monthDis = 0;
			monthHeat = 0;
			// Broadcasts the REFRESH_RED action tagged with "step_counter" to any receiver
			// registered for it.
			Intent intent = new Intent();
			intent.putExtra("redFunction", "step_counter");
			intent.setAction("REFRESH_RED");
			getContext().sendBroadcast(intent);

			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Both pages come from the same layout, so their child ids repeat and every lookup
			// must be scoped to weekView or monthView.
			weekView = inflater.inflate(R.layout.health_step_pro, null);
			monthView = inflater.inflate(R.layout.health_step_pro, null);

			// The insertion order fixes the page indices (week 0, month 1). initView must run
			// after this point because it searches inside both inflated pages.
			viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
			viewList.add(weekView);
			viewList.add(monthView);
			// 初始化界面
			initView(view);
			// 设置监听
			weekTV.setOnClickListener(this);
			monthTV.setOnClickListener(this);
			weekHisView = (HistogramView)weekView.findViewById(R.id.health_his_view);
			monthHisView = (HistogramView)monthView.findViewById(R.id.health_his_view);

			recordVP.setOnPageChangeListener(pageChangeListener);
			// Setting the limit to the page count keeps both pages attached, so a listener can
			// update the labels of the page that is not showing.
			recordVP.setOffscreenPageLimit(viewList.size());  
			recordVP.setAdapter(new GuidePageAdapter());
			
			recordVP.setOnPageChangeListener(pageChangeListener);
			// Restores whichever tab was last selected when the pages are rebuilt.
			recordVP.setCurrentItem(currIndex);
			recordVP.setOffscreenPageLimit(viewList.size()); 
			weekTV.setTextColor(getResources().getColor(R.color.common_title_background));
			
			String firstDayOfWeek=DateUtil.getMondayOfThisWeek();
			String firstDayOfMonth=DateUtil.getFirDayOfThisMonth();
			weekAdapter=new HealthStepAdapter(getActivity(), weekSteps, 1);
			monthAdapter=new HealthStepAdapter(getActivity(), monthSteps, 2);
			weekHisView.setAdapter(weekAdapter);
			monthHisView.setAdapter(monthAdapter);
			 parentId=PreferenceUtil.getParentID(getActivity());
			// The end time is midnight of Sunday plus 86,400,000 ms minus 1, the last millisecond
			// of Sunday; if Sunday starts at T the end is T + 86,399,999. Both bounds are sent as
			// epoch-millisecond strings.
			getStepData(parentId, DateUtil.dateToLong("yyyy-MM-dd", firstDayOfWeek)+"",
					(DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getSundayOfThisWeek()) + 24 * 60 * 60 * 1000 - 1) + "", 0);
			// Same scheme for the month: from the first day's midnight to the last millisecond of
			// the month's last day.
			getStepData(parentId, DateUtil.dateToLong("yyyy-MM-dd", firstDayOfMonth)+"",
					(DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getLastDayOfThisMonth()) + 24 * 60 * 60 * 1000 - 1) + "", 1);

		}
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		// The tab labels live in the root layout, while the summary fields live in the two page
		// views.
		recordVP = (ViewPager) view.findViewById(R.id.step_record_vp);
		
		weekTV = (TextView) view.findViewById(R.id.step_week);
		monthTV = (TextView) view.findViewById(R.id.step_month);
		

		// The month page uses the same step_week_* ids because it is inflated from the same
		// layout.
		weekStepTV=(TextView) weekView.findViewById(R.id.step_week_step);
		weekDisTV=(TextView) weekView.findViewById(R.id.step_week_dis);
		weekHeatTV=(TextView) weekView.findViewById(R.id.step_week_heat);
		
		monthStepTV=(TextView) monthView.findViewById(R.id.step_week_step);
		monthDisTV=(TextView) monthView.findViewById(R.id.step_week_dis);
		monthHeatTV=(TextView) monthView.findViewById(R.id.step_week_heat);

		//设置按钮标签
		TextView weekAllDis= (TextView) weekView.findViewById(R.id.step_all_dis);
		TextView weekAllStep= (TextView) weekView.findViewById(R.id.step_all_step);
		TextView weekAllHeat= (TextView) weekView.findViewById(R.id.step_all_heat);
		// The labels are set in code because both pages share one layout and need different
		// captions (whole week or whole month).
		weekAllDis.setText("全周里程");
		weekAllStep.setText("全周步数");
		weekAllHeat.setText("全周消耗");

		TextView monthAllDis= (TextView) monthView.findViewById(R.id.step_all_dis);
		TextView monthAllStep= (TextView) monthView.findViewById(R.id.step_all_step);
		TextView monthAllHeat= (TextView) monthView.findViewById(R.id.step_all_heat);
		monthAllDis.setText("全月里程");
		monthAllStep.setText("全月步数");
		monthAllHeat.setText("全月消耗");

	}
	
	@Override
	public void onClick(View v) {
		// A tap only moves the pager; the tab colours change in onPageSelected, which handles
		// swipes the same way.
		switch (v.getId()) {

		case R.id.step_week:
			currIndex = 0;
			recordVP.setCurrentItem(currIndex);
			break;
		case R.id.step_month:
			currIndex = 1;
			recordVP.setCurrentItem(currIndex);
			break;
		}
	}  
	/**
	 * 页卡切换监听
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {  
  
        @Override  
        public void onPageSelected(int arg0) {  
        	// Keeps currIndex in step with swipes so that a rebuild in initDatas reopens the same
        	// page.
        	currIndex = arg0;
        	switch (arg0) {

			case 0:
				weekTV.setTextColor(getResources().getColor(R.color.common_title_background));
				monthTV.setTextColor(Color.BLACK);
				break;
			case 1:
				monthTV.setTextColor(getResources().getColor(R.color.common_title_background));
				weekTV.setTextColor(Color.BLACK);
				break;
			default:
				break;
			}  
        }  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  

        }  
  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
    };
    
    /**
	 * 定义适配器
	 */
	class GuidePageAdapter extends PagerAdapter {
  
        @Override  
        public int getCount() {  
            // Always 2 after initDatas, since viewList holds only the week and month pages.
            return viewList.size();
        }  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // Each page object is the view itself, returned by instantiateItem, so identity
            // comparison is enough.
            return arg0 == arg1;  
        }  
  
       
  
        @Override  
        public int getItemPosition(Object object) {  
            return super.getItemPosition(object);  
        }  
  
        @Override  
        public void destroyItem(View arg0, int arg1, Object arg2) {  
        	 ((ViewPager) arg0).removeView(viewList.get(arg1));  
        } 
  
        @Override  
        public Object instantiateItem(View arg0, int arg1) {  
        	((ViewPager) arg0).addView(viewList.get(arg1));  
            // The returned view serves as the page key that isViewFromObject compares against.
            return viewList.get(arg1);  
        }  
  
   
  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
        }  
  
        @Override  
        public Parcelable saveState() {  
            // Returning null means the pager keeps no adapter state across saves; the pages are
            // rebuilt by initDatas instead.
            return null;  
        }  
  
        @Override  
        public void startUpdate(View arg0) {  
        }  
  
        @Override  
        public void finishUpdate(View arg0) {  
        }  
  
    }
    /**
     * The Handler overrides dispatchMessage, so the super call first runs any posted Runnable or
     * handleMessage, and only then the switch. A Runnable passed to post arrives with what 0, so
     * after the week parse runs, case 0 refreshes the week page once more.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
        
        switch (msg.what) {

		case 0:
			weekAdapter.notifyDataSetChanged();
			// Float concatenation prints Java's default float form; a total of 2.5 appears as
			// "2.5千卡".
			weekHeatTV.setText(weekHeat+"千卡");
			weekDisTV.setText(weekDis+"公里");
			weekStepTV.setText(""+weekStep);
			break;

		case 1:
			monthAdapter.notifyDataSetChanged();
			monthHeatTV.setText(monthHeat+"千卡");
			monthDisTV.setText(monthDis+"公里");
			// Month counterpart of case 0, triggered by message 1 from monthListener.
			monthStepTV.setText(""+monthStep);;
			break;
		default:
			break;
		}
        };
    };
    /**
     * Stays empty until initDatas reads the parent id from preferences.
     */
    private String parentId = "";
    /**
     * The map is passed to HttpClientUtil.addVolComm before posting. The code picks the success
     * listener; any value other than 0 or 1 sends no request.
     */
    private void getStepData(String parent_id, String start_time, String end_time, int code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("parent_id", parent_id);
        map.put("start_time", start_time);
        map.put("end_time", end_time);
        HttpClientUtil.addVolComm(getActivity(), map);
        if (code == 0) {
            HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/passometer/get.do", map, weekListener,
                    errorListener, null);
        } else if (code == 1) {
            HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/passometer/get.do", map, monthListener,
                    errorListener, null);
        }
    }

    /** week listener **/
    Response.Listener<String> weekListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            // The week response is logged in full before parsing.
            if (result != null) {
                Log.d("ygl", "result==" + result);
                try {
                    // obj is final so that the posted Runnable can read it. getString throws if
                    // ret_code is absent, which falls into the outer catch and shows the failure
                    // toast.
                    final JSONObject obj = new JSONObject(result);
                    String retCode = obj.getString("ret_code");
                    if ("0".equals(retCode)) {
                        // The parse and the updates to weekSteps and the totals run inside the
                        // Runnable on mHandler, not directly in the callback.
                        mHandler.post(new Runnable() {
                            public void run() {
                                try {

                                    JSONArray arr = obj.getJSONArray("passometer");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject ob = arr.getJSONObject(i);
                                        StepBean bean = new StepBean();
                                        Log.d("ygl", "ob==" + ob);
                                        String time =
                                                DateUtil.longToDate("yyyy-MM-dd",
                                                        DateUtil.dateToLong(
                                                                "yyyy-MM-dd HH:mm:ss",
                                                                ob.getString("time")));

                                        // Week entries store a weekday name instead of a date; a
                                        // record whose time falls on a Monday is labelled "周一".
                                        // The time string must match "yyyy-MM-dd HH:mm:ss".
                                        bean.setTime(DateToWeek(new Date(DateUtil.dateToLong(
                                                "yyyy-MM-dd HH:mm:ss", ob.getString("time")))));
                                        bean.setDis(ob.getString("mileage"));
                                        bean.setHeat(ob.getString("calorie"));
                                        bean.setStep(ob.getString("step_number"));
                                        // The bar value is the step count divided by 20, so 3000
                                        // steps gives 150.0.
                                        bean.setPercentage(
                                        Float.parseFloat(ob.getString("step_number"))/20);
                                        weekSteps.add(bean);
                                        // The totals accumulate across entries; two entries of
                                        // 4000 and 6000 steps leave weekStep at 10000, while
                                        // distance and heat are summed as floats.
                                        weekStep =
                                                weekStep
                                                        + Integer.parseInt(ob
                                                                .getString("step_number"));
                                        weekDis =
                                                weekDis
                                                        + Float.parseFloat(ob
                                                                .getString("mileage"));
                                        weekHeat =
                                                weekHeat
                                                        + Float.parseFloat(ob
                                                                .getString("calorie"));
                                    }
                                    // Sent after the loop, so the adapter and labels are refreshed
                                    // once per response rather than once per entry.
                                    mHandler.sendEmptyMessage(0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else if ("1".equals(retCode)) {
                        // For ret_code "1", the toast text depends on isLogin() from BaseFragment:
                        // the not-logged-in string or a generic server message.
                        if (!isLogin()) {
                            Toast.makeText(getActivity(),
                                    getActivity().getResources().getString(R.string.unlogin),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("100".equals(retCode)) {
                    	// ret_code "100" is passed to the ProcessBusyReturn100 helper.
                    	mProcessBusy.processReturn100(retCode);
                    } else {
                        // Any other ret_code gets the generic request-failed toast.
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /** month listener **/
    Response.Listener<String> monthListener = new Response.Listener<String>() {
        // Same parsing as the week listener, but it runs directly in the response callback without
        // posting to mHandler.
        @Override
        public void onResponse(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String retCode = obj.getString("ret_code");
                    if ("0".equals(retCode)) {
                        try {
                            JSONArray arr = obj.getJSONArray("passometer");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject ob = arr.getJSONObject(i);
                                StepBean bean = new StepBean();
                                // Parsing and reformatting reduces the server's "yyyy-MM-dd
                                // HH:mm:ss" time to a plain "yyyy-MM-dd" day, which becomes the
                                // month entry's label.
                                String time =
                                        DateUtil.longToDate("yyyy-MM-dd",
                                                DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss",
                                                        ob.getString("time")));
                                bean.setTime(time);
                                bean.setDis(ob.getString("mileage"));
                                bean.setHeat(ob.getString("calorie"));
                                bean.setStep(ob.getString("step_number"));
                                // Uses the same steps-divided-by-20 bar scale as the week page, so
                                // both histograms share units.
                                bean.setPercentage(Float.parseFloat(ob.getString("step_number"))/20);
                                monthSteps.add(bean);
                                monthStep =
                                        monthStep
                                                + Integer.parseInt(ob.getString("step_number"));
                                monthDis =
                                        monthDis + Float.parseFloat(ob.getString("mileage"));
                                monthHeat =
                                        monthHeat
                                                + Float.parseFloat(ob.getString("calorie"));
                            }
                            // Message 1 makes mHandler notify monthAdapter and fill the month
                            // labels.
                            mHandler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            // A missing "passometer" array is only logged here, so neither the
                            // list nor the labels change.
                            e.printStackTrace();
                        }
                    } else if ("1".equals(retCode)) {
                        if (!isLogin()) {
                            Toast.makeText(getActivity(),
                                    getActivity().getResources().getString(R.string.unlogin),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("100".equals(retCode)) {
                    	mProcessBusy.processReturn100(retCode);
                    } else {
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /** error listener **/
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every type branch is empty, so all Volley errors end in the same generic toast
            // below.
            if (error instanceof NetworkError) {

            } else if (error instanceof ServerError) {

            } else if (error instanceof AuthFailureError) {

            } else if (error instanceof ParseError) {

            } else if (error instanceof NoConnectionError) {

            } else if (error instanceof TimeoutError) {

            }

            // getActivity() returns null once the fragment is detached, and the toast is skipped
            // in that case.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private BigDecimal get2Xiaoshu(String data) {
        // Parses the decimal string exactly, then rounds to two places half up, so "2.345" becomes
        // 2.35 and "2.344" becomes 2.34.
        BigDecimal decimal = new BigDecimal(data);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    /**
     * 功能描述：日期转换星期
     */
    public static String DateToWeek(Date datetime) {
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(datetime);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Monday yields 2 and maps
        // to WEEK[1]. Values outside 1..7 return null.
        int weekIndex = cal.get(Calendar.DAY_OF_WEEK);
        if (weekIndex < 1 || weekIndex > WEEKDAYS) {
            return null;
        }
        return WEEK[weekIndex - 1];
    }

}
