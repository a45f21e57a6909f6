/*
 * Shows a child's step history as two swipeable pages, one for the current week and one for the
 * current month, each with a histogram and totals for steps, distance and calories. onCreate
 * builds both pages and their adapters, then asks the server for each period's step records. The
 * week response goes to weekListener and the month response to monthListener. Each listener fills
 * its list and adds to its running totals, then sends message 0 (week) or 1 (month) to mHandler,
 * which refreshes that page's adapter and total labels.
 */
package com.cymevex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.landenia.app.base.BaseFragmentActivity;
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
 * 计步器页面
 */
public class PedometerActivity extends BaseFragmentActivity {
    /**
     * Handles the "100" return code for both requests.
     */
    protected ProcessBusyReturn100 mProcessBusy;

    /**
     * Page index shared by the tab clicks and the pager listener: 0 is the week page, 1 is the
     * month page.
     */
    private int currIndex = 0;  //当前页卡编号
    private ViewPager recordVP;
    private List<View> viewList;//页卡视图集合
    private View dayView, weekView, monthView;

    /**
     * Running totals. They start at zero and are only ever added to, never reset here, so each
     * record a listener reads adds onto the value already held.
     */
    private int dayStep, weekStep, monthStep;
    private float dayDis, weekDis, monthDis;
    private float dayHeat, weekHeat, monthHeat;

    private TextView dayTV, weekTV, monthTV;
    private Button backBtn;
    private TextView title_tv;

    private HistogramView dayHisView, weekHisView, monthHisView;
    private TextView weekStepTV, monthStepTV;
    private TextView weekDisTV, monthDisTV;
    private TextView weekHeatTV, monthHeatTV;

    /**
     * Index 0 is Sunday, which lines up with Calendar.DAY_OF_WEEK minus one in DateToWeek.
     */
    public static final int WEEKDAYS = 7;
    public static String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Backing lists passed to the histogram adapters. The listeners add to these same list
     * objects, so notifyDataSetChanged is enough to show new entries.
     */
    private ArrayList<StepBean> monthSteps = new ArrayList<StepBean>();
    private ArrayList<StepBean> weekSteps = new ArrayList<StepBean>();


    HealthStepAdapter dayAdapter, weekAdapter, monthAdapter;
    /**
     * Filled from preferences in onCreate and sent as parent_id on both requests.
     */
    private String parentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProcessBusy = new ProcessBusyReturn100(PedometerActivity.this);
        // Broadcast with action REFRESH_RED and extra redFunction=step_counter, sent each time the
        // page opens.
        Intent in = new Intent();
        in.putExtra("redFunction", "step_counter");
        in.setAction("REFRESH_RED");
        sendBroadcast(in);
        // Both pages are inflated from the same layout and share view ids. They must exist before
        // initView, which looks up their labels.
        LayoutInflater lif = getLayoutInflater();
        weekView = lif.inflate(R.layout.health_step_pro, null);
        monthView = lif.inflate(R.layout.health_step_pro, null);
        viewList = new ArrayList<View>();
        viewList.add(weekView);
        viewList.add(monthView);

        setContentView(R.layout.health_step_act);
        setTitleText(R.string.pedometer);
        setLeftTitleImage(R.drawable.left_back);
        // Must run after setContentView, since it finds the pager and tabs in the activity layout.
        initView();

        weekTV.setOnClickListener(this);
        monthTV.setOnClickListener(this);

        // Same id in each page, so each lookup is made on its own page view.
        weekHisView = (HistogramView) weekView.findViewById(R.id.health_his_view);
        monthHisView = (HistogramView) monthView.findViewById(R.id.health_his_view);

