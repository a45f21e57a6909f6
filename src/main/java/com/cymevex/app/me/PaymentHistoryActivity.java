/*
 * Shows the signed-in member's payment history: loadData posts a request for page 1 with up to 20
 * entries, and onResponse rebuilds the shared data list, reverses it and refreshes the adapter.
 * The adapter and every callback work on the same data list instance, which is cleared and
 * refilled in place and never replaced. A long press asks for confirmation, then sends a delete
 * request and removes the row locally without waiting for the server. displayView switches between
 * the list and the empty-state layout after each change.
 */
package com.cymevex.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.PaymentHsAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-支付历史
 */
public class PaymentHistoryActivity extends BaseActivity implements
        Response.ErrorListener, Response.Listener<String> {

    private static final String TAG = PaymentHistoryActivity.class
            .getSimpleName();
    private DropDownRefreshListView pm_lv;
    private LinearLayout lay_null;
    /**
     * Rows shown by the adapter; each map holds payTime, price, ordersName, phId and type as
     * strings from the server.
     */
    private List<Map<String, String>> data;
    private PaymentHsAdapter paymentAdapter;
    /**
     * Scratch reference to the row being built in onResponse; it holds no state between calls.
     */
    private Map<String, String> map1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_history);
        setTitleText(R.string.my_payment_history);
        findview();
        setClick();
    }

    private void findview() {
        pm_lv = (DropDownRefreshListView) findViewById(R.id.payment_history_lv);
        lay_null = (LinearLayout) findViewById(R.id.payment_null);
        data = new ArrayList<Map<String, String>>();
        // The request is only queued here; Volley delivers its reply later on the main thread, so
        // the adapter created next is in place before onResponse uses it, and the empty layout
        // shows until then.
        loadData();
        paymentAdapter = new PaymentHsAdapter(this, data);
        pm_lv.setAdapter(paymentAdapter);
        displayView(data);
    }

    private void setClick() {
        pm_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        pm_lv.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull to refresh reloads page 1 again, so the list holds at most what one page
                // request returns.
                loadData();
            }

        });

        pm_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                MyDialog mAlertDailog = new MyDialog(PaymentHistoryActivity.this,
                        "确认删除该支付历史吗？",
                        "取消", "确认",
                        new MyDialog.OnUnbindDialogListener() {
                            @Override
                            public void execute() {

                            }
                        },
                        new MyDialog.OnUnbindDialogListener() {
                            @Override
                            public void execute() {

                                // The list position is one more than the index in data, so row 3
                                // maps to data[2]. delPHData must run before data.remove, because
                                // it reads phId from the row at that index; swapping the two would
                                // delete the following entry or throw on the last one.
                                delPHData(position-1);
                                data.remove(position-1);
                                // The row leaves the screen at once, whatever the server replies;
                                // if the delete fails, the row comes back only on the next reload.
                                displayView(data);
                                paymentAdapter.notifyDataSetChanged();

                            }
                        });
                mAlertDailog.show();
                // Returning false reports the long press as unhandled to the list.
                return false;
            }
        });
    }

    // 数据初始化
    private void loadData() {
        // The progress indicator is closed in onResponse for a non-null reply or in
        // onErrorResponse.
        showProgress(getString(R.string.loading));
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", PreferenceUtil.getId(PaymentHistoryActivity.this));
        map.put("pageNo", "1");
        map.put("pageSize", "20");
        map.put("orderBy", "");
        HttpClientUtil.addVolComm(PaymentHistoryActivity.this, map);
        HttpClientUtil.httpPostForNormal(Constant.ShopConstant.payHistoryUrl,
                map, this, this, TAG);
    }

    /**
     * A null response leaves the list and the progress indicator as they are. Only ret_code "0"
     * fills the list; "1" and "2" show a failure message, and any other code leaves the list
     * empty and closes the progress indicator.
     */
    @Override
    public void onResponse(String response) {
        if (response != null) {
            // The list is cleared before parsing, so a reply with an error code leaves it empty
            // rather than showing stale rows.
            data.clear();
            try {
                JSONObject json = new JSONObject(response);
                String ret_code = json.getString("ret_code");
                if ("0".equals(ret_code)) {
                    // payHistoryList is read as a string and parsed again; a missing field in any
                    // item throws JSONException, which ends parsing with the rows added so far
                    // kept in server order, since the reversal below is skipped.
                    JSONArray mPHList = new JSONArray(json.getString("payHistoryList"));
                    for (int i = 0; i < mPHList.length(); i++) {
                        map1 = new HashMap<String, String>();
                        JSONObject js = mPHList.getJSONObject(i);
                        String payTime = js.getString("payTime");
                        String price = js.getString("price");
                        String ordersName = js.getString("ordersName");
                        String phId = js.getString("phId");
                        String type = js.getString("type");
                        map1.put("payTime", payTime);
                        map1.put("price", price);
                        map1.put("ordersName", ordersName);
                        map1.put("phId", phId);
                        map1.put("type", type);
                        data.add(map1);
                    }
                    if (data.size() != 0) {//倒序
                        // Example: a reply with items A, B, C is shown as C, B, A. The reversed
                        // copy is poured back into data instead of being assigned, so the adapter
                        // keeps the same list.
                        List<Map<String, String>> reversed = ReverseOrder(data);
                        data.clear();
                        data.addAll(reversed);
                    }
                    showMessage("加载成功！");
                } else if ("1".equals(ret_code)) {
                    showMessage("获取失败！");
                } else if ("2".equals(ret_code)) {
                    showMessage("获取失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These steps also run after a JSONException, so the screen and the refresh gesture
            // settle once a non-null reply arrives.
            displayView(data);
            paymentAdapter.notifyDataSetChanged();
            closeProgress();
            pm_lv.onRefreshComplete();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof NetworkError) {

        } else if (error instanceof ServerError) {

        } else if (error instanceof AuthFailureError) {

        } else if (error instanceof ParseError) {

        } else if (error instanceof NoConnectionError) {

        } else if (error instanceof TimeoutError) {
        }
        // Whatever the error type, the same message is shown, and both the progress and the
        // pull-to-refresh state are ended.
        showMessage("拉取数据失败~");
        closeProgress();
        pm_lv.onRefreshComplete();
    }

    /**
     * 删除支付历史
     */
    private void delPHData(int position) {
        Map<String, String> map = new HashMap<String, String>();
        // Reads phId from data, so it has to be called before the row is removed; a position
        // outside data throws IndexOutOfBoundsException.
        map.put("phId", data.get(position).get("phId"));
        HttpClientUtil.addVolComm(PaymentHistoryActivity.this, map);
        HttpClientUtil.httpPostForNormal(Constant.ShopConstant.delPayHistoryUrl,
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String ret_code = jsonObject.getString("ret_code");
                                // Only the result is reported; the list has already changed
                                // locally and is not reloaded here.
                                if ("0".equals(ret_code)) {
                                    showMessage("删除成功");
                                } else if ("1".equals(ret_code) || "2".equals(ret_code)) {
                                    showMessage("异常");
                                }
                            } catch (Exception e) {
                                // Any exception while parsing the reply, not only JSON errors,
                                // reports a failed delete; a ret_code other than 0, 1 or 2 shows
                                // nothing.
                                showMessage("删除失败");
                            }
                            closeProgress();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {

                        } else if (error instanceof ServerError) {

                        } else if (error instanceof AuthFailureError) {

                        } else if (error instanceof ParseError) {

                        } else if (error instanceof NoConnectionError) {

                        } else if (error instanceof TimeoutError) {

                        }
                        showMessage("删除失败");
                        closeProgress();
                    }
                }, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The view with id exit closes the screen; other clicks are ignored.
            case R.id.exit:
                finish();
                break;
            default:
                break;
        }
    }

    // 判断是否存在数据
    private void displayView(List<Map<String, String>> data) {
        // Null or empty data shows the empty-state layout and hides the list entirely; otherwise
        // the reverse.
        if (data == null || data.size() == 0) {
            lay_null.setVisibility(View.VISIBLE);
            pm_lv.setVisibility(View.GONE);
        } else {
            lay_null.setVisibility(View.GONE);
            pm_lv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 列表倒序
     */
    private ArrayList<Map<String, String>> ReverseOrder(List<Map<String, String>> data) {
        // Builds a new list from the last element to the first; the input is left unchanged, and
        // an empty input gives an empty list.
        ArrayList<Map<String,String>> b=new ArrayList<Map<String,String>>();
        for(int i=data.size()-1;i>=0;i--){
            b.add(data.get(i));
        }
        return b;
    }

}
