/*
 * Shows one month of blood-pressure readings for the stored parent id as three lines on a chart:
 * high, low and heart rate. onCreateView builds or reuses the root view, binds the views and click
 * listeners, and calls refreshDatas for the current year-month. initDatas posts a request that
 * covers the whole month. Its reply fills the shared arrays xValues, high_yValues, low_yValues and
 * rate_yValues, each with one padding slot at each end, and then calls initChart and setData. The
 * month picker reloads a new month, and the three legend labels flip their isShow flags and
 * redraw. An empty list, a non-zero return code, a parse failure or a network error hides the
 * chart and puts a message in empty_tv.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks are dispatched by view id in onClick. The two chart-selection callbacks have empty
 * bodies, so selecting a point only shows the marker view.
 */
public class BloodPressFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener {
    private LineChart lineChart;
    private Calendar calendar;
    private DatePickerDialog dialog;
    /**
     * Horizontal zoom factor. initChart sets it to the slot count divided by 3, so about three
     * slots fit on screen and the rest is reached by dragging.
     */
    private float ratio;
    private Typeface mTfRegular;
    private RelativeLayout blood_choose_month;

    /**
     * These four arrays are parallel. Index i holds one reading's test time and its three values,
     * and index 0 and the last index are padding slots.
     */
    private String[] xValues;
    private String[] high_yValues;
    private String[] low_yValues;
    private String[] rate_yValues;
    private TextView blood_tv_date, empty_tv, high_tv, low_tv, rate_tv, grade_tv;

