/*
 * Loads one month of blood sugar readings for the stored user and draws them as a line chart, with
 * one line for each of four measurement types. onCreateView binds the views and calls refreshDatas
 * for the current month. That posts a start/end time range, and the reply is parsed into padded x
 * labels, per-slot type labels and four slot-to-value maps. initChart then sizes the axes and
 * marker from those labels, and setData turns the maps into datasets. The four legend text views
 * flip show flags that setData reads on every rebuild, and the month row opens a year-month picker
 * that starts the whole load again.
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jimi.child.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖
 */

public class GlucoseFragment extends Fragment implements OnChartValueSelectedListener,View.OnClickListener {
    /**
     * Inflated once and kept, so a later onCreateView call reuses the same layout instead of
     * inflating a new one.
     */
    private View rootView;
    private Typeface mTfRegular;
    private TextView glucose_tv_date;
    private LineChart lineChart;
    /**
     * One label per x slot, of length record count + 2. Index 0 and the last index are empty
     * strings, and slot i holds the date of record i-1. The axis formatter and the marker view
     * both index into it.
     */
    private String[] xValues;
    private Calendar calendar;
    private DatePickerDialog dialog;
    //data_tv 睡前
    private TextView data_tv, after_tv, before_tv, limosis_tv, empty_tv;
    /**
     * These lists are created again on each successful load, but nothing here adds to them or
     * reads them.
     */
    private ArrayList<String> sleep_yValues,before_yValues,after_yValues,limosis_yValues;
    /**
     * Each map uses the x slot index (as a String) as its key and the raw sugar_value string as
     * its value. The maps are LinkedHashMaps, so iteration follows insertion order, which is
     * ascending slot order because the parse loop only moves forward. setData parses both key and
     * value back to floats.
     */
    private HashMap<Object, Object> sleep_keyValues,before_keyValues,after_keyValues,limosis_keyValues;
    /**
     * Holds a measurement-type label for each x slot and runs parallel to xValues: an empty string
     * for the padding slots and for untyped records. MyMarkView receives it together with xValues.
     */
    private ArrayList<String> sugar_array;
    /**
     * Per-category visibility flags. onClick flips them and setData reads them. They are not reset
     * when another month is loaded, so a hidden line stays hidden after the month changes.
     */
    private boolean isShowSleep = true, isShowAfter = true, isShowLimosis = true, isShowBefore = true;
    /**
     * The horizontal zoom factor, slot count / 3. For example, 12 slots give 4.0, so starting from
     * an unzoomed chart roughly three slots span the view width and the rest are reached by
     * dragging.
     */
    private float ratio;
    private RelativeLayout glucose_choose_month;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is only inflated when null. The view lookup, the listeners and a fresh request
        // still run on every call.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_glucose, container, false);
        initView();
        initListener();
        // Starts the first load for the current month. Until the reply arrives, the state set by
        // initView (chart hidden, loading text) stays on screen.
        refreshDatas(DateUtil.getCurrentYearMonth());
        return rootView;
    }

    private void initListener() {
        glucose_choose_month.setOnClickListener(this);
    }

    /**
     * Shared entry point for the first load and for a month chosen in the picker. currentYearMonth
     * must be in "yyyy-MM" form, because initDatas splits it on "-" into year and month.
     */
    public void refreshDatas(String currentYearMonth){
        glucose_tv_date.setText(currentYearMonth);
        initDatas(currentYearMonth);
    }

    /**
     * Called only after a non-empty reply has filled xValues and sugar_array, because the zoom
     * factor, the axis maximum, the formatter and the marker all read them. It runs again on each
     * successful load, so each new month's labels replace the previous ones.
     */
    private void initChart() {
        mTfRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        //设置在y轴左侧显示
        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisRight().setEnabled(false);// 右侧Y轴不显示
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setExtraBottomOffset(11);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setTouchEnabled(true);
        lineChart.zoom(-ratio, 1.0f, 0, 0);
        // Computed from the new slot count just before the zoom that uses it. See the ratio field
        // for a worked value.
        ratio = xValues.length / 3.0f;
        lineChart.zoom(ratio, 1.0f, 0, 0);
        lineChart.setDragEnabled(true);
        // Pinch and double-tap scaling are turned off, so the zoom applied above stays fixed and
        // the user can only drag along x.
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setPinchZoom(true);
        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.animateX(0);
        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new MyMarkView(getActivity(), R.layout.mark_view_chart,xValues,null,1,sugar_array);
        lineChart.setMarkerView(mv);
        // get the legend
        Legend l = lineChart.getLegend();
        // modify the legend ...
        l.setForm(Legend.LegendForm.NONE);
        l.setTypeface(mTfRegular);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // The chart's own legend is disabled. The four text views act as the legend instead, and
        // setData swaps their drawables.
        l.setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(mTfRegular);
        // Gives the x axis the date labels of the current load. A new formatter is created on each
        // load, so labels from an earlier month are not kept.
        MyXFormatter formatter = new MyXFormatter(xValues);
        xAxis.setValueFormatter(formatter);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(false);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // The axis runs from 0 to length - 1. Readings occupy slots 1 to length - 2, so the first
        // and last points stay one slot away from the edges. For 3 records the axis is 0 to 4 and
        // the points sit at 1, 2 and 3.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(xValues.length - 1);
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(false);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextSize(15f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setTypeface(mTfRegular);
        leftAxis.setDrawGridLines(true);
        // The left axis does not have to include zero. The two space settings that follow add
        // padding below and above the data range as a percentage of that range, so the lines sit
        // near the middle of the chart.
        leftAxis.setStartAtZero(false);
        leftAxis.setSpaceBottom(50f);
        leftAxis.setSpaceTop(50f);
        leftAxis.setDrawZeroLine(false);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setGranularityEnabled(false);
    }

    /**
     * Binds every view used by the other methods, so it must run before initListener and before
     * any reply arrives. Both click paths route to onClick.
     */
    private void initView() {
        glucose_choose_month = (RelativeLayout) rootView.findViewById(R.id.glucose_choose_month);
        glucose_tv_date = (TextView) rootView.findViewById(R.id.glucose_tv_date);
        lineChart = (LineChart) rootView.findViewById(R.id.glucose_chart);
        data_tv = (TextView) rootView.findViewById(R.id.data_tv);
        after_tv = (TextView) rootView.findViewById(R.id.after_tv);
        before_tv = (TextView) rootView.findViewById(R.id.before_tv);
        limosis_tv = (TextView) rootView.findViewById(R.id.limosis_tv);
        data_tv.setOnClickListener(this);
        after_tv.setOnClickListener(this);
        before_tv.setOnClickListener(this);
        limosis_tv.setOnClickListener(this);
        empty_tv = (TextView) rootView.findViewById(R.id.glucose_empty_tv);
        // The chart is hidden until a reply with at least one record arrives. onClick checks this
        // visibility before toggling, so legend taps do nothing while no data is shown.
        lineChart.setVisibility(View.GONE);
        empty_tv.setText("正在加载中...");
        empty_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a request for the whole month and renders the reply on the main thread through Volley
     * callbacks. The chart, the empty text, the padded label arrays and the four value maps are
     * rebuilt only when ret_code is 0 and the list is non-empty. Other outcomes only switch to the
     * empty text view.
     */
    public void initDatas(String yearMonth) {
        //设置查询时间
        String[] split = yearMonth.split("-");
        // The day count is the month's last day, so the range covers the full month. For a 30-day
        // month the end becomes yearMonth + "-30 23:59:00", while the start is always yearMonth +
        // "-01 00:00:00".
        int day = DateUtil.getDaysByYearMonth(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        String end_prefix = yearMonth + "-" + day;
        String start_suffix = "-01 00:00:00";
        String end_suffix = " 23:59:00";
        String start_time = yearMonth + start_suffix;
        String end_time = end_prefix + end_suffix;
        String url = "http://health-service.example:8074/yunTP//api/blood_test/bloodSugarHistory.do";
        HashMap<String, String> map = new HashMap<>();
        // Logs the stored parent id before the request parameters are assembled.
        Logger.e("onCreateView", PreferenceUtil.getParentID(getActivity()) + "1111");
        String user_id = PreferenceUtil.getId(getActivity());
        String parent_id = PreferenceUtil.getParentID(getContext());
        String pageNo = "";
        String pageSize = "";
        map.put("user_id", user_id);
        map.put("parent_id", parent_id);
        map.put("start_time", start_time);
        map.put("end_time", end_time);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        HttpClientUtil.addVolComm(getActivity(), map);
        HttpClientUtil.httpPostForNormal(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.e("onResponse", "" + s);
                if (getActivity() == null) {
                    // the screen was left before the reply: there is no chart to draw
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // If ret_code is absent, or ret_code is 0 but there is no "list", nothing on
                    // screen changes and the loading text stays visible.
                    if (jsonObject.has("ret_code")) {
                        int ret_code = (int) jsonObject.get("ret_code");
                        // 0 is the only code that leads to drawing. Any other code logs ret_msg
                        // and shows a no-network message.
                        if (ret_code == 0) {
                            if(jsonObject.has("list")) {
                                JSONArray list = jsonObject.getJSONArray("list");
                                if(list.length()>0) {
                                    lineChart.setVisibility(View.VISIBLE);
                                    empty_tv.setVisibility(View.GONE);
                                    // first and last x positions are empty padding slots
                                    xValues = new String[list.length() + 2];
                                    sleep_yValues = new ArrayList<String>();
                                    before_yValues = new ArrayList<String>();
                                    after_yValues = new ArrayList<String>();
                                    limosis_yValues = new ArrayList<String>();
                                    sleep_keyValues = new LinkedHashMap<Object, Object>();
                                    before_keyValues = new LinkedHashMap<Object, Object>();
                                    after_keyValues = new LinkedHashMap<Object, Object>();
                                    limosis_keyValues = new LinkedHashMap<Object, Object>();
                                    sugar_array = new ArrayList<String>();
                                    // Worked example with 3 records: xValues has length 5, slots 0
                                    // and 4 are padding, and records 0, 1 and 2 land at slots 1, 2
                                    // and 3.
                                    for (int i = 0; i < xValues.length; i++) {
                                        if(i==0||i==xValues.length-1){
                                            xValues[i]="";
                                            sugar_array.add(i,"");
                                        }else {
                                            // Record i-1 fills slot i because slot 0 is the
                                            // leading padding.
                                            JSONObject obj = list.getJSONObject(i-1);
                                            if(obj.has("date_time2")) {
                                                String date_time2 = obj.getString("date_time2");
                                                xValues[i] = date_time2;
                                                if(obj.has("sugar_type")){
                                                    String sugar_type = obj.getString("sugar_type");
                                                    // The type code selects the target map and label: 0
                                                    // is fasting (空腹), 1 is before a meal (餐前), 2 is
                                                    // after a meal (餐后), and any other number is bedtime
                                                    // (睡前). A non-numeric sugar_type throws
                                                    // NumberFormatException, which the JSONException
                                                    // handler below does not catch.
                                                    int sugarType = Integer.parseInt(sugar_type);
                                                    if(sugarType==0){
                                                        if(obj.has("sugar_value")) {
                                                            String sugar_value = obj.getString("sugar_value");
                                                            // The key is the slot index as text, so each slot
                                                            // can appear in at most one map and never twice in
                                                            // the same map.
                                                            limosis_keyValues.put(i+"", sugar_value);
                                                            sugar_array.add(i,"空腹");
                                                        }
                                                    }else if(sugarType==1){
                                                        if(obj.has("sugar_value")) {
                                                            String sugar_value = obj.getString("sugar_value");
                                                            before_keyValues.put(i+"", sugar_value);
                                                            sugar_array.add(i,"餐前");
                                                        }
                                                    }else if(sugarType==2){
                                                        if(obj.has("sugar_value")) {
                                                            String sugar_value = obj.getString("sugar_value");
                                                            after_keyValues.put(i+"", sugar_value);
                                                            sugar_array.add(i,"餐后");
                                                        }
                                                    }else{
                                                        if(obj.has("sugar_value")) {
                                                            String sugar_value = obj.getString("sugar_value");
                                                            sleep_keyValues.put(i+"", sugar_value);
                                                            sugar_array.add(i,"睡前");
                                                        }
                                                    }
                                                }
                                            }
                                            // After slot i, sugar_array must hold exactly i + 1
                                            // items, so it stays index-aligned with xValues. The
                                            // size equals i only when no branch above added a
                                            // label.
                                            if(sugar_array.size()==i){
                                                // a record without a type or value keeps its place with an empty label
                                                sugar_array.add(i,"");
                                            }
                                        }
                                    }
                                    // initChart must run before setData because setData only
                                    // builds datasets, while the axis bounds and formatter depend
                                    // on the new xValues.
                                    initChart();
                                    setData();
                                }else{
                                    //当前月份没有数据显示
                                    lineChart.setVisibility(View.GONE);
                                    empty_tv.setText("当前月份没有数据显示");
                                    empty_tv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            try {
                                Logger.e("onResponse", jsonObject.getString("ret_msg") + "");
                                lineChart.setVisibility(View.GONE);
                                empty_tv.setText("无网络,请检查您的网络");
                                empty_tv.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    lineChart.setVisibility(View.GONE);
                    empty_tv.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                lineChart.setVisibility(View.GONE);
                empty_tv.setText("网络连接失败");
                empty_tv.setVisibility(View.VISIBLE);
            }
        }, "oncreate");
    }

    /**
     * Rebuilds all chart data from the four maps and the show flags. It is called after each load
     * and after each legend tap. The chart is cleared first, so no dataset from the previous build
     * remains. A category with an empty map gets no dataset, and its legend drawable is left as it
     * was.
     */
    private void setData() {
        lineChart.clear();
        lineChart.invalidate();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        if (limosis_keyValues.size() != 0) {
            for (Map.Entry<Object, Object> entry : limosis_keyValues.entrySet()) {
                // Each map entry becomes one point: x is the slot index and y is the reading. For
                // example, key "3" with value "6.2" becomes Entry(3.0, 6.2).
                yVals1.add(new Entry(Float.parseFloat((String) entry.getKey()), Float.parseFloat((String)entry.getValue())));
            }
        }

        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        if (before_keyValues.size() != 0) {
            for (Map.Entry<Object, Object> entry : before_keyValues.entrySet()) {
                yVals2.add(new Entry(Float.parseFloat((String) entry.getKey()), Float.parseFloat((String)entry.getValue())));
            }
        }

        ArrayList<Entry> yVals3 = new ArrayList<Entry>();
        if (after_keyValues.size() != 0) {
            for (Map.Entry<Object, Object> entry : after_keyValues.entrySet()) {
                yVals3.add(new Entry(Float.parseFloat((String) entry.getKey()), Float.parseFloat((String)entry.getValue())));
            }
        }

        ArrayList<Entry> yVals4 = new ArrayList<Entry>();
        if (sleep_keyValues.size() != 0) {
            for (Map.Entry<Object, Object> entry : sleep_keyValues.entrySet()) {
                yVals4.add(new Entry(Float.parseFloat((String) entry.getKey()), Float.parseFloat((String)entry.getValue())));
            }
        }

        // The numbering follows the entry lists: set1 is fasting, set2 is before a meal, set3 is
        // after a meal, and set4 is bedtime.
        LineDataSet set1 = null, set2 = null, set3 = null, set4 = null;
        if (sleep_keyValues.size() != 0) {
            set4 = new LineDataSet(yVals4, "sleep_before");
            set4.setAxisDependency(YAxis.AxisDependency.LEFT);
            set4.setColor(getResources().getColor(R.color.line_high));
            set4.setCircleColor(getResources().getColor(R.color.edge_high));
            set4.setCircleColorHole(getResources().getColor(R.color.line_high));
            set4.setLineWidth(3f);
            set4.setCircleRadius(8f);
            set4.setDrawCircleHole(true);
            set4.setHighlightEnabled(true);
            set4.setCircleHoleRadius(5f);
            // A transparent highlight color means a tap draws no highlight lines. The selection
            // still drives the marker view.
            set4.setHighLightColor(Color.TRANSPARENT);
            // A hidden category keeps its dataset but sets it invisible, and its legend view gets
            // a gray icon. Because of this, tapping again can bring the line back without
            // reloading.
            if (isShowSleep) {
                data_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.high_legend), null, null, null);
                set4.setVisible(true);
            } else {
                data_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set4.setVisible(false);
            }
        }
        if (before_keyValues.size() != 0) {
            set2 = new LineDataSet(yVals2, "dinner_before");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(getResources().getColor(R.color.line_low));
            set2.setCircleColor(getResources().getColor(R.color.edge_low));
            set2.setLineWidth(3f);
            set2.setCircleRadius(8f);
            set2.setDrawCircleHole(true);
            set2.setCircleHoleRadius(5f);
            set2.setHighlightEnabled(true);
            set2.setCircleColorHole(getResources().getColor(R.color.line_low));
            set2.setHighLightColor(Color.TRANSPARENT);
            if (isShowBefore) {
                before_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.before_meal_legend), null, null, null);
                set2.setVisible(true);
            } else {
                before_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set2.setVisible(false);
            }
        }
        if (limosis_keyValues.size() != 0) {
            set1 = new LineDataSet(yVals1, "limosis");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(getResources().getColor(R.color.line_sugar));
            set1.setCircleColor(getResources().getColor(R.color.edge_sugar));
            set1.setLineWidth(3f);
            set1.setCircleRadius(8f);
            set1.setDrawCircleHole(true);
            set1.setCircleHoleRadius(5f);
            set1.setHighlightEnabled(true);
            set1.setCircleColorHole(getResources().getColor(R.color.line_sugar));
            set1.setHighLightColor(Color.TRANSPARENT);
            if (isShowLimosis) {
                limosis_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.limosis_legend), null, null, null);
                set1.setVisible(true);
            } else {
                limosis_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set1.setVisible(false);
            }
        }
        if (after_keyValues.size() != 0) {
            set3 = new LineDataSet(yVals3, "dinner_after");
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setColor(getResources().getColor(R.color.line_heart));
            set3.setCircleColor(getResources().getColor(R.color.edge_heart));
            set3.setLineWidth(3f);
            set3.setCircleRadius(8f);
            set3.setDrawCircleHole(true);
            set3.setCircleHoleRadius(5f);
            set3.setHighlightEnabled(true);
            set3.setCircleColorHole(getResources().getColor(R.color.line_heart));
            set3.setHighLightColor(Color.TRANSPARENT);
            if (isShowAfter) {
                after_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.after_meal_legend), null, null, null);
                set3.setVisible(true);
            } else {
                after_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set3.setVisible(false);
            }
        }
        // collect the datasets
        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        if (set1 != null)
            iLineDataSets.add(set1); // add the datasets
        if (set2 != null)
            iLineDataSets.add(set2); // add the datasets
        if (set3 != null)
            iLineDataSets.add(set3); // add the datasets
        if (set4 != null)
            iLineDataSets.add(set4); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(iLineDataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // set data
        lineChart.setData(data);
    }

    /**
     * Turns an x-axis value into the date label of that slot.
     */
    public class MyXFormatter implements IAxisValueFormatter {

        private String[] mValues;

        public MyXFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The value is truncated to an int and taken modulo the label count, so the index
            // stays inside the array. For example, with 5 labels, 2.7 maps to index 2 and 6 maps
            // to index 1.
            return mValues[(int) value % mValues.length];
        }
    }

    /**
     * Selection needs no handling here, because the marker set in initChart shows the details.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Each legend tap flips one show flag and rebuilds the datasets, but only while the chart is
     * shown, which means only after data has loaded. A tap on the month row opens the picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_tv:
                // isShown is true only when the chart and all its ancestors are visible, so taps
                // made while the loading or empty text is showing are ignored.
                if (lineChart.isShown()) {
                    if (isShowSleep) {
                        isShowSleep = false;
                        setData();
                    } else {
                        isShowSleep = true;
                        setData();
                    }
                }
                break;
            case R.id.after_tv:
                if (lineChart.isShown()) {
                    if (isShowAfter) {
                        isShowAfter = false;
                        setData();
                    } else {
                        isShowAfter = true;
                        setData();
                    }
                }
                break;
            case R.id.before_tv:
                if (lineChart.isShown()) {
                    if (isShowBefore) {
                        isShowBefore = false;
                        setData();
                    } else {
                        isShowBefore = true;
                        setData();
                    }
                }
                break;
            case R.id.limosis_tv:
                if (lineChart.isShown()) {
                    if (isShowLimosis) {
                        isShowLimosis = false;
                        setData();
                    } else {
                        isShowLimosis = true;
                        setData();
                    }
                }
                break;
            case R.id.glucose_choose_month:
                // Choosing a month formats it as "yyyy-MM" and passes it to refreshDatas, which
                // updates the header and sends a new request.
                TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = getTime(date);
                        refreshDatas(time);
                    }
                })
                        .setType(TimePickerView.Type.YEAR_MONTH)//只显示年月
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
                        .isCenterLabel(false)
                        .isDialog(true)//是否显示为对话框样式
                        .build();
                // The picker always opens at the current month, not at the month currently on
                // display.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
                break;
        }
    }

    /**
     * Produces the "yyyy-MM" string that refreshDatas shows in the header and that initDatas
     * splits into year and month.
     */
    public String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }
}
