/*
 * Shows on a map where the device of the bound parent account last reported, and lets the user ask
 * that device for a fresh position. getLocationTimely posts a position request, starts a
 * three-minute timer and a spinning title button, and schedules a 15-second fallback. The position
 * then arrives either as a local "GPS_MSG" broadcast or, if none has come by then, through getData
 * polling the server. Both paths store oldLatLon and oldTime, cache the coordinates under the
 * parent id plus "_other_id", and start an asynchronous reverse geocode. The geocode result
 * reaches the handler as message 10, which redraws the single marker and the info panel.
 * Separately, the activity acts as the map's LocationSource to centre once on the phone's own
 * position, and its buttons open track history, external navigation and a remote flashlight
 * request.
 */
package com.cymevex.app.function.track;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.RoutePara;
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
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.zalnolio.c2c.base.view.CircleImageView;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.CommUtils;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.Logger;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ToastUtils;
import com.jimi.child.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationSource and AMapLocationListener so that a location client owned by this class
 * feeds the map's own-location layer, and is also the Volley error listener passed by getData and
 * getLocationTimely.
 */
public class MyTrajectoryActivity extends BaseActivity implements LocationSource,AMapLocationListener,AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, Response.ErrorListener {

    private Button rightBt,mapFoot,mapLoaction,mapDevice,mapNav;

    private Context context;

    /**
     * Reused options list, cleared and refilled with exactly one entry on each message 10 before
     * being handed to addMarkers.
     */
    private ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();

    /**
     * Markers returned by the last addMarkers call; its first element becomes currentMarker.
     */
    private ArrayList<Marker> markerList = new ArrayList<Marker>();

    private CircleImageView markerPhoto;

    private MapView mapView;

    /**
     * Inflated marker layout holding the avatar; BitmapDescriptorFactory.fromView turns it into
     * the marker icon when the marker is built.
     */
    private View markerView;

    /**
     * Callback the map hands in through activate; it is null after deactivate, and
     * onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private MapLocationListener mMapListener;

    private AMapLocationClient mLocationClient = null;

    private AMapLocationClientOption mLocationOption = null;

    private GeocodeSearch geocoderSearch;

    /**
     * Phone's own position from the last successful fix; the navigation button wired in initView
     * requires it to be non-null.
     */
    private LatLng currentLatng;

    private String currentCity;

    private AMap aMap;

    private MyLocationStyle mLocationStyle;

    private LinearLayout pop_layout;

    private TextView name_tv,pos_tv,date_tv,flashlight_tv;

    private Marker currentMarker;

    /**
     * Compared against gpsMsgTime in the receiver; a broadcast stamped more than 180000 ms after
     * this value is not used.
     */
    private long gpsTime = 0;//点击定位时间

    /**
     * Zero means no broadcast has arrived since the last request, and runnable reads it to decide
     * whether to poll.
     */
    private long gpsMsgTime = 0;//收到定位时间

    private Boolean isChange = false;

    /**
     * Set to the current epoch milliseconds, as a string, just before the request is posted;
     * getData sends it as starttime.
     */
    private String sendRequest;// 向后台请求的时间

    private String endName;

    private String startName;// 获取当前位置的名字

    /**
     * Endless three-second rotation of the title button, shown while a fresh position is awaited
     * and paused wherever the wait ends.
     */
    private ObjectAnimator refreshingAnimation;

    RelativeLayout mainLayout;

    /**
     * Mirrors whether pop_layout is visible; every toggle updates the flag and the visibility
     * together.
     */
    private boolean isShow = false;

    /**
     * Last reported device position, written by getData or the receiver before geocoding and read
     * by message 10 to place the marker.
     */
    private LatLng oldLatLon;

    /**
     * Timestamp of that position; it is emptied at the start of each request so the receiver can
     * tell whether a position has already been taken.
     */
    private String oldTime;

    String addressString = "";

    private static final String TAG = MyTrajectoryActivity.class.getSimpleName();

    /**
     * Callback type carrying an address and a code; here it is only stored by setMapListener.
     */
    public interface MapLocationListener {
        public void onLoactionUserPlace(String address, int code);
    }

    public void setMapListener(MapLocationListener mListener) {
        this.mMapListener = mListener;
    }