        recordVP.setOnPageChangeListener(pageChangeListener);
        // The limit equals the page count (2), which keeps both pages attached while swiping.
        recordVP.setOffscreenPageLimit(viewList.size());
        recordVP.setAdapter(new GuidePageAdapter());
        recordVP.setOnPageChangeListener(pageChangeListener);
        recordVP.setCurrentItem(currIndex);
        recordVP.setOffscreenPageLimit(viewList.size());
        weekTV.setTextColor(getResources().getColor(R.color.common_title_background));
        // Range start dates as "yyyy-MM-dd" strings, changed to epoch milliseconds below.
        String startWeek = DateUtil.getMondayOfThisWeek();
        String startMonth = DateUtil.getFirDayOfThisMonth();
        // The last argument differs per adapter (1 for week, 2 for month). It is set before any
        // request is sent, so a listener always has an adapter to notify.
        weekAdapter = new HealthStepAdapter(PedometerActivity.this, weekSteps, 1);
        monthAdapter = new HealthStepAdapter(PedometerActivity.this, monthSteps, 2);
        weekHisView.setAdapter(weekAdapter);
        monthHisView.setAdapter(monthAdapter);
        parentId = PreferenceUtil.getParentID(PedometerActivity.this);
        // The end bound is the start of Sunday plus 24*3600*1000-1 = 86,399,999 ms, i.e. the last
        // millisecond of that day. Code 0 routes the reply to weekListener.
        getStepData(parentId, "" + DateUtil.dateToLong("yyyy-MM-dd", startWeek), "" + (DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getSundayOfThisWeek()) + 24 * 3600 * 1000 - 1), 0);
        // Same bound rule for the month's last day. Code 1 routes the reply to monthListener.
        getStepData(parentId, "" + DateUtil.dateToLong("yyyy-MM-dd", startMonth), "" + (DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getLastDayOfThisMonth()) + 24 * 3600 * 1000 - 1), 1);
    }

    /**
     * Looks up the pager, the two tabs and each page's total fields. Because both pages share one
     * layout, each page's captions are overwritten with its own week or month text.
     */
    private void initView() {
        recordVP = (ViewPager) findViewById(R.id.step_record_vp);
        weekTV = (TextView) findViewById(R.id.step_week);
        monthTV = (TextView) findViewById(R.id.step_month);
        weekStepTV = (TextView) weekView.findViewById(R.id.step_week_step);
        weekDisTV = (TextView) weekView.findViewById(R.id.step_week_dis);
        weekHeatTV = (TextView) weekView.findViewById(R.id.step_week_heat);
        monthStepTV = (TextView) monthView.findViewById(R.id.step_week_step);
        monthDisTV = (TextView) monthView.findViewById(R.id.step_week_dis);
        monthHeatTV = (TextView) monthView.findViewById(R.id.step_week_heat);

        TextView weekAllDis = (TextView) weekView.findViewById(R.id.step_all_dis);
        TextView weekAllStep = (TextView) weekView.findViewById(R.id.step_all_step);
        TextView weekAllHeat = (TextView) weekView.findViewById(R.id.step_all_heat);
        weekAllDis.setText("全周里程");
        weekAllStep.setText("全周步数");
        weekAllHeat.setText("全周消耗");

        TextView monthAllDis = (TextView) monthView.findViewById(R.id.step_all_dis);
        TextView monthAllStep = (TextView) monthView.findViewById(R.id.step_all_step);
        TextView monthAllHeat = (TextView) monthView.findViewById(R.id.step_all_heat);
        monthAllDis.setText("全月里程");
        monthAllStep.setText("全月步数");
        monthAllHeat.setText("全月消耗");
    }
    /**
     * The back button closes the page. The week and month tabs set currIndex and move the pager.
     * The tab colours are then updated by onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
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
     * Runs on a swipe or a tab click. It highlights the selected tab with the title colour and
     * turns the other one black.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int arg0) {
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
            }

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {// 页面滚动时调用
        }

        public void onPageScrollStateChanged(int arg0) {// 页面滚动状态改变时调用
        }
    };

    /**
     * 数据填充适配器
     */
    class GuidePageAdapter extends PagerAdapter {
        // 数据源的总数目
        public int getCount() {
            // Always 2: the week and month views built in onCreate.
            return viewList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Pages are the pre-inflated views themselves, so identity comparison is enough.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the view that already exists rather than inflating a new one, so the field
         * references to its labels stay valid.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        /**
         * Null means the pager keeps no adapter state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }


    /**
     * Sends parent_id and the start_time/end_time epoch-millisecond strings. addVolComm is given
     * the map before posting. code picks the listener: 0 for week, 1 for month. Any other code
     * builds the map but sends nothing.
     */
    private void getStepData(String parent_id, String start_time, String end_time, int code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("parent_id", parent_id);
        map.put("start_time", start_time);
        map.put("end_time", end_time);
        HttpClientUtil.addVolComm(this, map);

        if (code == 0) {
            HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/passometer/get.do", map, weekListener, errorListener, null);
        } else if (code == 1) {
            HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/passometer/get.do", map, monthListener, errorListener, null);
        }
    }

    /**
     * Rounds a decimal string to two places, half up, e.g. "1.235" gives 1.24 and "1.2" gives
     * 1.20. A non-numeric string throws NumberFormatException.
     */
    private BigDecimal get2Xiaoshu(String data) {
        BigDecimal big = new BigDecimal(data);
        BigDecimal a = big.setScale(2, big.ROUND_HALF_UP);
        return a;
    }

    /**
     * Parses the week reply. It branches on ret_code: "0" is data, "1" is a login or server
     * message, "100" goes to mProcessBusy, and anything else shows a failure toast. A null result
     * or bad JSON is ignored without a message.
     */
    Response.Listener<String> weekListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            if (result != null) {
                Log.d("stepLog", "result==" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String retCode = obj.getString("ret_code");
                    if ("0".equals(retCode)) {
                        // Week entries and totals are parsed on this worker thread, and the entries
                        // are added to weekSteps on the main thread. They reach the screen only when
                        // message 0 is handled by mHandler, so that message must be sent after that.
                        final ArrayList<StepBean> parsed = new ArrayList<StepBean>();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONArray arr = obj.getJSONArray("passometer");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject ob = arr.getJSONObject(i);
                                        StepBean bean = new StepBean();
                                        Log.d("stepLog", "ob==" + ob);
                                        // Each record's "time" must match "yyyy-MM-dd HH:mm:ss".
                                        // The week histogram labels its bar with the weekday name,
                                        // not the date.
                                        String time = DateUtil.longToDate("yyyy-MM-dd", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")));
                                        bean.setTime(DateToWeek(new Date(DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")))));
                                        bean.setDis(ob.getString("mileage"));
                                        bean.setHeat(ob.getString("calorie"));
                                        bean.setStep(ob.getString("step_number"));
                                        // Percentage is step_number / 20, e.g. 4000 steps gives
                                        // 200.
                                        bean.setPercentage(Float.parseFloat(ob.getString("step_number")) / 20);
                                        parsed.add(bean);

                                        // step_number must be an integer string for
                                        // Integer.parseInt, while the percentage above accepts
                                        // decimals. A value like "12.5" would throw
                                        // NumberFormatException, which the JSONException catch
                                        // does not cover.
                                        weekStep = weekStep + Integer.parseInt(ob.getString("step_number"));
                                        weekDis = weekDis + Float.parseFloat(ob.getString("mileage"));
                                        weekHeat = weekHeat + Float.parseFloat(ob.getString("calorie"));

                                    }
                                    // Posting puts the list update on the handler's thread, before
                                    // message 0 is queued behind it.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            weekSteps.addAll(parsed);
                                            mHandler.sendEmptyMessage(0);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else if ("1".equals(retCode)) {
                        // For "1", the toast shows the not-logged-in message if isLogin() is
                        // false, and a server error otherwise.
                        if (!isLogin()) {
                            Toast.makeText(PedometerActivity.this, getResources().getString(R.string.unlogin), 2000).show();
                        } else {
                            Toast.makeText(PedometerActivity.this, "服务器异常", 2000).show();

                        }
                    } else if ("100".equals(retCode)) {
                        mProcessBusy.processReturn100(retCode);
                    } else {
                        Toast.makeText(PedometerActivity.this, "请求失败", 2000).show();
                    }

                } catch (JSONException e) {
                }
            }
        }
    };


    /**
     * Same ret_code handling as weekListener, but the records are parsed directly in this
     * callback, with no worker thread.
     */
    Response.Listener<String> monthListener = new Response.Listener<String>() {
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
                                // Month bars keep the day as a "yyyy-MM-dd" string instead of a
                                // weekday name.
                                String time = DateUtil.longToDate("yyyy-MM-dd", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")));
                                bean.setTime(time);

                                bean.setDis(ob.getString("mileage"));
                                bean.setHeat(ob.getString("calorie"));
                                bean.setStep(ob.getString("step_number"));
                                bean.setPercentage(Float.parseFloat(ob.getString("step_number")) / 20);
                                // Entries go straight into the list the month adapter holds. They
                                // appear once message 1 calls notifyDataSetChanged.
                                monthSteps.add(bean);

                                monthStep = monthStep + Integer.parseInt(ob.getString("step_number"));
                                monthDis = monthDis + Float.parseFloat(ob.getString("mileage"));
                                monthHeat = monthHeat + Float.parseFloat(ob.getString("calorie"));
                            }
                            // Sent only after every record is read. If a record fails with
                            // JSONException, the loop stops and no refresh message is sent.
                            mHandler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else if ("1".equals(retCode)) {
                        if (!isLogin()) {
                            Toast.makeText(PedometerActivity.this, getResources().getString(R.string.unlogin), 2000).show();
                        } else {
                            Toast.makeText(PedometerActivity.this, "服务器异常", 2000).show();

                        }
                    } else if ("100".equals(retCode)) {
                        mProcessBusy.processReturn100(retCode);
                    } else {
                        Toast.makeText(PedometerActivity.this, "请求失败", 2000).show();
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * 网络错误的回调接口
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Every error type ends in the same toast. The instanceof checks do nothing in any branch.
        @Override
        public void onErrorResponse(VolleyError e) {
            if (e instanceof NetworkError) {
            } else if (e instanceof ServerError) {
            } else if (e instanceof AuthFailureError) {
            } else if (e instanceof ParseError) {
            } else if (e instanceof NoConnectionError) {
            } else if (e instanceof TimeoutError) {
            }
            Toast.makeText(PedometerActivity.this, "错误", 2000).show();
        }
    };

    /**
     * Created as a field with no Looper argument, so it is tied to the looper of the thread that
     * builds the activity. Its UI updates run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 0 refreshes the week page and 1 the month page. Floats are joined as-is,
            // e.g. 3.5 distance shows as "3.5公里".
            switch (msg.what) {
                case 0:

                    weekAdapter.notifyDataSetChanged();
                    weekHeatTV.setText(weekHeat + "千卡");
                    weekDisTV.setText(weekDis + "公里");
                    weekStepTV.setText(weekStep + "");
                    break;

                case 1:

                    monthAdapter.notifyDataSetChanged();
                    monthHeatTV.setText(monthHeat + "千卡");
                    monthDisTV.setText(monthDis + "公里");
                    monthStepTV.setText(monthStep + "");
                    break;
            }
        }
    };


    // 将日期转换成星期数
    public static String DateToWeek(Date d) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). A Monday gives 2, so WEEK[1] is returned.
        int index = calendar.get(Calendar.DAY_OF_WEEK);

        if (index >= 1 && index <= 7) {
            return WEEK[index - 1];
        }

        // Only reached if the calendar reports a value outside 1 to 7.
        return null;
    }

}
