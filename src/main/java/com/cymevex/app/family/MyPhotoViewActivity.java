/*
 * Shows a paged feed of photo posts for one user, fetched by HTTP POST and kept in the shared
 * static list MyApplication.myPhotoViewList, in either a list view or a grid whose choice is saved
 * as a preference. The launch intent picks the mode: without a "TAG" extra it shows the user named
 * by the "view_user_id" extra; with one it adds an add-photo button and lets a tap on the header
 * background start pick or capture, then crop, then upload of a new background image. loadData
 * sends the page in curPage; onResponse clears the shared list on page 1 and appends otherwise,
 * then refreshes both adapters and both header copies. Pull-up gestures, failures and three
 * broadcast actions move curPage and call loadData. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cymevex.app.family;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.MyNoScrollGridAdapterThree;
import com.cymevex.app.adapter.MyPhotoViewAdapter;
import com.cymevex.app.adapter.MyPhotoViewAdapter.OnUploadFinishListener;
import com.cymevex.app.customview.CircularImage;
import com.cymevex.app.customview.MyGridView;
import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.LogUtils;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jimi.child.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own pull-to-refresh events for the list and receives the feed request's success and
 * failure callbacks itself.
 */
public class MyPhotoViewActivity extends BaseActivity implements OnRefreshListener2<ListView>,
        Listener<String>, ErrorListener {

    private final static String TAG = MyPhotoViewActivity.class.getSimpleName();

    /** 本地图片：默认背景名称 */
    private String photoName = "MyPhotoBg.jpg";
    /** 本地图片：默认背景路径 */
    private String photoPath = "";

    /**
     * Built in initMenu and shown when either header background is tapped; its items are handled
     * by MenuClickListener.
     */
    private MenuUtils menuUtils;
    /**
     * The list view and the scroll view holding mGridView are alternatives; only one of them is
     * visible at a time, as chosen by the "MyPhotoViewSwitch" preference.
     */
    private PullToRefreshListView my_photo_view_lv;
    private PullToRefreshScrollView mScrollView;
    private MyGridView mGridView;
    /**
     * Every header view exists twice: the plain fields come from the activity layout, the
     * _header_lv fields from the header added to the list, and each header update writes to both.
     */
    private ImageView my_head_bg, my_head_bg_header_lv;
    private CircularImage head_iv, head_iv_header_lv;
    private TextView name_tv, name_tv_header_lv, signature_tv, signature_tv_header_lv;
    private ImageView switch_iv;
    private MyPhotoViewAdapter mAdapter;
    private MyNoScrollGridAdapterThree mGridViewAdapter;
    /**
     * Sent as the view_user_id request parameter; filled only from the launch extra when no "TAG"
     * extra is present, otherwise it stays empty.
     */
    private String view_user_id = "";
    /**
     * One-based page number sent as cur_page; a pull-up increments it, and a failed or offline
     * request steps it back so the same page is asked for again.
     */
    private int curPage = 1;
    /**
     * Page size sent as page_record with every feed request.
     */
    private final int pageCount = 20;
    /**
     * The cropped image file posted under the "homepage" field after a crop finishes.
     */
    private File mUploadFile;

    /** 上传文件列表 */
    private List<String> uploadList = new ArrayList<String>();

    /**
     * Holds the decoded background bitmap set into both header background views after a crop.
     */
    private SoftReference<Bitmap> headBmp;

    /**
     * Value of the "TAG" launch extra; empty when the extra is missing, and loadData uses it to
     * decide whether to send view_user_id.
     */
    private String tag = "";

    /**
     * Inflated only when the shared list ends up empty after a request, then set as the empty view
     * of the list (and the grid on failure).
     */
    private View emptyView;
    /**
     * True only in the onCreate branch that enables background changes.
     */
    private boolean isCanChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_photo_view);

        /** 图片保存路径 */
        photoPath = GlobalInit.getInstance(MyPhotoViewActivity.this).getTempPath() + photoName;

        // findView must run before setListener and before the intent handling below, since both
        // use the view fields it assigns.
        findView();
        initMenu();
        setListener();

        mContext = this;

        // All three actions go to clearReceiver; the registration is undone in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.clear.photo.action");
        intentFilter.addAction("action.data.changed");
        intentFilter.addAction("action.data.delete");
        registerReceiver(clearReceiver, intentFilter);

        if (getIntent() != null) {
            // A missing "TAG" extra leaves tag null, which selects the branch showing another
            // user's feed.
            tag = getIntent().getExtras().getString("TAG");
            if (tag == null) {
                tag = "";
                view_user_id = getIntent().getStringExtra("view_user_id");
                setTitleText(getIntent().getStringExtra("head_nick"));
                name_tv.setText(getIntent().getStringExtra("head_nick"));
                name_tv_header_lv.setText(getIntent().getStringExtra("head_nick"));
                LogUtils.d("view_user_id == " + view_user_id);

                // This branch attaches no click listener to the backgrounds, so tapping them does
                // nothing here.
                my_head_bg.setBackgroundResource(R.drawable.remote_bg);
                isCanChange = false;
            } else {
                setTitleText("我的相册");
                name_tv.setText(getIntent().getStringExtra("head_nick"));
                name_tv_header_lv.setText(getIntent().getStringExtra("head_nick"));
                setRightTitleBg(R.drawable.share_camera);
                // Both background views share the id my_head_bg, so either tap reaches the same
                // onClick case that opens the picture menu.
                my_head_bg.setOnClickListener(this);
                my_head_bg_header_lv.setOnClickListener(this);
                isCanChange = true;
            }
        }

        // First request; curPage is still 1, so onResponse replaces whatever the shared list held.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findView() {
        // Builds both presentations over the same shared list, attaches the inflated header to the
        // list, and shows the one the saved preference selects.
        my_photo_view_lv = (PullToRefreshListView) findViewById(R.id.my_photo_view_lv);
        /** 更新时间 */
        String labelString = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        my_photo_view_lv.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + labelString);
        // PULL_FROM_END lets only the pull-up gesture fire, so onPullUpToRefresh is the path that
        // loads further pages.
        my_photo_view_lv.setMode(Mode.PULL_FROM_END);

        mScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mGridView = (MyGridView) findViewById(R.id.gridview);
        mGridView.setFocusable(false);
        mScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + labelString);
        mScrollView.setMode(Mode.PULL_FROM_END);

        switch_iv = (ImageView) findViewById(R.id.switch_iv);

        // Both adapters are built over MyApplication.myPhotoViewList, so a change to that list
        // affects both views once they are notified.
        mAdapter = new MyPhotoViewAdapter(this, MyApplication.myPhotoViewList,
                new OnUploadFinishListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(String taskId) {
                        // Each finished upload task removes its id from uploadList.
                        uploadList.remove(taskId);
                        if (uploadList.size() <= 0) {
                        }
                    }
                });

        // Grid cell size is a third of the screen value less two 25dp margins, plus 30; for
        // example a value of 1080 with margins of 150px gives (1080 - 150) / 3 + 30 = 340.
        int w = ScreenMgr.getScreenSize(mContext)[1];
        int h = ScreenMgr.dip2px(mContext, 25) * 2;
        int item = (w - h) / 3 + 30;

        mGridViewAdapter = new MyNoScrollGridAdapterThree(this,
                MyApplication.myPhotoViewList, item, new OnUploadFinishListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(String taskId) {
                        uploadList.remove(taskId);
                        if (uploadList.size() <= 0) {
                        }
                    }
                });

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // Inflated with attachToRoot false so the view can be handed to addHeaderView instead of
        // being added to the list directly.
        View lvheader = getLayoutInflater().inflate(R.layout.my_photo_view_head, my_photo_view_lv, false);

        head_iv_header_lv = (CircularImage) lvheader.findViewById(R.id.head_iv);
        name_tv_header_lv = (TextView) lvheader.findViewById(R.id.name_tv);
        signature_tv_header_lv = (TextView) lvheader.findViewById(R.id.signature_tv);
        my_head_bg_header_lv = (ImageView) lvheader.findViewById(R.id.my_head_bg);

        lvheader.setLayoutParams(layoutParams);
        ListView lv = my_photo_view_lv.getRefreshableView();
        // This header row sits above the photos, which is why list item clicks subtract an offset
        // before indexing the shared list.
        lv.addHeaderView(lvheader);

        // Looked up through the activity, these are the layout's own header views with the same
        // ids as the list header's copies.
        head_iv = (CircularImage) findViewById(R.id.head_iv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        signature_tv = (TextView) findViewById(R.id.signature_tv);
        my_head_bg = (ImageView) findViewById(R.id.my_head_bg);

        my_photo_view_lv.setAdapter(mAdapter);
        mGridView.setAdapter(mGridViewAdapter);

        // True selects the grid (scroll view and grid visible); false or unset selects the list,
        // matching the toggle in onClick.
        if (PreferenceUtil.getBooleanValue(MyPhotoViewActivity.this, "MyPhotoViewSwitch")) {
            switch_iv.setImageResource(R.drawable.list);
            my_photo_view_lv.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            switch_iv.setImageResource(R.drawable.table);
            my_photo_view_lv.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        switch_iv.setOnClickListener(this);
        // The list's refresh events go to this activity's onPullDownToRefresh and
        // onPullUpToRefresh.
        my_photo_view_lv.setOnRefreshListener(this);

        // Mirrors the list's refresh handlers for the grid's scroll view, sharing the same curPage
        // counter.
        mScrollView.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                curPage = 1;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                curPage++;
                /** 更新时间 */
                String labelString = DateUtils.formatDateTime(
                        MyPhotoViewActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + labelString);

                loadData();
            }
        });

        my_photo_view_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Positions 0 and 1 are not photos; position 2 maps to index 0 of the shared list,
                // position 3 to index 1 and so on.
                if (position >= 2) {
                    Bundle bundle = new Bundle();
                    LogUtils.d("position == " + position + "***newPosition***" + parent.getAdapter().getItem(position));
                    MyPhotoBean myPhotoBean = MyApplication.myPhotoViewList.get(position - 2);
                    LogUtils.d("myPhotoBean == \n" + myPhotoBean.toString());
                    // The chosen bean goes to PhotoDetailActivity as a Serializable extra under
                    // "MyPhotoBean".
                    bundle.putSerializable("MyPhotoBean", myPhotoBean);
                    jumpToPage(PhotoDetailActivity.class, bundle, false, 0);
                }
            }
        });

        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                LogUtils.d("position < 3 *********** position == " + position);
                Bundle bundle = new Bundle();
                LogUtils.d("position == " + position);
                // The grid has no header rows, so its position indexes the shared list directly.
                MyPhotoBean myPhotoBean = MyApplication.myPhotoViewList.get(position);
                LogUtils.d("myPhotoBean == \n" + myPhotoBean.toString());
                bundle.putSerializable("MyPhotoBean", myPhotoBean);
                jumpToPage(PhotoDetailActivity.class, bundle, false, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 添加图片 */
            case R.id.title_right_text:
                // Request code 1 has no case in onActivityResult, so this screen does nothing with
                // that result.
                Intent intentToAdd = new Intent(mContext, MyPhotoAddActivity.class);
                startActivityForResult(intentToAdd, 1);
                break;
            /** 视图切换 */
            case R.id.switch_iv:
                // Flips the saved preference and swaps visibility, giving the same two states
                // findView sets up at start.
                if (PreferenceUtil.getBooleanValue(MyPhotoViewActivity.this, "MyPhotoViewSwitch")) {
                    PreferenceUtil.setBooleanValue(MyPhotoViewActivity.this, "MyPhotoViewSwitch", false);
                    switch_iv.setImageResource(R.drawable.table);
                    my_photo_view_lv.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.GONE);
                } else {
                    PreferenceUtil.setBooleanValue(MyPhotoViewActivity.this, "MyPhotoViewSwitch", true);
                    switch_iv.setImageResource(R.drawable.list);
                    my_photo_view_lv.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.VISIBLE);
                }
                break;
            // Reached only where onCreate attached this activity as the background's click
            // listener.
            case R.id.my_head_bg:
                menuUtils.showMenu();
                break;
            case R.id.exit:
                // Closes the screen when the view with id exit is clicked.
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        // Offline, the page increment from a pull-up is undone so the next attempt asks for the
        // same page again.
        if (!checkInternet()) {
            if (curPage > 1) {
                curPage--;
            }
            // With nothing loaded, the refresh indicators are started and ended at once; otherwise
            // they end after one second.
            if (MyApplication.myPhotoViewList.size() <= 0) {
                my_photo_view_lv.setRefreshing(true);
                mScrollView.setRefreshing(true);

                my_photo_view_lv.onRefreshComplete();
                mScrollView.onRefreshComplete();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        my_photo_view_lv.onRefreshComplete();
                        mScrollView.onRefreshComplete();
                    }
                }, 1000);
            }
        } else {
            // The progress dialog is closed in onResponse or onErrorResponse.
            showProgress("获取数据中...");
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", PreferenceUtil.getId(this));
            // view_user_id is sent when tag is empty or equals "MY_PHOTO"; any other tag value
            // leaves it out.
            if (tag.equals("")) {
                map.put("view_user_id", view_user_id);
            } else {
                if (tag.equals("MY_PHOTO")) {
                    map.put("view_user_id", view_user_id);
                }
            }
            // For example curPage 3 sends cur_page "3" and page_record "20", the third block of
            // twenty posts.
            map.put("cur_page", String.valueOf(curPage));
            map.put("page_record", String.valueOf(pageCount));
            HttpClientUtil.addVolComm(this, map);
            // This activity is both success and error listener, and TAG labels the request.
            HttpClientUtil.httpPostForNormal("http://api.photo-service.example:8074/yunTP/api/userDynamic/userDynamics", map, this, this, TAG);
        }
    }

    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first action is received but causes no change; the other two both restart
            // loading at page 1.
            if (intent.getAction().equals("com.clear.photo.action")) {
                // nothing to do for this action
            } else if (intent.getAction().equals("action.data.changed")) {
                // Resetting to page 1 makes onResponse clear the shared list before adding the
                // fresh first page.
                if (curPage > 1) {
                    curPage = 1;
                }
                loadData();
            } else if (intent.getAction().equals("action.data.delete")) {
                curPage = 1;
                loadData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(clearReceiver);
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        // Rolls back the page; if page 3 fails curPage becomes 2, so the next pull-up asks for
        // page 3 again.
        if (curPage > 1) {
            curPage--;
        }
        my_photo_view_lv.onRefreshComplete();
        mScrollView.onRefreshComplete();
        // The empty-state view is only attached when nothing has been loaded; existing items stay
        // visible after a failure.
        if (MyApplication.myPhotoViewList.size() <= 0) {
            emptyView = getLayoutInflater().inflate(R.layout.photo_list_empty, null);
            my_photo_view_lv.setEmptyView(emptyView);
            mGridView.setEmptyView(emptyView);
        }
        closeProgress();
    }

    @Override
    public void onResponse(String response) {
        // Both refresh indicators and the progress dialog are closed before parsing, so they end
        // even when the JSON is bad.
        my_photo_view_lv.onRefreshComplete();
        mScrollView.onRefreshComplete();
        closeProgress();
        LogUtils.d("result == \n" + response);

        try {
            JSONObject obj = new JSONObject(response);
            int retCode = obj.getInt("ret_code");
            // A retCode of 0 updates the feed and header, 100 is handed to mProcessBusy, and any
            // other code changes nothing.
            if (retCode == 0) {
                // Page 1 replaces the list's contents, while later pages are appended after the
                // existing items.
                if (curPage == 1) {
                    MyApplication.myPhotoViewList.clear();
                }
                JSONArray arr = obj.getJSONArray("list");
                // getString throws if a key is missing, which ends parsing; beans added before
                // that point remain in the shared list.
                for (int m = 0; m < arr.length(); m++) {
                    JSONObject photoObj = arr.getJSONObject(m);
                    MyPhotoBean bean = new MyPhotoBean();
                    bean.setAddress(photoObj.getString("address"));
                    bean.setCreate_day(photoObj.getString("create_day"));
                    bean.setCreate_time(photoObj.getString("create_time"));
                    bean.setDynamic_id(photoObj.getString("dynamic_id"));
                    bean.setHead_nick(photoObj.getString("head_nick"));
                    bean.setHead_photo(photoObj.getString("head_photo"));
                    bean.setLatitude(photoObj.getString("latitude"));
                    bean.setLongitude(photoObj.getString("longitude"));
                    bean.setPhoto_urls(photoObj.getString("photo_urls"));
                    bean.setTitle(photoObj.getString("title"));
                    bean.setUser_id(photoObj.getString("user_id"));
                    MyApplication.myPhotoViewList.add(bean);
                }
                // Empty after a successful page: both adapters get the empty list and the list
                // gets the empty-state view.
                if (MyApplication.myPhotoViewList.size() <= 0) {
                    emptyView = getLayoutInflater().inflate(R.layout.photo_list_empty, null);
                    my_photo_view_lv.requestLayout();
                    mScrollView.requestLayout();

                    if (mAdapter != null) {
                        mAdapter.setData(MyApplication.myPhotoViewList);
                    }
                    if (mGridViewAdapter != null) {
                        mGridViewAdapter.setData(MyApplication.myPhotoViewList);
                    }
                    my_photo_view_lv.setEmptyView(emptyView);
                } else {
                    // An empty view from an earlier empty result is removed once items exist.
                    if (emptyView != null) {
                        my_photo_view_lv.removeView(emptyView);
                    }

                    mAdapter.notifyDataSetChanged();
                    mAdapter.setData(MyApplication.myPhotoViewList);

                    mGridViewAdapter.notifyDataSetChanged();
                    mGridViewAdapter.setData(MyApplication.myPhotoViewList);
                }

                // Header data is read after the list is updated, so a missing "userInfo" object
                // leaves the new list in place but skips the header update.
                JSONObject userinfoObj = obj.getJSONObject("userInfo");

                signature_tv.setText(userinfoObj.getString("signature"));
                signature_tv_header_lv.setText(userinfoObj.getString("signature"));

                final String head_photo_urlString = userinfoObj.getString("head_photo");
                final String home_page_urlString = userinfoObj.getString("home_page_url");

                // Both header copies load the same image; an empty string leaves the current
                // picture, and a failed load shows the default head image.
                if (!head_photo_urlString.equals("")) {
                    Picasso.with(mContext).load(head_photo_urlString).placeholder(R.drawable.photo_head_default).error(R.drawable.photo_head_default).into(head_iv);
                    Picasso.with(mContext).load(head_photo_urlString).placeholder(R.drawable.photo_head_default).error(R.drawable.photo_head_default).into(head_iv_header_lv);
                }

                // An empty background URL keeps whatever background is already shown, including a
                // freshly cropped local image.
                if (!home_page_urlString.equals("")) {
                    Picasso.with(mContext).load(home_page_urlString).placeholder(R.drawable.remote_bg).error(R.drawable.remote_bg).into(my_head_bg);
                    Picasso.with(mContext).load(home_page_urlString).placeholder(R.drawable.remote_bg).error(R.drawable.remote_bg).into(my_head_bg_header_lv);
                }
            } else if (retCode == 100) {
                mProcessBusy.processReturn100("" + retCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the background upload reply: ret_code 0 with a non-empty "url" counts as success,
     * ret_code 0 with an empty URL or ret_code 1 as failure, and other codes show nothing.
     */
    Listener<String> homepageListener = new Listener<String>() {

        @Override
        public void onResponse(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    Log.i("result", result);
                    int ret = obj.getInt("ret_code");
                    if (ret == 0) {
                        String path = obj.getString("url");
                        if (!path.equals("")) {
                            showMessage("修改成功~");
                        } else {
                            showMessage(getString(R.string.modi_failure));
                        }
                    } else if (ret == 1) {
                        showMessage(getString(R.string.modi_failure));
                    }
                } catch (JSONException e) {
                    Log.d("dbg", "e==" + e);
                }
            }
        }
    };

    /**
     * Used only for the background upload; every error type ends in the same generic error
     * message.
     */
    ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            closeProgress();
            if (error instanceof NetworkError) {

            } else if (error instanceof ServerError) {

            } else if (error instanceof AuthFailureError) {

            } else if (error instanceof ParseError) {

            } else if (error instanceof NoConnectionError) {

            } else if (error instanceof TimeoutError) {

            }
            showMessage(getString(R.string.error));
        }
    };

    /**
     * Matches menu item ids against the values given in initMenu: one starts the system image
     * picker (result 200), the other the camera (result 100).
     */
    class MenuClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The menu is hidden first, so it closes whichever item is chosen.
            menuUtils.hideMenu();
            switch (v.getId()) {
                /** 系统相册 */
                case 268435474:
                    try {
                        Intent i = new Intent("android.intent.action.PICK");
                        i.setType("image/*");
                        // The chosen image comes back to onActivityResult under request code 200.
                        startActivityForResult(i, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                /** 系统相机 */
                case 268435473:
                    try {
                        // The camera writes its picture to the same temp file as photoPath, so
                        // this only runs while external storage is mounted.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GlobalInit.getInstance((Activity) mContext).getTempPath() + photoName)));
                            startActivityForResult(intent, 100);
                        } else {
                            showMessage(getString(R.string.insert_sd));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 功能：菜单初始化
     */
    private void initMenu() {
        // Titles and ids pair by index, and each id must equal a case value in MenuClickListener
        // for its item to act.
        String[] titles = {getString(R.string.set_pic), getString(R.string.photograph)};
        int[] ids = {268435474, 268435473};
        menuUtils = new MenuUtils(this, titles, ids, new MenuClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker or crop, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera result: crops the file written to photoPath to a 1:1 320x320 image
                // returned inside the result intent under request code 10.
                case 100:
                    try {
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 320);
                        intent.putExtra("outputY", 320);
                        intent.putExtra("scale", true);
                        intent.putExtra("return-data", true);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                        intent.putExtra("noFaceDetection", true);
                        startActivityForResult(intent, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Crop result from the camera path: saves the returned bitmap to photoPath, shows
                // it in both background views and uploads the file.
                case 10:
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = (Bitmap) extras.getParcelable("data");
                            // No bitmap in the extras ends this case without saving or uploading.
                            if (photo == null) {
                                break;
                            }
                            FileOutputStream b = new FileOutputStream(new File(photoPath));
                            // PNG is lossless, so the quality value 75 has no effect on the
                            // written file.
                            photo.compress(Bitmap.CompressFormat.PNG, 75, b);
                            b.close();

                            // The bitmap shown is decoded again from the file just written, the
                            // same file that is then uploaded.
                            headBmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(GlobalInit.getInstance((Activity) mContext).getTempPath() + photoName));
                            my_head_bg.setImageBitmap(headBmp.get());
                            my_head_bg_header_lv.setImageBitmap(headBmp.get());

                            mUploadFile = new File(photoPath);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("user_id", PreferenceUtil.getId(mContext));

                            Map<String, File> fileMap = new HashMap<String, File>();
                            // The file is posted under the multipart field "homepage", with
                            // user_id as a form parameter; the reply goes to homepageListener or
                            // errorListener.
                            fileMap.put("homepage", mUploadFile);

                            HttpClientUtil.addVolComm(mContext, map);
                            HttpClientUtil
                                    .httpPostUploadFileRequest(
                                            "http://api.photo-service.example:8074/yunTP/api/user/uploadHomePage",
                                            fileMap, map, homepageListener, errorListener,
                                            TAG);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Picker result: crops the chosen image to 800x800 and has the crop write it to
                // photoPath instead of returning it, answering under request code 300.
                case 200:
                    /** 拿到图片的路径 */
                    Uri mUri = data.getData();
                    // A result without a data URI ends here without cropping.
                    if (mUri != null) {
                        Intent i = new Intent("com.android.camera.action.CROP");
                        i.setDataAndType(mUri, "image/*");
                        i.putExtra("crop", "true");
                        i.putExtra("outputX", 800);
                        i.putExtra("outputY", 800);
                        i.putExtra("scale", true);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        i.putExtra("return-data", false);
                        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                        i.putExtra("noFaceDetection", true);
                        startActivityForResult(i, 300);
                    }
                    break;
                case 300:
                    try {
                        // Reads the file the crop wrote to photoPath, shows it in both background
                        // views and uploads it just like the camera path.
                        headBmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(GlobalInit.getInstance((Activity) mContext).getTempPath() + photoName));
                        my_head_bg.setImageBitmap(headBmp.get());
                        my_head_bg_header_lv.setImageBitmap(headBmp.get());
                        mUploadFile = new File(photoPath);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("user_id", PreferenceUtil.getId(mContext));
                        Map<String, File> fileMap = new HashMap<String, File>();
                        fileMap.put("homepage", mUploadFile);
                        HttpClientUtil.addVolComm(mContext, map);
                        HttpClientUtil
                                .httpPostUploadFileRequest(
                                        "http://api.photo-service.example:8074/yunTP/api/user/uploadHomePage",
                                        fileMap, map, homepageListener, errorListener,
                                        TAG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Only resets the page counter; no request is sent here, so the next loadData call starts
        // again from page 1.
        curPage = 1;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances to the next page before requesting it; for example after pages 1 and 2, curPage
        // becomes 3 and loadData appends that page to the shared list.
        curPage++;
        /** 更新时间 */
        String labelString = DateUtils.formatDateTime(
                MyPhotoViewActivity.this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        my_photo_view_lv.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + labelString);

        loadData();
    }

}