    /**
     * Dispatches every registered click by view id. The footprint, locate, device and navigation
     * actions run only when WhetherJumpUtil.isCanJump returns false, and all of these except the
     * device button also need a bound parent account, checked through checkIsBind.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map:
                // Tapping the map view only hides the panel and never opens it.
                if (isShow) {
                    isShow = false;
                    pop_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.mapFoot:
                if (!WhetherJumpUtil.isCanJump(this)) {
                    if (checkIsBind()) {
                        Intent intent = new Intent(this, MyTrackHistoryActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.mapLoaction:
                if (!WhetherJumpUtil.isCanJump(this)) {
                    if (checkIsBind()) {
                        getLocationTimely();
                    }
                }
                break;
            case R.id.mapDevice:
                if (!WhetherJumpUtil.isCanJump(this)) {
                    // Re-centres on the phone itself, which needs no binding because it uses the
                    // local location client.
                    getUserCurrentLocation();
                }
                break;
            case R.id.mapNav:
                if (!WhetherJumpUtil.isCanJump(this)) {
                    if (checkIsBind()) {
                        // Navigation is launched only when this package is installed; otherwise a
                        // toast is shown.
                        String packageName = "com.autonavi.minimap";
                        if (isInstallByread(packageName)) {
                            openGaoDeMap();
                        } else {
                            ToastUtils.showTip(this, "未安装高德导航应用程序");
                        }
                    }
                }
                break;
            case R.id.pop_layout:
                if (isShow) {
                    isShow = false;
                    pop_layout.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    pop_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.flashlight_tv://控制手电筒
                // Request body names this user as sender and the parent id as the target, and it
                // goes through addVolComm before posting.
                Map<String, String> map = new HashMap<String, String>();
                map.put("site_code", "child");
                map.put("user_id", PreferenceUtil.getId(this));
                map.put("to_user_id", PreferenceUtil.getParentID(this));
                HttpClientUtil.addVolComm(MyTrajectoryActivity.this, map);
                // 子账号对应的是父账号id
                HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/remote/flashlight.do", map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.e("MyTrajectoryActivity", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without ret_code shows no toast at all, and any nonzero
                            // code is reported as a failure.
                            if (jsonObject.has("ret_code")) {
                                int ret_code = jsonObject.getInt("ret_code");
                                if (ret_code == 0) {
                                    ToastUtils.showTip(MyTrajectoryActivity.this, "请求手电筒请求已发送成功");
                                } else {
                                    ToastUtils.showTip(MyTrajectoryActivity.this, "网络请求失败，无法发送手电筒请求");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.showTip(MyTrajectoryActivity.this, "网络请求失败，无法发送手电筒请求");
                    }
                }, "flashlight");
                break;
            case R.id.exit:
                finish();
                break;
        }
    }

    /**
     * Binds views by id and then builds the marker icon; it must run after setContentView, which
     * onCreate does first.
     */
    protected void findView() {
        mapView = (MapView) findViewById(R.id.map);
        mapFoot = (Button) findViewById(R.id.mapFoot);
        mapLoaction = (Button) findViewById(R.id.mapLoaction);
        mapDevice = (Button) findViewById(R.id.mapDevice);
        mapNav = (Button) findViewById(R.id.mapNav);
        pop_layout = (LinearLayout) findViewById(R.id.pop_layout);
        name_tv = (TextView) findViewById(R.id.name_tv);
        pos_tv = (TextView) findViewById(R.id.pos_tv);
        date_tv = (TextView) findViewById(R.id.date_tv);
        flashlight_tv = (TextView) findViewById(R.id.flashlight_tv);
        setIcon();
    }
    /**
     * Rebuilds the marker view from the saved head-photo preference. Only http or https URLs are
     * loaded through Picasso, with a placeholder while loading and a fallback image on error; any
     * other value gets the default head image. getLocationTimely calls this again on each accepted
     * request, so the icon picks up a newer photo.
     */
    private void setIcon() {
        markerView = getLayoutInflater().inflate(R.layout.map_location_marker, null);
        markerPhoto = (CircleImageView) markerView.findViewById(R.id.map_location_marker_img);

        // 设置保存的头像
        String headphoto=PreferenceUtil.getStringValue(this,"headphoto");
        if(headphoto.startsWith("http://") || headphoto.startsWith("https://")){
            Picasso.with(mContext).load(headphoto).placeholder(R.drawable.photo_head_default).error(R.drawable.photo_default).into(markerPhoto);
        }else{
            markerPhoto.setImageResource(R.drawable.photo_head_default);
        }
    }

