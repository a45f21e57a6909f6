/*
 * Shows the discover tab: a banner of adverts that rotates on its own, wrapped in a
 * pull-to-refresh scroll view, above tiles that share the app, open web pages or open the family
 * screen. getAdvertForServer posts a request, and onResponse or onErrorResponse then fills
 * advertBeans and imageViews, from parsed server data or from the one-item placeholder in
 * addTestData. AdvertPageAdapter serves pages from those two lists, which must stay the same
 * length. currentItem is shared by the page listener, ScrollTask and the handler. onStart starts
 * the rotation timer and onStop shuts it down, so the two must pair up.
 */
package com.cymevex.app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.customview.PullToRefreshBase;
import com.cymevex.app.customview.PullToRefreshScrollView;
import com.cymevex.app.data.AdvertBean;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.db.Access;
import com.cymevex.app.discover.ProductionDetailActivity;
import com.cymevex.app.fraud.bean.BindListBean;
import com.cymevex.app.indicator.CirclePageIndicator;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.AdvertBrowerActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.jimi.child.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.platform.utils.PlatformShareUtil;

public class DiscoverFragment extends BaseFragment implements Response.ErrorListener,Response.Listener<String>  {
	/**
	 * Seconds between automatic banner switches, also used as the first delay, so the first switch
	 * comes 5 seconds after onStart.
	 */
	private int mChangeTime = 5;
	private View view;
	private AdvertPageAdapter advertAdapter;
	private ViewPager viewPager;
	private List<AdvertBean> advertBeans;
	private CirclePageIndicator indicator;
	private ScheduledExecutorService scheduledExecutorService;
	private TextView tv_title;
	/**
	 * Index of the banner page shown now; ScrollTask advances it on the executor thread and
	 * onPageSelected sets it when the user swipes.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private List<ImageView> imageViews;
	
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;

	private String shoppingUrl;
	private UMImage umImage;
	
	private RelativeLayout dis_share;
	
	private RelativeLayout dis_office;
	
	private RelativeLayout dis_shoping;
	private RelativeLayout dis_family;
	
	private RelativeLayout dis_hobby;
	
	private RelativeLayout dis_collect;
	
	private RelativeLayout dis_my_order;
	
	private RelativeLayout dis_ambitus;
	
	/**
	 * Filled by nothing in this class; getBindData builds and returns its own list instead.
	 */
	private ArrayList<BindListBean> bindList = new ArrayList<BindListBean>();
	
