/*
 * Shows a device's recorded track for one day on an AMap map and replays it with a moving marker.
 * Choosing a date in the three-card calendar pager builds a start and end time,
 * getTracksFromServer posts them through HttpClientUtil, and onResponse parses the gps_json array
 * into dBeans. setLinesOfTrack then draws the route polyline and keeps it in mVirtureRoad, and
 * setMarkOfTrack adds the start, end, per-point address and moving markers. The play button starts
 * moveLooper's background thread, which walks the polyline in small steps and sleeps TIME_INTERVAL
 * ms per step; the isPlay and playback fields are how other code stops it. The MapView must be
 * handed the activity's create, resume, pause and destroy calls.
 */
package com.cymevex.app.function.track;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.CalendarViewAdapter;
import com.cymevex.app.bean.CustomDateBean;
import com.cymevex.app.bean.DeviceLoactionBean;
import com.cymevex.app.customview.CalendarCardView;
import com.cymevex.app.customview.MySeekBar;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.CalendarDateUtil;
import com.cymevex.app.utils.CommUtils;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ToastUtils;
import com.jimi.child.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the calendar cell listener and both Volley listeners, so it is passed twice
 * to httpPostForNormal for one request.
 */
public class MyTrackHistoryActivity extends BaseActivity implements
		CalendarCardView.OnCellClickListener, Response.ErrorListener,
		Response.Listener<String> {

	/**
	 * Also used as the Volley request tag for the track request.
	 */
	private static final String TAG = MyTrackHistoryActivity.class
			.getSimpleName();
	
	private AMap aMap;
	private MapView mapView;
	private ViewPager mViewPager;
	/**
	 * Starts equal to the pager's first item (498), so the first swipe compares against the right
	 * index in measureDirection.
	 */
	private int mCurrentIndex = 498;
	private ImageButton preImgBtn, nextImgBtn;
	/**
	 * Holds the adapter's three reused cards; a pager position modulo 3 picks the card that is on
	 * screen.
	 */
	private CalendarCardView[] mShowViews;
	private CalendarViewAdapter<CalendarCardView> adapter;
	private TextView monthText;
	private LinearLayout showCalendar;

	private ImageView player;
	private MySeekBar mSeekBar;
	/**
	 * Volatile because the UI thread clears it to pause and the playback thread both reads it and
	 * clears it at the end of the track.
	 */
	private volatile boolean isPlay;
	/** The playback thread that runs now; one that a pause, a new play or leaving the screen left behind ends. */
	private volatile Thread playback;
	private Button speedDegree;
	private PolylineOptions pos;
	/**
	 * Route drawn from the last parsed response; its points are the replay path, and the seek bar
	 * runs from 0 to points-1 over it.
	 */
	private Polyline mVirtureRoad;
	private Marker mMarker;
	static enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	/**
	 * First track point after any coordinate conversion; the playback thread puts the moving
	 * marker back here when replay stops.
	 */
	private LatLng startPoint;
    private int isTwoSpeed = 1;
    /**
     * Step length in degrees along a segment, taken once per sleep; see getXMoveDistance for how
     * it splits into a latitude step.
     */
    private static final double DISTANCE = 0.0001;
	/**
	 * Start, end and per-point address markers, kept so a map tap can hide any open info window;
	 * cleared with the map before each new request.
	 */
	private ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Static and read by the playback thread before every sleep, so a speed chosen during playback
	 * applies from the next step.
	 */
	private static int TIME_INTERVAL = 600;

	/**
	 * Created on the UI thread, so the playback thread can post what==1 here to reset the play
	 * icon on the UI thread when the last point is reached.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				player.setImageResource(R.drawable.player_default);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_track_history);
		setTitleText(R.string.track_replay);
		setRightTitleBg(R.drawable.rili);
		// The bundle is passed on because the MapView's own onCreate needs it before the map can
		// be used.
		findView(savedInstanceState);
	}

	protected void findView() {

	}

	protected void setListener() {

	}

	protected void initData() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_right_text:
			// The calendar icon in the title bar toggles the calendar panel.
			if (showCalendar.getVisibility() == View.GONE) {
				showCalendar.setVisibility(View.VISIBLE);
			} else {
				showCalendar.setVisibility(View.GONE);
			}
			break;
		case R.id.btnPreMonth:
			// With the panel hidden the arrows step the shown day back or forward on the current
			// card; with it shown they flip the pager by one page, which then updates the month
			// through onPageSelected.
			mShowViews = adapter.getAllItems();
			if (showCalendar.getVisibility() == View.GONE) {
				CustomDateBean showDate = mShowViews[mViewPager.getCurrentItem() % 3]
						.getMyShowDate();
				mShowViews[mViewPager.getCurrentItem() % 3]
						.setMyShowDate(showDate.getPreDay());
			} else {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
			break;
		case R.id.btnNextMonth:
			mShowViews = adapter.getAllItems();
			if (showCalendar.getVisibility() == View.GONE) {
				CustomDateBean showDate = mShowViews[mViewPager.getCurrentItem() % 3]
						.getMyShowDate();
				mShowViews[mViewPager.getCurrentItem() % 3]
						.setMyShowDate(showDate.getNextDay());
			} else {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
			break;
		case R.id.player:
			// Playback is only offered after a response has filled dBeans with at least one point.
			if(dBeans != null && dBeans.size() > 0){
			   setPlayStatue();}
			break;
		case R.id.speedDegree:
              setplaySpeed();
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	private void findView(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		// Must run before getMap, since the map is only usable once the view has received
		// onCreate.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setLogoPosition(3);
		
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
			
				// Returning false leaves the map's default handling of the click in place, such as
				// showing the marker's info window.
				return false;
			}
		});
		
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
		    	// Tapping anywhere on the map closes every info window that is open.
		    	for(Marker m:mMarkers){
		    		if(m.isInfoWindowShown()){
	    		 m.hideInfoWindow();
		    		}
		    	}
		     }
		});

		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		preImgBtn = (ImageButton) findViewById(R.id.btnPreMonth);
		nextImgBtn = (ImageButton) findViewById(R.id.btnNextMonth);
		monthText = (TextView) findViewById(R.id.tvCurrentMonth);
		preImgBtn.setOnClickListener(this);
		nextImgBtn.setOnClickListener(this);
		monthText.setOnClickListener(this);

		showCalendar = (LinearLayout) findViewById(R.id.showCalendar);
		showCalendar.setVisibility(View.GONE);

		// Only three cards exist for the whole pager; positions are mapped onto them modulo 3.
		CalendarCardView cardViews[] = new CalendarCardView[3];
		for (int i = 0; i < 3; i++) {
			cardViews[i] = new CalendarCardView(this, this);
		}
		adapter = new CalendarViewAdapter<CalendarCardView>(cardViews);
		setViewPager();

		player = (ImageView) findViewById(R.id.player);
		speedDegree = (Button) findViewById(R.id.speedDegree);
		mSeekBar = (MySeekBar) findViewById(R.id.mSeekBar);

		player.setOnClickListener(this);
		speedDegree.setOnClickListener(this);
	}

	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		// Starting near the middle of the adapter's range lets the user page both back and
		// forward; this value must match mCurrentIndex.
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// measureDirection must run first because it sets mDirection, which
				// updateCalendarView reads and then resets.
				measureDirection(position);
				updateCalendarView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The playback thread checks playback != this on every step, so clearing the field here
		// ends it at its next check.
		playback = null;
		mapView.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	private void setPlayStatue() {
		// Pausing only clears the flag; the thread notices at its next check, then resets the seek
		// bar and puts the marker back at the start.
		if (isPlay) {
			isPlay = false;
			player.setImageResource(R.drawable.player_default);
		} else{
			if(mVirtureRoad != null && mVirtureRoad.getPoints().size() > 0){
			    // The seek bar range is the point indexes, for example 5 points give progress 0 to
			    // 4.
			    mSeekBar.setMax(mVirtureRoad.getPoints().size()-1);
			    // The flag must be set before the thread starts, or its while (isPlay) loop would
			    // exit at once.
			    isPlay = true;
				moveLooper();
			    player.setImageResource(R.drawable.player_down);
			    }else{
				ToastUtils.showTip(this, R.string.map_no_trackline);
			}
		}
	}
	
	@SuppressLint({"NewApi", "InlinedApi", "InflateParams"})
    private void setplaySpeed(){
	    // Each of the four dialog buttons closes the dialog and sets the sleep per step: 600, 300,
	    // 200 or 100 ms for 1X to 4X, so 2X halves the 1X time.
	    View DialogView = LayoutInflater.from(mContext).inflate(R.layout.set_speed_of_track, null);
	    final AlertDialog builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT)
	    .setView(DialogView).create();
	    final Button oButton = (Button) DialogView.findViewById(R.id.oneSpeed);
	    final Button tButton = (Button) DialogView.findViewById(R.id.twoSpeed);
	    final Button rButton = (Button) DialogView.findViewById(R.id.threeSpeed);
	    final Button fButton = (Button) DialogView.findViewById(R.id.fourSpeed);
	    oButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                   builder.dismiss();
                   TIME_INTERVAL = 600;
                   speedDegree.setText("1X");
			}
		});
	    tButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		       builder.dismiss();
		       TIME_INTERVAL = 300;
		       speedDegree.setText("2X");
		      }
		});
	    rButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
            builder.dismiss();
            TIME_INTERVAL = 200;
            speedDegree.setText("3X");
			}
		});
	    fButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.dismiss();
		        TIME_INTERVAL = 100;
		        speedDegree.setText("4X");
			}
		});
	    builder.show();
    }

	@Override
	public void clickDate(CustomDateBean date) {
		// A new date stops any playback and removes the moving marker before the old track is
		// cleared.
		if (isPlay) {
			if (mMarker != null) {
				mMarker.remove();
			}
			isPlay = false;
			player.setImageResource(R.drawable.player_default);
		}
		if (CalendarDateUtil.isCurrentMonth(date)
				&& date.getDay() == CalendarDateUtil.getCurrentMonthDay()) {
			monthText.setText(R.string.today);
		} else {
			monthText.setText(date.getYear() + getString(R.string.year)
					+ date.month + getString(R.string.month) + date.getDay()
					+ getString(R.string.day));
		}
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one; set() here leaves seconds and
		// milliseconds from the current time, so the range runs from about 00:00 to 23:59 of the
		// chosen day.
		c.set(date.getYear(), date.getMonth() - 1, date.getDay(), 0, 0);
		long start = c.getTimeInMillis();
		c.set(date.getYear(), date.getMonth() - 1, date.getDay(), 23, 59);
		long end = c.getTimeInMillis();
		showCalendar.setVisibility(View.GONE);
		getTracksFromServer(
				DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", start),
				DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", end));
	}

	/**
	 * For today the range ends at the current time rather than 23:59; start is that day at 00:00.
	 */
	private void getTodayTracks(CustomDateBean date) {
		Calendar c = Calendar.getInstance();
		long end = c.getTimeInMillis();
		c.set(date.getYear(), date.getMonth() - 1, date.getDay(), 0, 0);
		long start = c.getTimeInMillis();
		showCalendar.setVisibility(View.GONE);
		getTracksFromServer(
				DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", start),
				DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", end));
	}

	private void getTracksFromServer(String starttime, String endtime) {
		// Without a connection only the progress dialog is closed; the map and the old track stay
		// as they were.
		if (!checkInternet()) {
			closeProgress();
			return;
		}
		showProgress(getString(R.string.searching_his_track));
		// The map, marker list and old points are cleared before the request, so a failed request
		// leaves an empty map.
		aMap.removecache();
		aMap.clear();
		mMarkers.clear();
		if (dBeans != null) {
			dBeans.clear();
		}
		String id = PreferenceUtil.getId(this);
		String parent_id = PreferenceUtil.getParentID(this);
		String format = "yyyy-MM-dd HH:mm:ss";
		// The formatted date strings are turned back into timestamp strings by DateUtil before
		// being sent.
		String startTime = DateUtil.date2TimeStamp(starttime, format);
		String endTime = DateUtil.date2TimeStamp(endtime, format);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("parent_id", parent_id);
		params.put("user_type", "1");
		params.put("starttime", startTime);
		params.put("endtime", endTime);
		Log.i("获取轨迹时需要的参数：", "\n id == " + id + "\n parent_id == "
				+ parent_id + "\n starttime == " + starttime + "\n endtime == "
				+ endtime);
		// addVolComm adds the common request parameters to the same map before it is posted.
		HttpClientUtil.addVolComm(this, params);
		HttpClientUtil.httpPostForNormal("http://track.example:8074/yunTP/api/message/gps/get", params,
				this, this, TAG);
	}

	@Override
	public void changeDate(CustomDateBean date) {
		// An empty label means this is the first date notice from the calendar, so today's track
		// is loaded; later calls only relabel and do not fetch.
		if (monthText.getText().toString().equals("")) {
			monthText.setText(R.string.today);
			getTodayTracks(date);
		} else {
			if (CalendarDateUtil.isCurrentMonth(date)
					&& date.getDay() == CalendarDateUtil.getCurrentMonthDay()) {
				monthText.setText(R.string.today);
			} else {
				monthText.setText(date.getYear() + getString(R.string.year)
						+ date.month + getString(R.string.month)
						+ date.getDay() + getString(R.string.day));
			}
		}
	}

	/**
	 * Compares the new page with the last one, for example 498 to 499 gives RIGHT; an equal
	 * position leaves the direction as it was.
	 */
	private void measureDirection(int arg0) {
		if (arg0 > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;
		} else if (arg0 < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	private void updateCalendarView(int arg0) {
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			// The card at position modulo 3 is told to slide, for example position 499 uses card
			// 1.
			mShowViews[arg0 % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[arg0 % mShowViews.length].leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;
	}

	@Override
	public void onResponse(String arg0) {
		// The progress dialog is closed first on every path; a ret_code of 0 leads to parsing, any
		// other code shows ret_msg, and a JSON error is only printed.
		closeProgress();
		if (arg0 != null) {
			Log.i("getTrack result=", arg0);
			try {
				JSONObject obj = new JSONObject(arg0);
				int retCode = obj.getInt("ret_code");
				if (retCode == 0) {
					getDevicehistoryTrackList(obj);
				} else {
					ToastUtils.showTip(this, obj.getString("ret_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private ArrayList<DeviceLoactionBean> dBeans;

	private void getDevicehistoryTrackList(JSONObject obj) {
		try {
			// A new list is built on each response; each entry needs latitude, loc_type, lontitude
			// and timestamp as named in the JSON, or parsing stops with a JSONException.
			dBeans = new ArrayList<DeviceLoactionBean>();
			JSONArray lists = obj.getJSONArray("gps_json");
			for (int i = 0; i < lists.length(); i++) {
				DeviceLoactionBean bean = new DeviceLoactionBean();
				JSONObject obje = lists.getJSONObject(i);
				bean.setLat(obje.getString("latitude"));
				bean.setLoc_type(obje.getString("loc_type"));
				bean.setLon(obje.getString("lontitude"));
				bean.setTimestamp(obje.getString("timestamp"));
				dBeans.add(bean);
			}
			aMap.clear();
			// An empty gps_json array shows a toast and draws nothing.
			if (dBeans != null && dBeans.size() > 0) {
				setLinesOfTrack(dBeans);
				setMarkOfTrack(dBeans);
			} else {
				ToastUtils.showTip(this, "无定位数据");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		closeProgress();
		// NoConnectionError is a subclass of Volley's NetworkError, so it must be tested first or
		// the network message would hide it; error types not listed here show no toast.
		if (arg0 instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error, Toast.LENGTH_SHORT)
					.show();
		} else if (arg0 instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		} else if (arg0 instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error,
					Toast.LENGTH_SHORT).show();
		} else if (arg0 instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT)
					.show();
		} else if (arg0 instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		} else if (arg0 instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Every map coordinate passes through this single point; at present it returns its input
	 * unchanged.
	 */
	private LatLng getGDLatng(LatLng lng) {
		//不做坐标转换，原样返回
		return lng;
	}

	private void setLinesOfTrack(ArrayList<DeviceLoactionBean> bean) {
		//绘制路线
		PolylineOptions pos = new PolylineOptions();

		for (DeviceLoactionBean deviceLoactionBean : bean) {
			LatLng lng = null;
			// Points whose loc_type is not "gaode" go through CommUtils.bd_decrypt, which returns
			// a "lat,lon" string; index 0 becomes latitude and index 1 longitude.
			if (!deviceLoactionBean.getLoc_type().equals("gaode")) {//如果不是高德地图则进行百度地图处理，避免偏差
               //百度地图偏差修正
				String pos1 = CommUtils.bd_decrypt(Double.parseDouble(deviceLoactionBean.getLat()), Double.parseDouble(deviceLoactionBean.getLon()));
				String[] array = pos1.split("[,]");
				lng = new LatLng(Double.parseDouble(array[0]),Double.parseDouble(array[1]));
			} else {
				lng = new LatLng(Double.parseDouble(deviceLoactionBean.getLat()),Double.parseDouble(deviceLoactionBean.getLon()));
			}
			lng = getGDLatng(lng);
			// Colour and width are set again for each point, and the last call decides them.
			pos.add(lng).color(0xFF54FF9F).width(10);
		}
		// Kept so playback can read the converted points straight from the drawn line.
		mVirtureRoad = aMap.addPolyline(pos);
	}

	/**
	 * Start and end are read from dBeans, which is the list the caller passes in; the caller makes
	 * sure it is not empty.
	 */
	private void setMarkOfTrack(ArrayList<DeviceLoactionBean> bean) {
        //查询车辆运动起点与终点坐标
		DeviceLoactionBean startBean = dBeans.get(0);
        //如果运动起点坐标是百度地图则进行偏移修正，避免偏差
		if(!startBean.getLoc_type().equals("gaode")){
			String pos1 = CommUtils.bd_decrypt(Double.parseDouble(startBean.getLat()), Double.parseDouble(startBean.getLon()));
			String[] array = pos1.split("[,]");
			startPoint = new LatLng(Double.parseDouble(array[0]),Double.parseDouble(array[1]));
		}else{
		startPoint = new LatLng(Double.parseDouble(startBean.getLat()), Double.parseDouble(startBean.getLon()));
		}
		//移动地图地点到到起点
		CameraUpdate cameraUpdate = CameraUpdateFactory
		.newCameraPosition(new CameraPosition(getGDLatng(startPoint), 18, 0, 30));//第一个位置移到地图显示时的中心
		// The camera moves to the start at zoom 18, tilt 0 and bearing 30.
		aMap.animateCamera(cameraUpdate);

		LatLng lng_start = null;
		lng_start = startPoint;
		 lng_start = getGDLatng(lng_start);
		// 起点标记设置
		 Marker startMarker = aMap.addMarker(new MarkerOptions()
		 .position(lng_start) 
		 .icon(BitmapDescriptorFactory
		 .fromBitmap(BitmapFactory.decodeResource(getResources(),
		 R.drawable.nav_route_result_start_point)))
		 .anchor(0.5f, 0.5f));
		//终点坐标
		 LatLng lng_end =null;
		// The end marker uses the last point, converted the same way as the start.
		if(!dBeans.get(dBeans.size() - 1).getLoc_type().equals("gaode")){
			//如果是百度地图
		 String pos1 = CommUtils.bd_decrypt(Double
		 .parseDouble((dBeans.get(dBeans.size() -
		 1)).getLat()), Double.parseDouble((dBeans.get(dBeans.size() -
		 1)).getLon()));
		 String[] array = pos1.split("[,]");
		 lng_end = new LatLng(Double.parseDouble(array[0]),Double.parseDouble(array[1]));
		}else{
			 lng_end = new LatLng(Double.parseDouble(dBeans.get(dBeans.size() -
				 1).getLat()), Double.parseDouble((dBeans.get(dBeans.size() -
				 1)).getLon()));
		}
		lng_end = getGDLatng(lng_end);
		 // 终点标记设置
		 Marker endMarker = aMap.addMarker(new MarkerOptions()
		 .position(lng_end)
		 .icon(BitmapDescriptorFactory
		 .fromBitmap(BitmapFactory.decodeResource(getResources(),
		 R.drawable.nav_route_result_end_point)))
		 .anchor(0.5f, 0.5f));
		 
         //将起点与终点标记加入集合
		 mMarkers.add(startMarker);
		 mMarkers.add(endMarker);
		// One reverse-geocode request is sent per point; each path marker is added only when its
		// result comes back, so these markers show up after the moving marker, in the order the
		// results arrive.
		for (int i = 0; i < bean.size(); i++) {

			DeviceLoactionBean realyBean = new DeviceLoactionBean();
			//如果不是高德地图，则进行百度地图的修正，避免偏差
			if (!bean.get(i).getLoc_type().equals("gaode")) {
				String pos = CommUtils.bd_decrypt(Double.parseDouble(bean.get(i).getLat()), Double.parseDouble(bean.get(i).getLon()));
				String[] array = pos.split("[,]");
				realyBean.setLat(array[0]);
				realyBean.setLon(array[1]);
			} else {
				realyBean.setLat(bean.get(i).getLat());
				realyBean.setLon(bean.get(i).getLon());
			}
			realyBean.setTimestamp(bean.get(i).getTimestamp());

			getAddress(realyBean);
		}
		// The moving marker is added last so that mMarker refers to it and not to the start
		// marker.
		drawStrartMarkers(getGDLatng(startPoint));
	}
    /**
     * 绘制小车辆图标
     * @param startPoint
     */
	public void drawStrartMarkers(LatLng startPoint) {
		// Replaces the field each time; callers remove the old moving marker first where one
		// exists.
		mMarker = aMap.addMarker(new MarkerOptions()
				.position(startPoint )
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.center)));
		mMarker.setAnchor(0.5f, 0.5f);
	}
	/**
	 * 轨迹回放
	 */
	public void moveLooper() {
		
		// A new thread is made on each play, and assigning it to playback makes any older thread
		// return at its next check.
		playback = new Thread() {

			public void run() {
				int run = 0;
				while (isPlay) {
					
					for (int i = 0; i < mVirtureRoad.getPoints().size(); i++) {
						if (playback != this) {
							return;
						}
						// At the last index the thread clears isPlay and posts message 1; the
						// check below then resets the seek bar and marker and breaks before get(i
						// + 1) would be read.
						if(i == mVirtureRoad.getPoints().size()-1){
							isPlay =  false;
							mHandler.sendEmptyMessage(1);
						}
						if (isPlay == false) {	
							mSeekBar.setProgress(0);
							mMarker.remove();
							drawStrartMarkers(getGDLatng(startPoint));
							break;
						}
						mSeekBar.setProgress(i);
						// This local shadows the startPoint field; the reset above uses the field.
						LatLng startPoint = mVirtureRoad.getPoints().get(i);
						LatLng endPoint = mVirtureRoad.getPoints().get(i + 1);
						mMarker.setPosition(startPoint);
						mMarker.setRotateAngle((float) getAngle(startPoint, endPoint));

						// endpoint 在 左上 右上 左下 右下 位置移动 x,y 增减性不同
						double slope = getSlope(startPoint, endPoint);
						// 是不是正向的标示（向上设为正向）
						boolean isReverse = (startPoint.latitude > endPoint.latitude);

						// With latitude = slope * longitude + intercept, the step loop can get the
						// longitude from each latitude it visits.
						double intercept = getInterception(slope, startPoint);

						// getXMoveDistance is always positive and the loop subtracts it, so it is
						// negated when heading north (isReverse false) to make the latitude rise.
						double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);

						// The loop runs while (j > end) equals isReverse: heading north it runs
						// until j passes the end latitude, heading south until j falls to it or
						// below.
						for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j
								- xMoveDistance) {
							
							if (isPlay == false || playback != this) {
								break;
							}
							LatLng latLng = null;
							// Slope 0 means both points share a latitude; the loop is entered and
							// left at once, so such a segment is skipped with no sleep.
							if (slope == 0) {
								break;
							}
							if (slope != Double.MAX_VALUE) {
								// Longitude follows from the line, lon = (lat - intercept) /
								// slope.
								latLng = new LatLng(j, (j - intercept)/ slope);
							} else {
								// On a north-south segment the longitude stays fixed.
								latLng = new LatLng(j, startPoint.longitude);
							}
							++run;
							mMarker.setPosition(latLng);
							CameraUpdate cameraUpdate = CameraUpdateFactory
									.newCameraPosition(new CameraPosition(
											latLng, 18, 0, 30));
							aMap.animateCamera(cameraUpdate);
							try {
								// With DISTANCE 0.0001 at 1X, a north-south segment 0.001 degrees
								// long takes about 10 steps, or roughly 6 seconds.
								Thread.sleep(TIME_INTERVAL);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		playback.start();
	}

	/**
	 * 根据点获取图标转的角度
	 */
	private double getAngle(int startIndex) {
		// Needs a following point; the last index has none and throws.
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getAngle(startPoint, endPoint);
	}

	/**
	 * 根据两点算取图标转的角度
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint) {

		double slope = getSlope(fromPoint, toPoint);
		// A north-south segment gives 0 heading north and 180 heading south.
		if (slope == Double.MAX_VALUE) {
			if (toPoint.latitude > fromPoint.latitude) {
				return 0;
			} else {
				return 180;
			}
		}
		float deltAngle = 0;
		// The product has the sign of the longitude change, so 180 is added when moving west; for
		// example slope 1 to the north-east gives 45 - 90 = -45 degrees, and to the south-west
		// 135.
		if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
			deltAngle = 180;
		}
		double radio = Math.atan(slope);
		double angle = 180 * (radio / Math.PI) + deltAngle - 90;
		return angle;

	}

	/**
	 * 获取点的截距
	 */
	private double getInterception(double slope, LatLng point) {

		// Solves latitude = slope * longitude + b for b at the given point.
		double interception = point.latitude - slope * point.longitude;
		return interception;
	}

	/**
	 * 计算每次google 增长不同纬度的x,y值 注意是减去，不是相加
	 */
	private double getXMoveDistance(double slope) {
		// For a north-south segment the whole step goes to latitude.
		if (slope == Double.MAX_VALUE) {
			return DISTANCE;
		}
		// Gives the latitude part of a step of length DISTANCE along the line, for example slope 1
		// gives 0.0001 / sqrt(2), about 0.0000707.
		return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
	}

	/**
	 * 根据点获取斜率
	 */
	private double getSlope(int startIndex) {
		if ((startIndex + 1) >= mVirtureRoad.getPoints().size()) {
			throw new RuntimeException("index out of bonds");
		}
		LatLng startPoint = mVirtureRoad.getPoints().get(startIndex);
		LatLng endPoint = mVirtureRoad.getPoints().get(startIndex + 1);
		return getSlope(startPoint, endPoint);

	}

	/**
	 * 计算两点间斜率
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint) {
		// Equal longitudes would divide by zero, so Double.MAX_VALUE is returned as a marker value
		// that callers test for.
		if (toPoint.longitude == fromPoint.longitude) {
			return Double.MAX_VALUE;
		}
		double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
		return slope;

	}
	/**
	 * 根据经纬度转换成地址(高德地图)
	 */
	private void getAddress(final DeviceLoactionBean bean){
		   // Each point gets its own GeocodeSearch and listener so the callback can write into
		   // that point's bean.
		   GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		   geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
				
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result,
					int arg1) {
				String address = "";
				// With no result or no address the snippet is left empty, but the marker is still
				// added.
				if (result != null && result.getRegeocodeAddress() != null) {
					address = result.getRegeocodeAddress().getFormatAddress();
				}
				bean.setAddress(address);
				LatLng lng = new LatLng(Double.parseDouble(bean.getLat()),
				Double.parseDouble(bean.getLon()));
				lng = getGDLatng(lng);
			    Marker marker = aMap.addMarker(new MarkerOptions()
			       .title(bean.getTimestamp())
				   .snippet(bean.getAddress())
				   .position(lng)
                   .icon(BitmapDescriptorFactory.fromResource(R.drawable.path)));
			   // Added to mMarkers so a map tap also hides this marker's info window.
			   mMarkers.add(marker);
			} 
		   });
		  //高德地图逆地理编码查询条件
           LatLonPoint lp = new LatLonPoint(Double.parseDouble(bean.getLat()), Double.parseDouble(bean.getLon()));
		   // The lookup uses a 200 radius and AMap coordinates; the result arrives through
		   // onRegeocodeSearched above.
		   RegeocodeQuery query = new RegeocodeQuery(lp, 200,
		   GeocodeSearch.AMAP);
		   //高德地图根据经纬度查询地址 
		   geocoderSearch.getFromLocationAsyn(query);
	}

}
