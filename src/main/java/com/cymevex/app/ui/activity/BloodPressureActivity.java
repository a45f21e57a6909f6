/*
 * Shows blood pressure and heart rate history as a paged list, with the newest reading of the
 * first page summarised at the top. On open it broadcasts REFRESH_RED to clear the blood pressure
 * badge and requests page 1. Pulling down clears the list and reloads page 1, and pulling up asks
 * for the next page. bindRequest parses each page into BloodPressureBean objects and passes them
 * as Intent extras to the callback field, which appends them to mBloodListBean, records the paging
 * state and refreshes the adapter.
 */
package com.cymevex.app.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.BlooPreCustomAdapter;
import com.cymevex.app.bean.BloodPressureBean;
import com.cymevex.app.customview.PinnedHeaderListView;
import com.cymevex.app.customview.internal.PullToRefreshLayout;
import com.cymevex.app.customview.internal.PullableScrollView;
import com.cymevex.app.net.HttpClientUtil;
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
 * 血压曲线
 *
 */
public class BloodPressureActivity extends BaseActivity {
  private PinnedHeaderListView listView;
  /**
   * Holds every page received since the last pull-down refresh, in arrival order; it is passed to
   * the adapter on each update.
   */
  private List<BloodPressureBean> mBloodListBean = new ArrayList<BloodPressureBean>();
  private BlooPreCustomAdapter customAdapter;
  /**
   * Last page number confirmed by the server; starts at 1 for the request made in onCreate.
   */
  private int pageIndex = 1;
  /**
   * The server's page count, kept as a string. It stays empty until the first successful response,
   * so the last-page check in onLoadMore cannot match before then.
   */
  private String totalPage = "";
  private PullableScrollView scrollview;
  /**
   * Pixels scrolled per list position when an item is selected; position 3 scrolls to y = 60.
   */
  private int height = 20;
  private TextView title_result;
  private ColorStateList titleResultColors;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pressure_graph);
    //清除红点
    Intent intent = new Intent();
    intent.putExtra("redFunction", "blood_pressure");
    intent.setAction("REFRESH_RED");
    sendBroadcast(intent);
    findView();
    setTitleText(R.string.blood_title_name);
    bindRequest(null,callback,"" + pageIndex);
    setListene();
  }
  private void findView() {
    scrollview = (PullableScrollView) findViewById(R.id.bloodpressure_scrollview);
    listView = (PinnedHeaderListView) findViewById(R.id.bloopre_listview);
    title_result=(TextView) findViewById(R.id.blopre_title_result);
    // Keeps the layout's original colors so that a normal reading can restore them after a red or
    // green one.
    titleResultColors = title_result.getTextColors();
  }
  private void upListData(List<BloodPressureBean> mList) {
    if (customAdapter == null) {
      customAdapter = new BlooPreCustomAdapter(mContext, mList);
      listView.setAdapter(customAdapter);
      listView.setOnScrollListener(customAdapter);
    } else {
      customAdapter.upDataList(mList);
    }
    // Only a first-page load jumps to the top. Posting defers the scroll until the current work on
    // the main thread has finished.
    if(pageIndex==1){
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          scrollview.fullScroll(View.FOCUS_UP);
        }
      });
    }
  }
  private void setFrontView(BloodPressureBean bean) {
    int high=Integer.valueOf(bean.getmContentHigh());
    int low=Integer.valueOf(bean.getmContentlow());
    // Turns the 年 and 月 markers into dashes and drops 日, giving a dash-separated date.
    String time = bean.getmTitleTime().replace("年", "-").replace("月", "-").replace("日", "");
    TextView blopre_title_time=(TextView) findViewById(R.id.blopre_title_time);
    blopre_title_time.setText(time);
    // 150/80 shows high and 120/55 shows low. For 120/80 the normal text and default color are
    // shown.
    if (high > 140 || low > 89) {
      title_result.setTextColor(getResources().getColor(R.color.result_red));
      title_result.setText("血压偏高");
    }else if(high<90||low<60){
      title_result.setTextColor(getResources().getColor(R.color.result_dark_green));
      title_result.setText("血压偏低");
    }else{
      title_result.setTextColor(titleResultColors);
      title_result.setText("血压正常");
    }
    TextView blopre_high_pre_tv=(TextView) findViewById(R.id.blopre_high_pre_tv);
    blopre_high_pre_tv.setText(high+"");
    TextView blopre_low_pre_tv=(TextView) findViewById(R.id.blopre_low_pre_tv);
    blopre_low_pre_tv.setText(low+"");
    TextView blopre_heart_tv=(TextView) findViewById(R.id.blopre_heart_tv);
    blopre_heart_tv.setText(bean.getmContentheart());
  }
  private void setListene() {
    listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
                                 int position, long id) {
        scrollview.scrollTo(0, height*position);
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    PullToRefreshLayout mPullToRefresh=(PullToRefreshLayout) findViewById(R.id.blopre_pulltorefresh);
    mPullToRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(final PullToRefreshLayout mPullToRefresh) {
        // 重新请求第一页
        mBloodListBean.clear();
        pageIndex=1;
        bindRequest(mPullToRefresh,callback,"" + pageIndex);
      }
      @Override
      public void onLoadMore(final PullToRefreshLayout mPullToRefresh) {
        // 加载下一页
        if (totalPage.equals(""+pageIndex)) {
          showMessage("已经是最后一页了");
          mPullToRefresh.loadmoreFinish(0);
        }else{
          bindRequest(mPullToRefresh,callback,"" + (pageIndex+1));
        }
      }
    });
  }
  private void bindRequest(final PullToRefreshLayout mPullToRefresh,final CallbackSucceedListener callback,String pageindex){
    Map<String, String> parames = new HashMap<String, String>();
    // user_id is the second comma-separated field of the stored binding.
    parames.put("user_id", PreferenceUtil.getBindActive(mContext).split(",")[1]);
    parames.put("parent_id", PreferenceUtil.getParentID(mContext));
    parames.put("type", "1");
    parames.put("pageNo", pageindex);
    parames.put("pageSize", "20");
    HttpClientUtil.addVolComm(mContext, parames);
    HttpClientUtil.httpPostForNormal("http://api.example:8074/yunTP/api/blood_test/getBloodList", parames, new Response.Listener<String>() {
      @Override
      public void onResponse(final String json) {
        // Stops any pull animation before parsing, so an empty or failed response still ends the
        // spinner.
        pullToRefreshSucceed(mPullToRefresh);
        Intent intent = new Intent();
        try {
          if (json == null) {
            return;
          }
          if (json.equals("")) {
            return;
          }
          JSONObject obj = new JSONObject(json);
          String retCode = obj.getString("ret_code");
          if ("0".equals(retCode)) {
            JSONArray list = obj.getJSONArray("bloodTestList");
            String totalPage = obj.getString("total_page");
            int pageIndex = Integer.valueOf(obj.getString("page_no"));
            List<BloodPressureBean> mBloodListBean2 = new ArrayList<BloodPressureBean>();
            if(list!=null && list.length()>0){
                for(int i=0;i<list.length();i++){
                  JSONObject obj2=list.getJSONObject(i);
                  BloodPressureBean bean=new BloodPressureBean();
                  bean.setmContentheart(obj2.getString("heart_value"));
                  bean.setmContentHigh(obj2.getString("high_blood"));
                  bean.setmContentlow(obj2.getString("low_blood"));
                  String date = obj2.getString("date_time");
                  // date_time must contain a space: the part before it becomes the title date and
                  // the part after it the time. Without a space, the index access fails and the
                  // catch below shows the failure message.
                  bean.setmTitleTime(date.split(" ")[0]);
                  bean.setmContentTime(date.split(" ")[1]);
                  mBloodListBean2.add(bean);
                  // For the first reading of page 1, the callback is called early with only the
                  // header extras, so the summary gets drawn. No list is attached yet, so that
                  // call adds nothing to the list.
                  if(i==0&&pageIndex==1){
                    intent.putExtra("setfrontview","setFrontView");
                    intent.putExtra("mBean",bean);
                    callback.Succeed(intent);
                  }
                }
                intent.putExtra("totalPage",totalPage);
                intent.putExtra("pageIndex",pageIndex+"");
                // Clears the header flag on the same Intent, so this second call appends the page
                // without redrawing the summary.
                intent.putExtra("setfrontview","");
                intent.putExtra("mBloodListBean",(Serializable) mBloodListBean2);
                callback.Succeed(intent);
            }else{
                // An empty page leaves totalPage and pageIndex unchanged, since those extras are
                // not set on this Intent.
                BloodPressureActivity.this.showMessage("没有血压心率数据");
                intent.putExtra("mBloodListBean",(Serializable) mBloodListBean2);
                callback.Succeed(intent);
            }
          } else {
            // A non-zero ret_code only shows the server message, if one is present; the list and
            // paging state are left as they were.
            if(obj.has("ret_msg")){
              BloodPressureActivity.this.showMessage(obj.getString("ret_msg"));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          showMessage("数据获取失败");
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        pullToRefreshSucceed(mPullToRefresh);
        closeProgress();
        showMessage("数据获取失败");
      }
    }, null);
  }
  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.exit:
        finish();
        break;
    }
  }

  /**
   * Receives each parsed page as Intent extras; any extra that is missing or empty leaves the
   * matching field as it was.
   */
  private CallbackSucceedListener callback = new CallbackSucceedListener() {
    @Override
    public void Succeed(Intent intent) {
      if(intent!=null){
        closeProgress();
        if(intent.getStringExtra("totalPage")!=null&&!TextUtils.isEmpty(intent.getStringExtra("totalPage"))){
          totalPage=intent.getStringExtra("totalPage");
        }
        if(intent.getStringExtra("pageIndex")!=null&&!TextUtils.isEmpty(intent.getStringExtra("pageIndex"))){
          pageIndex=Integer.valueOf(intent.getStringExtra("pageIndex"));
        }
        List<BloodPressureBean> mList=(ArrayList<BloodPressureBean>) intent.getSerializableExtra("mBloodListBean");
        if(mList!=null) {
          mBloodListBean.addAll(mList);
        }
        BloodPressureBean mBean=(BloodPressureBean) intent.getSerializableExtra("mBean");
        String setfrontview=intent.getStringExtra("setfrontview");
        upListData(mBloodListBean);
        if(setfrontview!=null&&!TextUtils.isEmpty(setfrontview)){
          setFrontView(mBean);
        }
      }
    }
  };
  private void pullToRefreshSucceed(PullToRefreshLayout mPullToRefresh){
    // The first load from onCreate passes null, so only pull-triggered requests finish a pull
    // animation. Both the refresh and load-more states are ended because the caller may be either
    // one.
    if(mPullToRefresh!=null){
      mPullToRefresh.refreshFinish(0);
      mPullToRefresh.loadmoreFinish(0);
    }
  }
  /**
   * Lets bindRequest hand results back as an Intent carrying the extras that the callback field
   * reads.
   */
  public interface CallbackSucceedListener {
    public void Succeed(Intent intent);
  }
}