	// 更新时间的显示格式
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** 记录当前图片的位置 **/
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Written on every selection but never read.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// Attaches the click action only to the page just selected. A page that has never been
			// selected has no listener, so a tap on it does nothing.
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!checkInternet()){
						return;
					}
					if(advertBeans!=null){
						Intent intent = new Intent();
						// A non-empty web URL always wins and opens in the advert browser as a
						// link. Otherwise advType picks the action: "0" shows the text content
						// with isUrl false, "4" opens nothing, and any type other than "0", "1" or
						// "4" opens the product page for otherId.
						if(!TextUtils.isEmpty(advertBeans.get(position).getUrl())){
							intent.putExtra("isUrl", true);
							intent.putExtra("url", advertBeans.get(position).getUrl());
						}else {
							if(advertBeans.get(position).getAdvType().equals("0")){
								intent.putExtra("isUrl", false);
								intent.putExtra("url", advertBeans.get(position).getContent());
							}else{
								if(advertBeans.get(position).getAdvType().equals("1")){
									intent.putExtra("isUrl", true);
									// This branch is reached only when the URL is empty, so it
									// always returns without opening anything.
									if(TextUtils.isEmpty(advertBeans.get(position).getUrl())){
										return;
									}
									intent.putExtra("url", advertBeans.get(position).getUrl());
								}else{
									if(advertBeans.get(position).getAdvType().equals("4")){
										return;
									}else{
										ShopGoodsData data = new ShopGoodsData();
										data.setId(advertBeans.get(position).getOtherId());
										Bundle bundle = new Bundle();
										bundle.putSerializable("goodData", data);
										jumpToPage(ProductionDetailActivity.class,bundle,false, 0);
										return;
									}
									
								}
							}
							
						}
						intent.setClass(mContext, AdvertBrowerActivity.class);
						startActivity(intent);
					}
				}
			});
			
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout and the pull-to-refresh wrapper are kept across view recreation, so
		// the banner and tiles are not rebuilt each time the tab returns.
		if (view == null) {
			view = inflater.inflate(R.layout.tab_discover, null);
		}
		// An Android view can have only one parent, so the kept wrapper is detached from the old
		// container before it is returned again.
		ViewGroup parent = mPullScrollView == null ? null : (ViewGroup) mPullScrollView.getParent();
		if (parent != null) {
			parent.removeView(mPullScrollView);
		}
		if (mPullScrollView == null) {
			mPullScrollView = new PullToRefreshScrollView(getActivity());
			mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Do work to refresh the list here.
					new GetDataTask().execute();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {}
				
			});
			

			mScrollView = mPullScrollView.getRefreshableView();

			findView(view);
			mScrollView.addView(view);
			mScrollView.setBackgroundColor(getResources().getColor(R.color.partition_bg));
		}
		findView(view);
		setLastUpdateTime();
		setListener();
		// Resets the banner to the one placeholder page until the server reply replaces it in
		// parseJsonData.
		addTestData();
		
		return mPullScrollView;
	}
	
	/**
	 * Binds the four tiles and the banner views, attaches a new adapter and page listener, and
	 * sends a fresh advert request through initScrollAdvert on each call.
	 */
	private void findView(View v){
		dis_share = (RelativeLayout) v.findViewById(R.id.dis_share);
		dis_office = (RelativeLayout) v.findViewById(R.id.dis_office);
		dis_shoping = (RelativeLayout) v.findViewById(R.id.dis_shoping);
		dis_family  = (RelativeLayout) v.findViewById(R.id.dis_family);
		
		viewPager = (ViewPager) view.findViewById(R.id.vp);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		advertAdapter = new AdvertPageAdapter();
		viewPager.setAdapter(advertAdapter);
		initScrollAdvert();
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(currentItem);
		// Converts 5.5 dp to pixels for this device, so the indicator dots keep the same physical
		// size at any screen density.
		indicator.setRadius(dip2px(getActivity(), 5.5f));
		indicator.setFillColor(getResources().getColor(R.color.common_title_background));
		indicator.setStrokeWidth(0);
		indicator.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	 private void setListener(){
		 dis_share.setOnClickListener(this);;
		 dis_office.setOnClickListener(this);
		 dis_shoping.setOnClickListener(this);
		 dis_family.setOnClickListener(this);
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

    /**
     * A time of zero gives an empty label; any other time is formatted as month-day hour:minute.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
	   
    /**分享平台*/
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS };
	    
	@Override
	public void onClick(View v) {
		
		// A new share image is built on every tile click, whichever tile was tapped.
		umImage = new UMImage(getActivity(),R.mipmap.ic_launcher);
		switch (v.getId()) {
		case R.id.dis_share:
			String title="几觅";
			String content="Hi，我正在用几觅，随时随地关爱父母家人，推荐你也试试哦！几觅，每天让爱多加一点！\nhttp://app.share.example/?p=jimi";
			String targetUrl ="http://app.share.example/?p=jimi";
			PlatformShareUtil.shareContentPlatform(getActivity(),content, title, targetUrl, umImage, platforms);
			break;
		case R.id.dis_office:
			shoppingUrl="http://www.vendor-site.example/";
			Intent intent = new Intent();
			intent.putExtra("isUrl", true);
			intent.putExtra("url", shoppingUrl);
			intent.putExtra("isShopping", false);
			intent.setClass(mContext, AdvertBrowerActivity.class);
			startActivity(intent);
			break;
		case R.id.dis_shoping:
			
			shoppingUrl="https://mobile.yangkeduo.com/duo_cms_mall.html?pid=YOUR_PID&sign=YOUR_SIGN&duoduo_type=2&launch_wx=0";
			Intent intent3 = new Intent();
			intent3.putExtra("isUrl", true);
			intent3.putExtra("url", shoppingUrl);
			intent3.putExtra("isShopping", true);
			intent3.setClass(mContext, AdvertBrowerActivity.class);
			startActivity(intent3);	
			break;
		case R.id.dis_family:
			// The family tile stops here when isCanJump returns true, when there is no network, or
			// when checkIsBind reports no binding.
			if(WhetherJumpUtil.isCanJump(mContext)){
				return;
			}
			if(!checkInternet()){
				return;
			}
			if(v.getId()==R.id.charge){
				
			}else{
		        if(!checkIsBind()){
			        return;
	    	    }
			}
			
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), MyFamilyActivity.class);
			startActivity(intent5);

			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads advertBeans for the count but imageViews for the pages, so both lists must have the
	 * same size or instantiateItem can go past the end of imageViews.
	 */
	private class AdvertPageAdapter extends PagerAdapter {
		/** 获得所有的图片的大小 **/
		@Override
		public int getCount() {
			return advertBeans==null?0:advertBeans.size();
		}


		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView((View)imageViews.get(position));
			return imageViews.get(position);
			}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the ImageView itself, so a page matches its view by identity.
			return view == object;
		}
		
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	
	/**
	 * Does nothing unless the reply has an "advertising" array. Any missing field throws
	 * JSONException, which onResponse catches, leaving the old banner in place.
	 */
	private void parseJsonData(JSONObject result) throws JSONException {
		if(result.has("advertising")){
			JSONArray objArray = result.getJSONArray("advertising");
			shoppingUrl = result.getString("shopping_url");
			List<AdvertBean> list = new ArrayList<>();
			for (int i = 0; i < objArray.length(); i++) {
				AdvertBean advertBean = new AdvertBean();
				JSONObject obj = objArray.getJSONObject(i);
				advertBean.setTitle(obj.getString("advTitle"));
				advertBean.setContent(obj.getString("advDesc"));
				advertBean.setUrl(obj.getString("webUrl"));
				advertBean.setImgUrl(obj.getString("advImg"));
				advertBean.setOtherId(obj.getString("otherId"));
				advertBean.setAdvType(obj.getString("advType"));
				list.add(advertBean);
			}
			if (advertBeans != null) {
				advertBeans.clear();
			}
			advertBeans.addAll(list);
			// New ImageViews are created for every advert, and each image starts loading before
			// the adapter is told the data changed.
			imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < advertBeans.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				executeImageLoad(advertBeans.get(i).getImgUrl(), imageView);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(imageView);
			}
			setLastUpdateTime();
			advertAdapter.notifyDataSetChanged();
			if (!imageViews.isEmpty()) {
				// Keeps the current page if it still exists, or clamps it to the last one: with
				// the pager on page 4 and two new adverts, page 1 is selected and gets its click
				// action.
				new MyPageChangeListener().onPageSelected(Math.min(viewPager.getCurrentItem(), imageViews.size() - 1));
			}
		}
		
	}
	
	/**
	 * Builds one advert with no URL and no type, so the banner shows a single default page while
	 * offline or after a failed request.
	 */
	private void addTestData() {
		advertBeans = new ArrayList<>();
		AdvertBean advertBean = new AdvertBean();
		advertBean.setContent("无网络连接。。。");
		advertBean.setImgUrl("w");
		imageViews = new ArrayList<ImageView>();
		advertBeans.add(advertBean);
		
		for (int i = 0; i < advertBeans.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			executeImageLoad(advertBeans.get(i).getImgUrl(), imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		}
		advertAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 图片加载
	 */
	private void executeImageLoad(String imgUrl,ImageView image){
		// A null or empty image URL leaves the ImageView blank; other URLs load with banner_one
		// shown while loading and on error.
		if(imgUrl==null||imgUrl.equals("")){
			return;
		}
		HttpClientUtil.httpImageLoader(imgUrl, image, R.drawable.banner_one,R.drawable.banner_one , null,
				DiscoverFragment.class.getSimpleName());
	}

	private class ScrollTask implements Runnable {
		public void run() {
			// Advances the index modulo the page count: with three pages, index 2 becomes 0, so
			// the banner wraps to the start.
			synchronized (viewPager) {
				if (imageViews.isEmpty()) {
					return;
				}
				currentItem = (currentItem + 1) % (imageViews.size());
				// The executor thread must not touch the pager, so the move is handed to the
				// handler.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/** 使用Handler切换图片 **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem,true);
		}
	};

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Only sends the request. The reply arrives later through onResponse or
			// onErrorResponse, so onPostExecute ends the pull indicator without waiting for new
			// data.
			getAdvertForServer();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullScrollView.onPullDownRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private void initScrollAdvert(){
		getAdvertForServer();
	}
	private void getAdvertForServer(){
		Map<String,String> map = new HashMap<>();
		HttpClientUtil.addVolComm(getActivity(), map);
		// Both listeners are this fragment, so success goes to onResponse and network failure to
		// onErrorResponse.
		HttpClientUtil.httpPostForNormal("http://api.server.example:8074/yunTP/api/advertising/get.do", map, this, this, null);
	}
	
	
	@Override
	public void onResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			String retCode = obj.getString("ret_code");
			
			// A ret_code of "0" means success; any other code ends the refresh, falls back to the
			// placeholder and shows ret_msg when present.
			if("0".equals(retCode)){
				Log.d("dbg", "obj=="+obj);
				parseJsonData(obj);
			}else{
				mPullScrollView.onPullDownRefreshComplete();
				addTestData();
				if(obj.has("ret_msg")){
					showMessage(obj.getString("ret_msg"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("dbg", "VolleyError=="+error);
		mPullScrollView.onPullDownRefreshComplete();
		// Any network error replaces the banner with the single placeholder page.
		addTestData();
	}
	

	@Override
	public void onStart() {
		// A shut-down executor cannot be restarted, so each onStart creates a new one, which
		// onStop then shuts down.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 显示出来后，每隔mChangeTime秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
				mChangeTime, mChangeTime, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	//获取相关绑定信息
	private ArrayList<BindListBean> getBindData(){
		// Reads bound users from the local T_BINDER table: BINDER_ID becomes the parent id and
		// BINDER_NAME the remark. A null or empty query result gives an empty list.
		ArrayList<BindListBean> bindBeanList = new ArrayList<BindListBean>();
		List<Map<String, String>> dataList = Access.getListMap("select * from T_BINDER where BIND_STATUS = '1'");
		BindListBean bindUserBean;
		if(dataList!=null){
			int size = dataList.size();
			if(size>0){
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					bindUserBean = new BindListBean();
					bindUserBean.setParent_id(map.get("BINDER_ID"));
					bindUserBean.setRemark(map.get("BINDER_NAME"));
					// Checks the status again row by row, so only rows whose BIND_STATUS is
					// exactly "1" are returned.
					if(map.get("BIND_STATUS").equals("1")){
						bindBeanList.add(bindUserBean);
					}
				}
			}
		}
		return bindBeanList;
	}
}
