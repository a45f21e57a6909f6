/*
 * Fetches one month of temperature history from the server and plots it as a scrollable line
 * chart, with a month picker for loading another month. onCreateView wires the views and starts
 * loading the current month. initDatas builds the request, and its response callback fills the
 * shared xValues and yValues arrays, then calls initChart and setData, which both read those
 * arrays. The arrays are padded with one empty slot at each end, so chart index i holds record
 * i-1. While loading, when a month has no data, or when the request fails, the chart is hidden and
 * empty_tv shows a message instead.
 */
package com.cymevex.app.ui.fragment;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.cymevex.app.customview.MyMarkView;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.PreferenceUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jimi.child.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener {
    private View rootView;
    private RelativeLayout thermo_choose_month;
    private LineChart lineChart;
    private DatePickerDialog dialog;
    private TextView thermo_tv;
    private TextView thermo_tv_date;
    private Calendar calendar;
    /**
     * Record dates, one per chart x index, with empty strings at index 0 and at the last index;
     * the axis formatter and the marker view read it.
     */
    private String[] xValues;
    /**
     * Temperatures kept as strings and aligned with xValues; the two padding slots hold "0".
     */
    private String[] yValues;
    private boolean isFirst = true;
    /**
     * Horizontal zoom factor that initChart applied last, kept so the next month's chart can undo
     * it before zooming again; it starts at 1.
     */
    private float ratio = 1;
    private TextView empty_tv;
    private Typeface mTfRegular;

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a recreated fragment view reuses the same
        // layout, and the lookups below run again against it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_thermostat, container, false);
        }

        initView();
        initListener();
        refreshDatas();
        return rootView;
    }

    /**
     * Shows the current year-month in the header and loads its data; initDatas splits the value on
     * "-", so it must come back as year and month.
     */
    public void refreshDatas() {
        thermo_tv_date.setText(DateUtil.getCurrentYearMonth());
        initDatas(DateUtil.getCurrentYearMonth());
    }

    /**
     * Expects month as "yyyy-MM", the same form getTime produces; both parts are parsed as
     * integers, so any other form throws before a request is sent.
     */
    public void initDatas(String month) {
        String[] split = month.split("-");
        int year = Integer.parseInt(split[0]);
        int mon = Integer.parseInt(split[1]);

        // days is the month's length and serves as the last day of the range; for a 30-day month
        // the range runs from month + "-01 00:00:00" to month + "-30 23:59:00".
        int days = DateUtil.getDaysByYearMonth(year, mon);
        String todaytime = month;
        String end_last = "-" + days;//本月的最后一天
        String end_month;
        String start_month;
        String one = "-01 00:00:00";
        String two = " 23:59:00";

        start_month = todaytime + one;
        end_month = todaytime + end_last + two;

        HashMap<String, String> map = new HashMap<>();
        Logger.e("onCreateView", PreferenceUtil.getParentID(getActivity()) + "1111");

        String user_id = PreferenceUtil.getId(getActivity());
        String parent_id = PreferenceUtil.getParentID(getContext());
        String type = "1";
        String pageNo = "";
        String pageSize = "";
        map.put("user_id", user_id);
        map.put("parent_id", parent_id);
        map.put("type", type);
        map.put("start_time", start_month);
        map.put("end_time", end_month);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);

        // The map goes through HttpClientUtil.addVolComm before the post, so whatever that call
        // adds travels with this request.
        HttpClientUtil.addVolComm(getActivity(), map);

        HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP//api/temperature/history.do", map, new Response.Listener<String>() {
            @Override
            public void onResponse( String response) {
                Logger.e("onResponse", "" + response);
                if (getActivity() == null) {
                    // the screen was left before the reply: there is no chart to draw
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // A reply without ret_code is ignored and leaves the loading text or the
                    // previous chart on screen.
                    if(!jsonObject.has("ret_code"))
                    	return;
                    	int retCode=(Integer)jsonObject.get("ret_code");
                    	// Only ret_code 0 counts as success; any other code hides the chart and
                    	// shows a network message.
                    	if(retCode==0){
                    		// A successful reply with no list key changes nothing on screen.
                    		if (jsonObject.has("list")) {
                                JSONArray list = jsonObject.getJSONArray("list");
                                if (list.length() > 0) {
                                    lineChart.setVisibility(View.VISIBLE);
                                    empty_tv.setVisibility(View.GONE);
                                    // Two extra slots pad the series: for n records the arrays
                                    // have n+2 entries, record k goes to index k+1, and indexes 0
                                    // and n+1 are padding; for example, 3 records fill indexes 1
                                    // to 3 of a 5-slot array.
                                    xValues = new String[list.length() + 2];
                                    yValues = new String[list.length() + 2];

                                    for (int j = 0; j < list.length() + 2; j++) {
                                        if (j == 0 || j == yValues.length - 1) {
                                            yValues[j] = "0";
                                        } else {

                                            JSONObject o = list.getJSONObject(j - 1);
                                            // A record without test_value leaves its slot null,
                                            // and setData skips it.
                                            if (o.has("test_value")) {
                                                String test_value = o.getString("test_value");
                                                yValues[j] = test_value;
                                            }
                                        }
                                    }

                                    // Fills the x labels the same way; a record without date_time
                                    // leaves its label null.
                                    for (int i = 0; i < list.length() + 2; i++) {
                                        if (i == 0 || i == xValues.length - 1) {
                                            xValues[i] = "";
                                        } else {
                                            JSONObject o = list.getJSONObject(i - 1);
                                            if (o.has("date_time")) {
                                                String date_time = o.getString("date_time");
                                                xValues[i] = date_time;
                                            }
                                        }
                                    }
                                    // initChart must run before setData because it reads the new
                                    // arrays to size the x axis and to build the marker and the
                                    // formatter.
                                    initChart();
                                    setData();
                                } else { // 暂无数据
                                    lineChart.setVisibility(View.GONE);
                                    empty_tv.setText("当前月份没有数据显示");
                                    empty_tv.setVisibility(View.VISIBLE);
                                }
                            }
                    	}else{
                    		try {
                    			Logger.e("onResponse", jsonObject.getString("ret_msg"));
                    			lineChart.setVisibility(View.GONE);
                                empty_tv.setText("无网络,请检查您的网络");
                                empty_tv.setVisibility(View.VISIBLE);
                    		} catch (JSONException e) {
    							e.printStackTrace();
    						}
                    	}
                } catch (JSONException e) {
                    // Malformed JSON hides the chart and shows empty_tv with whatever text it last
                    // had.
                    lineChart.setVisibility(View.GONE);
                    empty_tv.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure replaces the chart with a connection-failure message.
                lineChart.setVisibility(View.GONE);
                empty_tv.setText("网络连接失败");
                empty_tv.setVisibility(View.VISIBLE);
            }
        }, "oncreate");

    }

    private void initListener() {
        thermo_choose_month.setOnClickListener(this);
    }

    /**
     * Configures the chart for the arrays just filled: dragging without scaling, left axis only,
     * no legend, a marker built from both arrays, and an x axis from 0 to xValues.length - 1 with
     * one label per index. It runs on every successful load, so all these settings are reapplied
     * each time.
     */
    private void initChart() {
        mTfRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setEnabled(true);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setExtraBottomOffset(11);
        // no description text
        lineChart.getDescription().setEnabled(false);
        lineChart.setFadingEdgeLength(10);
        lineChart.setDrawBorders(false);
        lineChart.setTranslationX(0.0f);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setPinchZoom(false);

        lineChart.setBackgroundColor(Color.WHITE);

        lineChart.animateX(0);

        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        // MyMarkView receives the same two arrays as the chart, so its popup can look up the date
        // and value for a selected index.
        MarkerView mv = new MyMarkView(getActivity(), R.layout.mark_view_chart, xValues, yValues, 0);
        lineChart.setMarkerView(mv);

        XAxis xAxis = lineChart.getXAxis();
        MyXFormatter myXFormatter = new MyXFormatter(xValues);
        xAxis.setTypeface(mTfRegular);
        xAxis.setValueFormatter(myXFormatter);
        xAxis.setTextSize(10);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(false);
        // Granularity 1 keeps labels on whole indexes, so MyXFormatter maps each label to one
        // record's date.
        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(xValues.length - 1);

        leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextSize(15);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setTypeface(mTfRegular);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        // Fifty percent of space below and above the data keeps the points away from the chart's
        // edges.
        leftAxis.setSpaceBottom(50);
        leftAxis.setSpaceTop(50);

        rightAxis = lineChart.getAxisRight();
        rightAxis.setGranularityEnabled(false);
        // undo the previous zoom, then show about four points per screen
        lineChart.zoom(-ratio, 1, 0, 0);
        // With 10 records the arrays have 12 slots, so ratio is 3 and about four of the twelve
        // slots fit across the screen.
        ratio = (float) xValues.length / 4;
        lineChart.zoom(ratio, 1, 0, 0);
    }

    /**
     * Looks up the views and puts the screen into its loading state, with the chart hidden and
     * empty_tv showing a loading message.
     */
    private void initView() {
        thermo_choose_month = rootView.findViewById(R.id.thermo_choose_month);
        thermo_tv_date = rootView.findViewById(R.id.thermo_tv_date);
        lineChart = rootView.findViewById(R.id.thermostat_chart);
        thermo_tv = rootView.findViewById(R.id.thermo_tv);
        empty_tv = rootView.findViewById(R.id.thermo_empty_tv);

        lineChart.setVisibility(View.GONE);
        empty_tv.setText("正在加载中...");
        empty_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the line from yValues. Padding indexes get placeholder entries that are removed after
     * the data set is made, so only real records are drawn; a middle slot with a null value is
     * skipped. Each entry keeps its index as x and its original string as data.
     */
    private void setData() {
        lineChart.clear();
        lineChart.invalidate();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < xValues.length; i++) {
            if (i == 0 || i == xValues.length - 1) {
                yVals.add(new Entry());
            } else if (yValues[i] != null) { // a record without a value draws no point
                float mult = Float.parseFloat(yValues[i]);
                yVals.add(new Entry(i, mult, yValues[i]));
            }
        }
        LineDataSet set1 = new LineDataSet(yVals, "thermostat");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(getResources().getColor(R.color.line_thermostat));
        set1.setCircleColor(getResources().getColor(R.color.edge_thermostat));
        set1.setLineWidth(3f);
        set1.setCircleRadius(8f);
        set1.setFillAlpha(65);
        set1.setFillColor(getResources().getColor(R.color.line_thermostat));
        set1.setHighlightEnabled(true);

        // The highlight line is transparent, so selecting a point shows the marker without a
        // crosshair.
        set1.setHighLightColor(Color.TRANSPARENT);
        set1.setCircleHoleRadius(5f);
        set1.setDrawCircleHole(true);
        set1.setCircleColorHole(getResources().getColor(R.color.line_thermostat));
        // Drops the two padding entries; the x axis still spans their indexes, which leaves a
        // blank slot at each end of the line.
        set1.removeFirst();
        set1.removeLast();
        LineData data = new LineData(set1);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        lineChart.setData(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thermo_choose_month:
                // The picker is limited to year and month; on confirm the date is formatted as
                // "yyyy-MM", shown in the header, and used to reload the chart.
                TimePickerView pvTime1 = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String month = getTime(date);
                        thermo_tv_date.setText(month + "");
                        initDatas(month);
                    }
                }).setType(TimePickerView.Type.YEAR_MONTH)
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setContentSize(20)//滚轮文字大小
                        .setTitleSize(20)//标题文字大小
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .isCyclic(true)//是否循环滚动
                        .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                        .setTitleColor(Color.BLACK)//标题文字颜色
                        .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                        .setCancelColor(Color.BLUE)//取消按钮文字颜色
                        .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                        .isDialog(true)
                        .build();

                // The picker opens on the current date, not on the month being shown.
                pvTime1.setDate(Calendar.getInstance());
                pvTime1.show();
                break;
        }
    }

    /**
     * Formats with the default locale and time zone; a date in March gives the year followed by
     * "-03".
     */
    public String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        float x = e.getX();
        float y = e.getY();
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Axis label source that maps an x value to the date string at that index.
     */
    public class MyXFormatter implements IAxisValueFormatter {
        private String[] mValues;

        public MyXFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float v, AxisBase axisBase) {
            // The value is truncated to an int and wrapped by the array length, so with 12 labels
            // an x of 12 shows index 0; padding indexes show an empty string.
            String val = mValues[(int) v % mValues.length];
            return val;
        }
    }
}
