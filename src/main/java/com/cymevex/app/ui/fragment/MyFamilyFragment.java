/*
 * Shows a paged list of photo posts fetched from the server and kept in the app-wide
 * MyApplication.myPhotoList, which the adapter also reads. Pull-down resets to page 1 and pull-up
 * asks for the next page; both go through loadData, which posts a Volley request. onResponse
 * clears the shared list for page 1 and appends for later pages, while onErrorResponse steps the
 * page back. A receiver that lives from onCreateView to onDestroyView reloads from page 1 when
 * photo data is changed or deleted elsewhere.
 */
package com.cymevex.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.adapter.MyFamilyAdapter;
import com.cymevex.app.data.MyPhotoBean;
import com.cymevex.app.family.MyPhotoAddActivity;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.LogUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jimi.child.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,Response.Listener<String>,Response.ErrorListener{
	private static final String TAG = MyFamilyFragment.class.getSimpleName();
	private View view;
	/**
	 * List with pull-to-refresh in both directions; its adapter is bound to the shared photo list.
	 */
	private PullToRefreshListView myfamily_lv;//下拉刷新
	private View emptyView;
	private ImageView addPhoto_iv;//添加照片
	/**
	 * 1-based page index sent as cur_page; it is decremented again whenever a request cannot run
	 * or fails, so the next pull-up retries the same page.
	 */
	private int curPage = 1;
	/**
	 * Page size sent as page_record.
	 */
	private final int pageCount = 20;
	/**
	 * Static so other classes can read it; true from onCreateView/onResume until onPause.
	 */
	public static boolean isForeground = false;
	private MyFamilyAdapter mAdapter;
	private IntentFilter filter;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	
	// 分享平台
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
			SHARE_MEDIA.SMS };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_my_family, container, false);
		isForeground = true;
		findView(view);
		initData();
		setListener();
		// Six actions are registered, but onReceive only acts on the data-changed and data-deleted
		// actions; the others arrive and are ignored.
		filter = new IntentFilter();
		filter.addAction("action.refresh.bindActivity");
		filter.addAction("brocast_action_request_bind");
		filter.addAction("action.remove.bind");
		filter.addAction("action.bind.success");//绑定成功
		filter.addAction("action.data.changed");//数据改变
		filter.addAction("action.data.delete");//数据被删除
		// Registered on the host activity, so onDestroyView must unregister it, or the receiver
		// stays registered after the view is gone.
		getActivity().registerReceiver(myReceiver, filter);
		return view;
	}

	private void findView(View view) {
		// Inflated without a parent and only attached as the empty view when the shared list is
		// empty.
		emptyView = getActivity().getLayoutInflater().inflate(
				R.layout.photo_list_empty, null);
		myfamily_lv = (PullToRefreshListView) view.findViewById(R.id.myfamily_lv);
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		myfamily_lv.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间：" + label);
		// BOTH turns on pull-down (reload page 1) and pull-up (next page) callbacks.
		myfamily_lv.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MyFamilyAdapter(getActivity(), MyApplication.myPhotoList);
		myfamily_lv.setAdapter(mAdapter);
		
		addPhoto_iv = (ImageView) view.findViewById(R.id.addPhoto_iv);
	}

	 /**
	  * Any posted change or delete resets to page 1, so onResponse clears and refills the shared
	  * list instead of appending duplicates.
	  */
	 private BroadcastReceiver myReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String actionStr = intent.getAction();
	            if(actionStr.equals("action.data.changed")){//数据被改变
	            	if(curPage>1){
	            		curPage = 1;
	            	}
	            	loadData();
	            }
	            if(actionStr.equals("action.data.delete")){
	            	curPage = 1;
	            	loadData();
	            }
	        }
	    };

	private void setListener() {
		addPhoto_iv.setOnClickListener(this);
		myfamily_lv.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhoto_iv:
			// Opens the add-photo screen only when isCanJump returns false and checkIsBind returns
			// true.
			if(!WhetherJumpUtil.isCanJump(getActivity())){
			if(checkIsBind()){
			jumpToPage(MyPhotoAddActivity.class, null, false, 0);
			}
				}
			break;
		}
	}


	

	private void initData() {
		loadData();
	}
	/**
	 * Fetches page curPage, or ends the refresh animation when there is no network.
	 */
	private void loadData() {
		// Offline: a pull-up has already incremented the page, so it is rolled back, for example
		// from 3 to 2, keeping the next attempt on the same page.
		if (!checkInternet()) {
			if (curPage > 1) {
				curPage--;
			}
			// With no data the spinner is started and stopped at once; with data, completion is
			// posted 1000 ms later on a Handler.
			if (MyApplication.myPhotoList.size() <= 0) {
				myfamily_lv.setRefreshing(true);
				myfamily_lv.onRefreshComplete();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						myfamily_lv.onRefreshComplete();
					}
				}, 1000);
			}
		} else {
			showProgress("获取数据中...");
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", PreferenceUtil.getId(getActivity()));
			map.put("parent_id", "");
			map.put("cur_page", curPage+"");
			map.put("page_record", pageCount+"");
			// Adds shared common parameters to the map before posting; this fragment handles both
			// the success and the error callbacks.
			HttpClientUtil.addVolComm(getActivity(), map);
			HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/userDynamic/bindPhotos", map, this,
					this,TAG);
		}

	}
	
	 @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	    }
	/**
	 * On failure a pull-up's page increment is undone, and the empty view is shown only if nothing
	 * was ever loaded.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		myfamily_lv.onRefreshComplete();
		if (curPage > 1) {
			curPage--;
		}
		if (MyApplication.myPhotoList.size() <= 0) {
			myfamily_lv.setEmptyView(emptyView);
		}
		closeProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroyView();
	}
	@Override
	public void onResponse(String response) {
		myfamily_lv.onRefreshComplete();
		LogUtils.d("result == \n" + response);
		closeProgress();
		try {
			JSONObject obj = new JSONObject(response);
			// Only codes 0 and 100 are handled; any other code just ends the refresh without
			// touching the list.
			int retCode = obj.getInt("ret_code");
			switch (retCode) {
			case 0:
				// Page 1 replaces the list, and later pages append. For example, page 2 adds up to
				// 20 items after the first 20.
				if (curPage == 1) {
					MyApplication.myPhotoList.clear();
				}
				JSONArray arr = obj.getJSONArray("list");
				// getString throws if any field is missing; items parsed before that item stay in
				// the list and the rest are skipped.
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
					MyApplication.myPhotoList.add(bean);
				}
				
				// An empty result on page 1 leaves the list empty and shows the placeholder;
				// otherwise the placeholder is removed and the adapter is refreshed.
				if (MyApplication.myPhotoList.size() <= 0) {
					myfamily_lv.setEmptyView(emptyView);
				} else {
					if(emptyView != null){
						myfamily_lv.removeView(emptyView);
					}
					mAdapter.setData(MyApplication.myPhotoList);//显示数据
				}
				break;
			case 100:
				// Code 100 is handed to the base class's process handler with the code as a
				// string.
				mProcessBusy.processReturn100(retCode+"");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page 1 and stamps the last-updated label with the current
		// date and time.
		curPage = 1;
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		myfamily_lv.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间：" + label);
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Increments before loading; loadData, onErrorResponse and the offline path roll it back
		// if the page is not fetched.
		curPage++;
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		myfamily_lv.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最后更新时间：" + label);
		loadData();
	}

}