    /**
     * Relies on geocoderSearch already existing, so onCreate creates it before calling this.
     */
    protected void setListener() {
        mapFoot.setOnClickListener(this);
        mapLoaction.setOnClickListener(this);
        mapDevice.setOnClickListener(this);
        mapNav.setOnClickListener(this);
        pop_layout.setOnClickListener(this);
        mapView.setOnClickListener(this);
        flashlight_tv.setOnClickListener(this);

        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {


            @Override
            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

            }

            // Both the broadcast path and getData end here. A null result or address yields an
            // empty string, so message 10 still draws the marker, just with an empty address.
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                closeProgress();
                String formatAddress = "";
                if (result != null && result.getRegeocodeAddress() != null) {
                    formatAddress = result.getRegeocodeAddress().getFormatAddress();
                }
                // Passing the address to the handler as message 10 keeps the marker and text
                // updates inside handleMessage.
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = formatAddress;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Setting this class as the source and enabling the layer lets the map call activate, which
     * starts the client when none is running.
     */
    private void getUserCurrentLocation() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
    }

    /**
     * Sets zoom 15, hides the compass and the zoom controls, and registers the marker, info-window
     * and map-click handlers. The location style uses a fully transparent stroke and fill, so no
     * accuracy circle is drawn.
     */
    private void initMapData() {

        aMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        aMap.getUiSettings().setCompassEnabled(false);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng arg0) {
                // Any tap on the map closes the info window of the current marker and of every
                // marker from the last batch.
                if (currentMarker != null) {
                    currentMarker.hideInfoWindow();
                }
                if (markerList != null) {
                    for (Marker marker : markerList) {
                        marker.hideInfoWindow();
                    }
                }
            }
        });
        mLocationStyle = new MyLocationStyle();
        mLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        mLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(mLocationStyle);
        hideDefaultSmartLarge();
    }

    private void hideDefaultSmartLarge() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Order matters here. The MapView must receive onCreate before getMap, and aMap and
     * geocoderSearch must exist before initMapData and setListener use them. The receiver is
     * registered before any request, so a broadcast answering getLocationTimely is not missed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.rem_my_trajectory);
        setTitleText(R.string.trajectory);
        findView();
        context = this;
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        rightBt = (Button) findViewById(R.id.title_right_text);
        mapView = (MapView) findViewById(R.id.map);

        mapView.onCreate(savedInstanceState);// 此方法必须重写

        aMap = mapView.getMap();
        geocoderSearch = new GeocodeSearch(this);
        // Rotates the title button from 0 to 360 degrees every 3000 ms, restarting forever until
        // paused.
        refreshingAnimation = ObjectAnimator.ofFloat(rightBt, "rotation", 0, 360);
        refreshingAnimation.setDuration(3000);
        refreshingAnimation.setInterpolator(new LinearInterpolator());
        refreshingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        refreshingAnimation.setRepeatMode(ValueAnimator.RESTART);
        initMapData();
        setListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("GPS_MSG");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Centring on the phone starts whatever the binding state; a device position request
        // follows only for bound accounts.
        getUserCurrentLocation();

        if (!WhetherJumpUtil.isCanJump(this)) {
            if (checkIsBind()){
                getLocationTimely();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Cancels the timer and drops all pending handler work, including the 15-second runnable and
     * any queued message 10, so that queued work does not run against the destroyed map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    /**
     * Creates and starts a continuous high-accuracy client with a 2000 ms interval only when none
     * exists; activating again while a client is running keeps that client.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 是否返回地址信息
            mLocationOption.setNeedAddress(true);
            // 是否单次定位
            mLocationOption.setOnceLocation(false);
            // 是否强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            // 是否允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位间隔
            mLocationOption.setInterval(2000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * Releases the client. The null check lets this run after onLocationChanged has already
     * destroyed and cleared it.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * A fix is used only when its error code is 0 and the map listener is set. It is passed on to
     * draw the own-location dot, the camera animates to it at zoom 18 with a 30-degree tilt, and
     * currentLatng and startName are saved. The client is then stopped and destroyed, so the
     * phone's position is taken once per activation rather than every 2000 ms.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            Log.i("开始定位", amapLocation.getErrorCode() + "====" + amapLocation.getErrorInfo());
        }
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);

                LatLng lng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // 更新当前城市
                if (currentCity != null && currentCity != amapLocation.getCity()) {
                    currentCity = amapLocation.getCity();
                }
                currentCity = amapLocation.getCity();
                handler.sendEmptyMessage(4);
                CameraUpdate update = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(lng, 18, 0, 30));
                aMap.animateCamera(update);
                currentLatng = lng;
                startName = amapLocation.getAddress();
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                }
                mLocationClient = null;
            }
        }
    }

    /**
     * Treats an empty parent id as unbound. It shows a dialog whose second button opens the QR
     * scanner activity with clear-top and single-top flags, and it returns false at once without
     * waiting for the dialog. Callers abort their action on false.
     */
    @Override
    public boolean checkIsBind() {
        boolean isBind = false;
        if (PreferenceUtil.getParentID(this).equalsIgnoreCase("")) {
            MyDialog mDialog = new MyDialog(this, "您尚未绑定亲友！", "稍后绑定",
                    "立即绑定", new MyDialog.OnUnbindDialogListener() {

                @Override
                public void execute() {
                }

            }, new MyDialog.OnUnbindDialogListener() {

                @Override
                public void execute() {
                    Intent intent = new Intent();
                    intent.setClassName("com.jimi.child", "com.cymevex.app.qrcodescan.MipcaActivityCapture");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                }
            });
            mDialog.show();
        } else {
            isBind = true;
        }
        return isBind;
    }

    /**
     * Toggles the info panel only for currentMarker; returning false leaves the map free to run
     * its default marker handling as well.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markerList != null && marker.equals(currentMarker)) {
            if (isShow) {
                isShow = false;
                pop_layout.setVisibility(View.GONE);
            } else {
                isShow = true;
                pop_layout.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    /**
     * Wires a navigation button inside the given view to open walking directions from the phone's
     * own position to currentMarker.
     */
    public void initView(final Marker marker, View view) {
        Button btnNavi = (Button) view.findViewById(R.id.markerNavigation);
        btnNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLatng != null) {
                    RoutePara route = new RoutePara();
                    route.setStartPoint(currentLatng);
                    route.setEndPoint(currentMarker.getPosition());
                    route.setStartName(startName);
                    route.setDrivingRouteStyle(3);
                    route.setTransitRouteStyle(3);
                    route.setEndName(endName);
                    route.setStartName("当前位置");
                    try {
                        AMapUtils.openAMapWalkingRoute(route, MyTrajectoryActivity.this);
                    } catch (AMapException e) {
                        // When opening the route throws AMapException, the user is sent to get the
                        // latest map app instead.
                        AMapUtils.getLatestAMapApp(MyTrajectoryActivity.this);
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "请先定位", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Re-centres on the phone and polls the server for the device's last position without sending
     * a new request.
     */
    public void refreshMap() {
        getUserCurrentLocation();
        getData();
    }

    /**
     * Created during field initialisation on the main thread, so it handles messages there.
     * Message 5 polls the server, and message 10 redraws the map from oldLatLon, oldTime and the
     * geocoded address.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    getData();
                    break;
                case 10:
                    // Clearing the map first removes the previous marker, so only the new device
                    // marker is added afterwards.
                    aMap.clear();
                    closeProgress();
                    addressString=(String) msg.obj;
                    String userId=PreferenceUtil.getParentID(MyTrajectoryActivity.this);// 获取父账号 对应的id即是被监护人
                    String nickName = PreferenceUtil.getNickName(MyTrajectoryActivity.this, userId);
                    markerOptions.clear();
                    name_tv.setText(nickName+"的位置");
                    pos_tv.setText(addressString);
                    date_tv.setText(oldTime);
                    // The icon is a bitmap snapshot of markerView at this moment, so it shows
                    // whatever avatar Picasso had loaded by then.
                    MarkerOptions option = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(markerView)).draggable(false).position(oldLatLon).title(addressString);
                    CameraUpdate update = CameraUpdateFactory .newCameraPosition(new CameraPosition(oldLatLon, 18, 0, 30));
                    aMap.animateCamera(update);
                    markerOptions.add(option);
                    // The second argument asks the map to move to the added markers, while the
                    // explicit animation above also targets oldLatLon at zoom 18.
                    markerList=aMap.addMarkers(markerOptions,true);
                    // Exactly one option was added, so the returned list holds one marker, and it
                    // becomes currentMarker for clicks and navigation.
                    currentMarker = markerList.get(0);
                    currentMarker.hideInfoWindow();
                    break;

            }

        }};

    /**
     * Polls the last stored device position, sending sendRequest as starttime. On ret_code 0 it
     * ends the waiting state, converts the coordinates when needed, caches them and starts the
     * reverse geocode that leads to message 10. A nonzero code leaves the spinner and timer
     * running, while a JSON error stops them and shows a parse-error toast. Network failures go to
     * this activity's onErrorResponse.
     */
    private void getData() {
        oldTime = "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", PreferenceUtil.getId(this));
        map.put("parent_id", PreferenceUtil.getParentID(this));
        map.put("starttime", sendRequest);
        HttpClientUtil.addVolComm(this, map);
        HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/message/gps/getNowlocation", map, new Response.Listener<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(String result) {
                closeProgress();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (("" + obj.getInt("ret_code")).equals("0")) {
                        refreshingAnimation.pause();
                        rightBt.setVisibility(View.GONE);
                        timer.cancel();
                        JSONObject gps=obj.getJSONObject("gpsInformation");
                        String latitude = gps.getString("latitude");
                        String lontitude = gps.getString("lontitude");
                        String loc_type=gps.getString("loc_type");
                        oldTime=gps.getString("timestamp");
                        // Coordinates with no type or typed "baidu" are passed through
                        // CommUtils.bd_decrypt, whose "lat,lon" result is split at the comma; any
                        // other type is used as received.
                        if (TextUtils.isEmpty(loc_type) || loc_type.equals("baidu")){
                            String[] pos = CommUtils.bd_decrypt(Double.parseDouble(latitude), Double.parseDouble(lontitude)).split("[,]");
                            latitude = pos[0] + "";
                            lontitude = pos[1]+ "";
                        }
                        // Cached as "lat,lon" under the parent id plus "_other_id"; openGaoDeMap
                        // reads this same key for navigation.
                        PreferenceUtil.setStringValue(MyTrajectoryActivity.this, PreferenceUtil.getParentID(MyTrajectoryActivity.this)+"_other_id", latitude+","+lontitude);
                        LatLonPoint lp = new LatLonPoint(Double.parseDouble(latitude), Double.parseDouble(lontitude));
                        // Reverse geocode within a 200 metre radius, with the point given in the
                        // map's coordinate type.
                        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                        oldLatLon=new LatLng(Double.parseDouble(latitude),Double.parseDouble(lontitude));
                        geocoderSearch.getFromLocationAsyn(query);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshingAnimation.pause();
                    rightBt.setVisibility(View.GONE);
                    timer.cancel();
                    Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, this, TAG);
    }

    /**
     * Three-minute limit (180000 ms, ticking each second) on the waiting state. onFinish pauses
     * the spinner and hides the button, and a received position cancels the timer earlier.
     */
    private CountDownTimer timer = new CountDownTimer(3 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {
            refreshingAnimation.pause();
            rightBt.setVisibility(View.GONE);
        }
    };

    /**
     * Asks the server to have the device report now. It resets oldTime and gpsMsgTime so the next
     * broadcast is accepted, records gpsTime for the receiver's three-minute window and shows the
     * spinner. The server's ret_msg is shown in every case; on ret_code 0 the avatar is refreshed
     * and runnable is scheduled after 15000 ms.
     */
    public void getLocationTimely() {
        oldTime = "";
        gpsTime = System.currentTimeMillis();
        gpsMsgTime = 0;
        timer.start();
        rightBt.setVisibility(View.VISIBLE);
        rightBt.setBackgroundResource(R.drawable.xsearch_loading);
        refreshingAnimation.start();
        String idString = PreferenceUtil.getId(this);
        String parentIdString = PreferenceUtil.getParentID(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", idString);
        map.put("userKey", "1");
        map.put("parent_id", parentIdString);
        HttpClientUtil.addVolComm(this, map);
        sendRequest = "" + System.currentTimeMillis();
        HttpClientUtil.httpPostForNormal("http://server.example:8074/yunTP/api/message/gps/request", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int ret_code = obj.getInt("ret_code");
                    String ret_msg = obj.getString("ret_msg");
                    ToastUtils.showTip(MyTrajectoryActivity.this, ret_msg);
                    if (ret_code == 0) {
                        setIcon();
                        handler.postDelayed(runnable, 1000 * 15);
                    }  else {
                        closeProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this, TAG);

    }

    /**
     * Fallback poll: 15 s after an accepted request, if no broadcast has set gpsMsgTime, message 5
     * makes the handler call getData.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 尚未收到定位广播时主动获取位置
            if (gpsMsgTime == 0) {
                handler.sendEmptyMessage(5);
            }
        }
    };

    /**
     * Any broadcast first ends the waiting state. A GPS_MSG position is then used only if it came
     * within the time window and no position has been taken since the request. It then goes
     * through the same cache and geocode steps as getData, without the bd_decrypt step.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            refreshingAnimation.pause();
            timer.cancel();
            rightBt.setVisibility(View.GONE);
            if (intent != null && intent.getAction().equals("GPS_MSG")) {
                gpsMsgTime = intent.getLongExtra("time", 0);
                if (!TextUtils.isEmpty(oldTime)) {
                }

                if (gpsMsgTime - gpsTime > 3 * 60 * 1000) {
                }

                // Worked example: gpsTime 1000000 and time 1150000 give 150000, which is accepted,
                // while 1180001 gives 180001, which is rejected. A missing time extra yields 0,
                // whose difference is negative, so it passes the window check.
                if (gpsMsgTime - gpsTime <= 3 * 60 * 1000 && TextUtils.isEmpty(oldTime)) {
                    oldTime = DateUtil.longToDate("yyyy-MM-dd HH:mm:ss", gpsMsgTime);
                    // Missing Lat or Lon extras default to 0.
                    oldLatLon=new LatLng(intent.getDoubleExtra("Lat", 0),intent.getDoubleExtra("Lon", 0));
                    PreferenceUtil.setStringValue(MyTrajectoryActivity.this, PreferenceUtil.getParentID(MyTrajectoryActivity.this)+"_other_id", oldLatLon.latitude+","+oldLatLon.longitude);
                    LatLonPoint lp = new LatLonPoint(oldLatLon.latitude, oldLatLon.longitude);
                    RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(query);
                }
            }
        }
    };

    /**
     * Showing the screen again refreshes the own location and polls the server, while hiding it
     * only resets isChange.
     */
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            isChange = false;
        } else {
            refreshMap();
        }
    }

    /**
     * Shared error handler for getData and getLocationTimely. It maps the Volley error subclass to
     * a toast, testing NoConnectionError before its superclass NetworkError so that the more
     * specific message wins, and then closes any progress.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error instanceof NoConnectionError) {
            Toast.makeText(mContext, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(mContext, R.string.authfailure_error, Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
        closeProgress();
    }

    /**
     * Returns false only for the absent and unknown SIM states; every other state, including
     * locked ones, counts as present. It uses the context field set in onCreate.
     */
    public boolean hasSimCard() {
        boolean result = true;

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;

    }

    /**
     * A package counts as installed when PackageManager returns its info, and as not installed on
     * NameNotFoundException.
     */
    private boolean isInstallByread(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches navigation in the external map app to the cached "lat,lon" of the current parent
     * id, and stops with a toast when the cache is empty or has no comma. The URI passes latitude
     * before longitude.
     */
    private void openGaoDeMap() {
        String appnameString = "示例应用";
        String poinameString = "老人的位置";
        String id=PreferenceUtil.getParentID(this);
        String other_id=PreferenceUtil.getStringValue(this,id+"_other_id");
        if (TextUtils.isEmpty(other_id)||!other_id.contains(",")) {
            ToastUtils.showTip(this, "无老人位置信息，无法导航");
            return;
        }
        // Index 0 is latitude and index 1 is longitude, matching the order both writers store.
        String poStrings[]=other_id.split(",");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://navi?sourceApplication=" + appnameString + "&poiname=" + poinameString + "&lat=" + poStrings[0] + "&lon=" + poStrings[1] + "&dev=1&style=2"));
        intent.setPackage("com.autonavi.minimap");
        intent.addCategory("android.intent.category.DEFAULT");
        startActivity(intent);
    }
}