    private View rootView;
    /**
     * These flags are fields, so a hidden line stays hidden after another month is loaded. setData
     * reads them when it builds each data set.
     */
    private boolean isShowHigh = true;
    private boolean isShowLow = true;
    private boolean isShowRate = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //复用已创建的view
        if (rootView == null) {
            // The view is inflated only once. When the fragment's view is recreated, the same
            // hierarchy is returned, but it is still re-bound and reloaded below.
            rootView = inflater.inflate(R.layout.fragment_bloodpress, container, false);
        }
        // initView resets the chart to hidden and shows the loading text. The request therefore
        // always starts from that state, even for a reused view.
        initView();
        initListener();
        // This always loads the current month, so a month picked earlier is not restored when the
        // view is recreated.
        refreshDatas(DateUtil.getCurrentYearMonth());
        return rootView;
    }

    /**
     * Expects "yyyy-MM", the format that getTime produces and initDatas splits. The label is
     * updated before the request, so it shows the new month while loading.
     */
    public void refreshDatas(String yearMonth) {
        blood_tv_date.setText(yearMonth);
        initDatas(yearMonth);
    }

    private void initListener() {
        blood_choose_month.setOnClickListener(this);
        grade_tv.setOnClickListener(this);
        rate_tv.setOnClickListener(this);
        low_tv.setOnClickListener(this);
        high_tv.setOnClickListener(this);
    }

    public void initDatas(String yearMonth) {
        // yearMonth must contain a year and a month separated by '-'. Otherwise the index access
        // or parseInt throws before any request is sent.
        String[] split = yearMonth.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int days = DateUtil.getDaysByYearMonth(year, month);
        // The last day of the month is at least 28, so it never needs zero padding. If DateUtil
        // returns 30, the range ends at yearMonth-30 23:59:00.
        String over_date = yearMonth + "-" + days;
        String suffix_begin = "-01 00:00:00";
        String suffix_end = " 23:59:00";
        // The range starts at the first of the month at midnight and ends at the last day at
        // 23:59:00. Readings stamped in the final minute of the month fall outside it.
        String before_date = yearMonth + suffix_begin;
        String after_date = over_date + suffix_end;
        Map<String, String> params = new HashMap<>();
        Logger.e("onCreateView", PreferenceUtil.getParentID(getActivity()) + "1111");
        params.put("parent_id", PreferenceUtil.getParentID(getContext()));
        params.put("type", "1");
        params.put("start_time", before_date);
        params.put("end_time", after_date);//结束时间
        params.put("pageNo", "");
        params.put("pageSize", "");
        HttpClientUtil.addVolComm(getActivity(), params);
        HttpClientUtil.httpPostForNormal("http://health.example:8074/yunTP//api/blood_test/bloodHistory.do",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("onResponse", "" + response);
                        if (getActivity() == null) {
                            // the screen was left before the reply: there is no chart to draw
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("ret_code")) {
                                // ret_code must arrive as a JSON integer so that get returns an
                                // Integer for this cast. If the key is absent, no branch runs and
                                // the loading text stays on screen.
                                int ret_code = (int) jsonObject.get("ret_code");
                                if (ret_code == 0) {//0 正确
                                    if (jsonObject.has("list")) {
                                        JSONArray list = jsonObject.getJSONArray("list");
                                        if (list.length() > 0) {
                                            lineChart.setVisibility(View.VISIBLE);
                                            empty_tv.setVisibility(View.GONE);
                                            // Each array gets two extra slots for padding. For
                                            // example, 3 readings give arrays of length 5: slots
                                            // 1..3 hold readings 0..2, and slots 0 and 4 are
                                            // padding.
                                            xValues = new String[list.length() + 2];
                                            high_yValues = new String[list.length() + 2];
                                            low_yValues = new String[list.length() + 2];
                                            rate_yValues = new String[list.length() + 2];
                                            for (int i = 0; i < list.length() + 2; i++) {
                                                // A padding slot gets an empty label and "0" values.
                                                // setData later removes those points from each line.
                                                if (i == 0 || i == xValues.length - 1) {
                                                    xValues[i] = "";
                                                    high_yValues[i] = "0";
                                                    low_yValues[i] = "0";
                                                    rate_yValues[i] = "0";
                                                } else {
                                                    JSONObject jsonObject1 = list.getJSONObject(i - 1);
                                                    // If an item has no test_time, all four slots at
                                                    // that index stay null. parseValue then plots the
                                                    // values as 0, and the formatter returns null for
                                                    // that label.
                                                    if (jsonObject1.has("test_time")) {
                                                        String test_time = jsonObject1.getString("test_time");
                                                        xValues[i] = test_time;
                                                        if (jsonObject1.has("high_value")) {
                                                            String high_value = jsonObject1.getString("high_value");
                                                            high_yValues[i] = high_value;
                                                        }
                                                        if (jsonObject1.has("low_value")) {
                                                            String low_value = jsonObject1.getString("low_value");
                                                            low_yValues[i] = low_value;
                                                        }
                                                        if (jsonObject1.has("heart_value")) {
                                                            String heart_value = jsonObject1.getString("heart_value");
                                                            rate_yValues[i] = heart_value;
                                                        }
                                                    }
                                                }
                                            }
                                            // initChart must run first. It sizes the axis, zoom,
                                            // formatter and marker from the new xValues, and
                                            // setData then fills the lines from the same arrays.
                                            initChart();
                                            setData();
                                        } else {
                                            // A month with no readings hides the chart and shows
                                            // the empty-month message in its place.
                                            lineChart.setVisibility(View.GONE);
                                            empty_tv.setText("\u5f53\u524d\u6708\u4efd\u6ca1\u6709\u6570\u636e\u663e\u793a");
                                            empty_tv.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        lineChart.setVisibility(View.GONE);
                                        empty_tv.setText("\u5f53\u524d\u6708\u4efd\u6ca1\u6709\u6570\u636e\u663e\u793a");
                                        empty_tv.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    try {
                                        // If ret_msg is missing, getString throws here and the
                                        // inner catch only prints the trace. The chart and message
                                        // then stay as they were.
                                        Logger.e("onResponse", jsonObject.getString("ret_msg"));
                                        lineChart.setVisibility(View.GONE);
                                        empty_tv.setText("\u65e0\u7f51\u7edc,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
                                        empty_tv.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Any JSON parse failure in the reply, including a bad list item,
                            // hides the chart and shows the connection-failure message.
                            lineChart.setVisibility(View.GONE);
                            empty_tv.setText("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                            empty_tv.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley failure, such as a timeout or an HTTP error, gets the same
                        // hidden chart and connection-failure message.
                        lineChart.setVisibility(View.GONE);
                        empty_tv.setText("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                        empty_tv.setVisibility(View.VISIBLE);
                    }
                }, "oncreate");
    }

    /**
     * Runs on every successful load, so it reconfigures the chart for the current xValues length
     * each time. The typeface is reloaded from assets on each call.
     */
    private void initChart() {
        mTfRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setExtraBottomOffset(11f);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.zoom(-ratio, 1.0f, 0, 0);
        // For example, 10 readings give 12 slots and a ratio of 12 / 3 = 4, so the visible window
        // is a quarter of the x range.
        ratio = (float) xValues.length / (float) 3;
        lineChart.zoom(ratio, 1.0f, 0, 0);

        lineChart.setDragEnabled(true);//移动，仅仅在视图放大以后才能够拖动
        lineChart.setScaleEnabled(false);//拉伸
        lineChart.setDrawGridBackground(false);//网格背景
        lineChart.setPinchZoom(true);
        lineChart.setBackgroundColor(Color.WHITE);
        //设置动画效果,可以设置X轴和Y轴的动画效果
        lineChart.animateX(0);
        //设置折线图图例
        lineChart.getLegend().setEnabled(false);

        //设置marker显示
        MarkerView mv = new MyMarkView(getActivity(), R.layout.mark_view_chart, xValues, high_yValues, low_yValues, rate_yValues, 2);
        // The marker is built anew on each load from the arrays created for that reply, so its
        // tooltips match the points now drawn.
        lineChart.setMarkerView(mv);
        // X轴设定
        XAxis xAxis = lineChart.getXAxis();
        // The formatter maps each x index to that slot's test_time string, so the padding slots at
        // the edges get blank labels.
        IAxisValueFormatter iAxisValueFormatter = new MyXFormatter(xValues);
        /** 设置标签的字体 */
        xAxis.setTypeface(mTfRegular);
        xAxis.setValueFormatter(iAxisValueFormatter);
        /** 标签大小 */
        xAxis.setTextSize(10f);
        /** 是否显示轴 */
        xAxis.setDrawAxisLine(false);
        xAxis.setAvoidFirstLastClipping(false);
        /** 设置x轴标签的位置 */
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        /** 是否显示网格 */
        xAxis.setDrawGridLines(true);
        // The axis spans index 0 to length - 1, the padding slots included. With 5 slots it runs
        // from 0 to 4, and the readings sit at 1..3 with empty space on each side.
        xAxis.setAxisMaximum(xValues.length - 1);
        xAxis.setAxisMinimum(0f);
        // Granularity keeps labels at whole-number positions, and each of those positions is an
        // array index that the formatter can look up.
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(false);
        xAxis.setSpaceMax(100);
        xAxis.setSpaceMin(100);
        // Y轴的设置
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setTextSize(15);
        leftAxis.setDrawAxisLine(false);
        // Extra space above and below the data, as a percentage of its range, so the large circles
        // near the highest and lowest values are not cut off.
        leftAxis.setSpaceBottom(50);
        leftAxis.setSpaceTop(50);//图表顶部留白
        leftAxis.setTypeface(mTfRegular);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(true);
        lineChart.getAxisRight().setEnabled(false);
    }

    private void initView() {
        blood_choose_month = (RelativeLayout) rootView.findViewById(R.id.blood_choose_month);
        blood_tv_date = (TextView) rootView.findViewById(R.id.blood_tv_date);
        lineChart = (LineChart) rootView.findViewById(R.id.blood_chart);
        grade_tv = (TextView) rootView.findViewById(R.id.grade_tv);
        rate_tv = (TextView) rootView.findViewById(R.id.rate_tv);
        low_tv = (TextView) rootView.findViewById(R.id.low_tv);
        high_tv = (TextView) rootView.findViewById(R.id.high_tv);
        empty_tv = (TextView) rootView.findViewById(R.id.blood_empty_tv);

        lineChart.setVisibility(View.GONE);
        empty_tv.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
        empty_tv.setVisibility(View.VISIBLE);
    }

    private void setData() {
        // clear() drops the previous LineData, so the three sets below are rebuilt with the
        // current isShow flags and legend icons.
        lineChart.clear();
        ArrayList<Entry> values1 = new ArrayList<Entry>();//高压
        // The entry's x is the array index and its y is the parsed value, and the raw string is
        // kept as the entry's data. Null or non-numeric strings become 0.
        for (int i = 0; i < high_yValues.length; i++) {
            float val = parseValue(high_yValues[i]);
            values1.add(new Entry(i, val, high_yValues[i]));
        }
        ArrayList<Entry> values2 = new ArrayList<Entry>();//低压
        for (int i = 0; i < low_yValues.length; i++) {
            float val = parseValue(low_yValues[i]);
            values2.add(new Entry(i, val, low_yValues[i]));
        }
        ArrayList<Entry> values3 = new ArrayList<Entry>();//心率
        for (int i = 0; i < rate_yValues.length; i++) {
            float val = parseValue(rate_yValues[i]);
            values3.add(new Entry(i, val, rate_yValues[i]));
        }

        //判断图表中原来是否有数据
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            //取出已有的三组数据
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) lineChart.getData().getDataSetByIndex(2);
            set1.setValues(values1);
            set2.setValues(values2);
            set3.setValues(values3);
            //刷新数据
            lineChart.invalidate();
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet set1;
            LineDataSet set2;
            LineDataSet set3;
            //创建第一组数据

            set1 = new LineDataSet(values1, "high");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setLineWidth(3f);//折线宽度
            set1.setCircleRadius(8f);//圆点外圈半径
            set1.setDrawCircleHole(true);//是否绘制圆点内圈
            set1.setFillAlpha(65);

            set1.setHighlightEnabled(true);

            set1.setCircleHoleRadius(5f);//圆点内圈半径
            set1.setHighLightColor(Color.TRANSPARENT); //设置点击交点后显示交高亮线的颜色
            set1.setColor(getResources().getColor(R.color.line_high));
            set1.setCircleColor(getResources().getColor(R.color.edge_high));
            set1.setCircleColorHole(getResources().getColor(R.color.line_high));
            // Dropping the first and last entries removes the padding points. With 5 slots, the
            // line keeps x = 1..3 while the axis still spans 0..4.
            set1.removeFirst();
            set1.removeLast();
            // The line's visibility and the icon on high_tv both follow isShowHigh. When the line
            // is hidden, the label shows the gray legend drawable.
            if (isShowHigh) {
                high_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.high_legend), null, null, null);
                set1.setVisible(true);
            } else {
                high_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set1.setVisible(false);
            }
            //创建第二组数据
            set2 = new LineDataSet(values2, "low");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setLineWidth(3f);
            set2.setCircleRadius(8f);//圆点外圈半径
            set2.setDrawCircleHole(true);
            set2.setHighlightEnabled(true);
            set2.setFillAlpha(65);
            set2.setCircleHoleRadius(5f);//圆点内圈半径
            set2.setHighLightColor(Color.TRANSPARENT);
            set2.setColor(getResources().getColor(R.color.line_low));
            set2.setCircleColor(getResources().getColor(R.color.edge_low));
            set2.setCircleColorHole(getResources().getColor(R.color.line_low));
            set2.removeFirst();
            set2.removeLast();
            // Same rule as the high line, driven by isShowLow and low_tv.
            if (isShowLow) {
                low_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.low_legend), null, null, null);
                set2.setVisible(true);
            } else {
                low_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set2.setVisible(false);
            }

            //创建第三组数据
            set3 = new LineDataSet(values3, "heart");
            set3.setAxisDependency(YAxis.AxisDependency.LEFT);
            set3.setLineWidth(3f);
            set3.setCircleRadius(8f);//圆点外圈半径
            set3.setDrawCircleHole(true);
            set3.setFillAlpha(65);
            set3.setHighlightEnabled(true);
            set3.setCircleHoleRadius(5f);//圆点内圈半径
            set3.setHighLightColor(Color.TRANSPARENT);
            set3.setColor(getResources().getColor(R.color.line_heart));
            set3.setCircleColor(getResources().getColor(R.color.edge_heart));
            set3.setCircleColorHole(getResources().getColor(R.color.line_heart));
            set3.removeFirst();
            set3.removeLast();
            // Same rule as the high line, driven by isShowRate and rate_tv.
            if (isShowRate) {
                rate_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rate_legend), null, null, null);
                set3.setVisible(true);
            } else {
                rate_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray_legend), null, null, null);
                set3.setVisible(false);
            }

            //创建LineData对象 属于LineChart折线图的数据集合
            LineData data = new LineData(set1, set2, set3); //添加到LineData对象
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            //设置数据
            lineChart.setData(data);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker works in year-month mode and opens on today's date, not on the month
            // being displayed.
            case R.id.blood_choose_month:
                //时间选择器
                TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调

                        // getTime yields "yyyy-MM", which refreshDatas shows and initDatas splits,
                        // so picking a month reloads its readings.
                        String time = getTime(date);
                        //刷新所选月份的数据
                        refreshDatas(time);
                    }
                })
                        .setType(TimePickerView.Type.YEAR_MONTH)//年月
                        .setCancelText("\u53d6\u6d88")//取消按钮文字
                        .setSubmitText("\u786e\u5b9a")//确认按钮文字
                        .setContentSize(20)
                        .setTitleSize(20)
                        .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                        .isCyclic(true)//是否循环滚动
                        .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                        .setTitleColor(Color.BLACK)
                        .setSubmitColor(Color.BLUE)
                        .setCancelColor(Color.BLUE)
                        .isCenterLabel(false)
                        .isDialog(true)
                        .build();
                Calendar calendar = Calendar.getInstance();

                pvTime.setDate(calendar);
                pvTime.show();
                break;
            case R.id.high_tv:
                //高压是否显示
                if (lineChart.isShown()) {
                    // The flag is flipped and setData rebuilds the lines from the stored arrays
                    // without a new request. The legend icon changes at the same time.
                    if (isShowHigh) {
                        isShowHigh = false;
                        setData();
                    } else {
                        isShowHigh = true;
                        setData();
                    }
                }
                break;
            case R.id.low_tv:
                //低压是否显示
                if (lineChart.isShown()) {
                    if (isShowLow) {
                        isShowLow = false;
                        setData();
                    } else {
                        isShowLow = true;
                        setData();
                    }
                }
                break;
            case R.id.rate_tv:
                //心率是否显示
                if (lineChart.isShown()) {
                    if (isShowRate) {
                        isShowRate = false;
                        setData();
                    } else {
                        isShowRate = true;
                        setData();
                    }
                }
                break;
        }
    }

    /**
     * Inner class used as the x-axis formatter. It holds the label array it was built with.
     */
    public class MyXFormatter implements IAxisValueFormatter {
        private String[] mValues;

        public MyXFormatter(String[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // "value" represents the position of the label on the axis (x or y)
            return mValues[(int) value % mValues.length];
        }
    }

    public String getTime(Date date) {
        // The formatter uses the default locale and time zone to turn the picked date into the
        // "yyyy-MM" form that initDatas expects.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    /**
     * Turns a missing or malformed value into 0 instead of throwing. For example, "120" gives
     * 120f, and both null and "abc" give 0f, so those points sit on the baseline.
     */
    private float parseValue(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
