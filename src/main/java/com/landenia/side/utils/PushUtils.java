/*
 * Handles push messages identified by string message codes. A lazily created singleton initialises
 * the JPush SDK, and its methods turn each code into a broadcast, an activity launch or a
 * status-bar notification with a custom layout. sendNotification is the main path. It broadcasts
 * the code, checks the login flag and the per-member notify preference, and reads fields from the
 * extras JSON. It then resolves the sender's display name from the binder table, chooses the text,
 * sound and target activity for the code, and posts the notification under the code's integer
 * value as its id.
 */
package com.landenia.side.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.framework.GetBindUserThread;
import com.cymevex.app.fraud.FraudActivity;
import com.cymevex.app.function.heart.HeartActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.ui.fragment.RemoteFragment;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.jimi.child.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils{
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static PushUtils instance;
	private Context mContext;
	private GetBindUserThread mBindThread;
	private List<Map<String, String>> dataList;	
	private ArrayList<BindUserBean> bindBeanLists;

	private PushUtils(Context context) {

		if("2".equals("1"))
			return;
		
		// Turns on verbose SDK logging and initialises JPush with the given context, then logs the
		// registration id the SDK reports at that moment.
		if("2".equals("2")) {
			/*
			 * boolean debug - 设置是否打开debug日志输出. 打开后, 会输出比较详细的SDK运行日志, 包括通信交互 的网络请求和响应. 会比较影 响性能, 仅用于调试用. 发布
			 * Release 版本时， 必须改成 false
			 */
			JPushInterface.setDebugMode(true);
	
			/*
			 * 初始化极光 sdk 同时也可以在类似 Application.onCreate() 方法里调用到这个 init() 方法，和在
			 * Activity.onCreate() 里调用到它作用是一样的。 其实就是仅仅初始化 sdk 资源的
			 */
			JPushInterface.init(context);
			Log.i("init", "---------------------------------->初始化成功："+JPushInterface.getRegistrationID(context));
		}
		
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. The context passed on
	 * later calls is not used, because construction happens only once.
	 */
	public static synchronized PushUtils getInstance(Context context) {
		if(instance == null)
			instance = new PushUtils(context);
		return instance;
	}

	/**
	 * Code "0" starts a new GetBindUserThread on every call. Code "4" broadcasts the content
	 * string under the GPS_Info extra. Any other code does nothing, and a null msgCode throws
	 * here.
	 */
	public void updateBingInfo(Context context,String msgCode,String content) {
		if (msgCode.equals("0")) {

			mBindThread = new GetBindUserThread(context);
			mBindThread.start();

		} else if (msgCode.equals("4")) {
			Intent it = new Intent();
			it.putExtra("GPS_Info", content);
			it.setAction("action.refresh.GPS");
			context.sendBroadcast(it);
		}
	}
	
	/**
	 * 显示通知
	 * @param msgCode
	 * @param phone
	 * @return
	 */
	public Notification showNotification(Context context,String msgCode,String phone) {
		
		// Stays null for any code other than 12 and 13, and for 12 when the phone is already
		// bound, so callers must handle a null result.
		Notification mNotification = null;
		// 配置通知栏
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				context);
		RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
				R.layout.notification_view);
		nBuilder.setContent(myNotificationView);
		// For code 12 only the title view is filled in, so the text view keeps whatever the layout
		// defines.
		if(msgCode.equals("12")){
			if(!Access.isBindForPhone(phone)) {
				myNotificationView.setTextViewText(R.id.notification_title, context.getResources()
						.getString(R.string.bind_infor));
				mNotification = nBuilder.build();
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView = myNotificationView;
			}
		}else if(msgCode.equals("13")){
			myNotificationView.setTextViewText(R.id.notification_title, context.getResources()
					.getString(R.string.bind_infor));
			myNotificationView.setTextViewText(R.id.notification_text, context.getResources()
					.getString(R.string.bind));
			mNotification = nBuilder.build();
			mNotification.contentView = myNotificationView;
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		return mNotification;
	}
	
	/*
	 * 判断app是否处于前台
	 */
	public boolean isAppInForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device
		boolean isAppForeground = false;
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
				.getRunningAppProcesses();
		// Only the process whose name equals the package name decides the result, and the loop
		// stops at the first such match. If no process matches, the method returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isAppForeground = true;
				} else {
					isAppForeground = false;
				}
				break;
			}

		}
		return isAppForeground;
	}
	
	/**
	 * 处理绑定
	 * @param msgCode
	 * @param phone
	 */
	public void handleBindle(Context context,String msgCode,String phone) {
		// Codes 1 to 3 show a toast when the phone is already bound. Otherwise they open the
		// family screen with the phone as an extra. Codes 5, 9 and 10 all open the same message
		// screen.
		if(msgCode.equals("1") || msgCode.equals("2") || msgCode.equals("3")){
			if (Access.isBindForPhone(phone)) {
				Toast.makeText(context, R.string.binded, Toast.LENGTH_SHORT).show();
			}else{
		        Intent in = new Intent();
		        in.setClassName("com.jimi.child", "com.cymevex.app.me.MyFamilyActivity");
		        // NEW_TASK is required because the context may not be an Activity, and starting an
		        // activity from a non-activity context without it throws.
		        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        in.putExtra("phone", phone);
		        context.startActivity(in);
			 }
		} else if(msgCode.equals("4")) {
	        Intent in = new Intent();
	        in.setClassName("com.jimi.child", "com.cymevex.app.function.heart.HeartActivity");
	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        context.startActivity(in);
		}else if(msgCode.equals("5")) {
	        Intent in = new Intent();
	        in.setClassName("com.jimi.child", "com.cymevex.app.me.PushMessageAvtivity");
	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        context.startActivity(in);
		}else if(msgCode.equals("9")) {
	        Intent in = new Intent();
	        in.setClassName("com.jimi.child", "com.cymevex.app.me.PushMessageAvtivity");
	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        context.startActivity(in);
		}else if(msgCode.equals("10")) {
	        Intent in = new Intent();
	        in.setClassName("com.jimi.child", "com.cymevex.app.me.PushMessageAvtivity");
	        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        context.startActivity(in);
		}  
	}
	
	public void sendNotification(Context context,String msgCode,String recePhone,String remoteName,JSONObject extraJson,String alert) {
		// This broadcast goes out for every code, before the login and preference checks, so
		// listeners see the code even when no notification follows.
		Intent notifyIntent = new Intent();
		notifyIntent.putExtra("type", msgCode);
		notifyIntent.setAction("PUSHTYPE");
		context.sendBroadcast(notifyIntent);
		
		boolean isShowNot = false;   
		// 如果用户已经登录 ，且允许通知就走这里 
		if(PreferenceUtil.getBooleanValue(context, "is_login") && getIsNotify(context)){
			// These defaults survive for any code not handled below, and for any JSON key that is
			// missing.
			String msg = "",title ="几觅";
			String fId = "",fPhone = "",fName= "";
			// This is the fallback target for the tap intent, used only when no branch below
			// replaces it.
			Class<?> mToActivity = RemoteFragment.class;
			try {
				// 公共字段
				if(extraJson.has("msg_content"))msg = extraJson.getString("msg_content");
				if(extraJson.has("heart_rate"))extraJson.getString("heart_rate");
				if(extraJson.has("other_id"))fId = extraJson.getString("other_id");
				if(extraJson.has("phone"))fPhone = extraJson.getString("phone");
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			 // 获取关联名称 
			bindBeanLists = getBindData();
			// Scans the whole list, so if several binders share the id, the last one wins. If none
			// match, fName stays empty.
			if(bindBeanLists != null && bindBeanLists.size() != 0) {
				for (int i = 0; i < bindBeanLists.size(); i++) {
					if(bindBeanLists.get(i).getBindID().equals(fId))
						fName = bindBeanLists.get(i).getBindName();
				}
			}
			// The sound always plays for code 12, but the notification is shown only while the app
			// is in the background. A receiving number of exactly 6 characters gets a prefix in
			// front of it.
			if (msgCode.equals("12")) {
				runMedia(context);
				if(!isAppInForeground(context)) {
					String tip = "";
					if(recePhone.length() == 6)
						tip = "几觅号";	
					msg = tip + recePhone + "请求加为家庭成员。";
					mToActivity = MyFamilyActivity.class;
					isShowNot = true;
				}

			}else if ((msgCode.equals("4"))) {
				runMedia(context);
				Log.d("ygl", "extraJson==" + extraJson);
				isShowNot = true;
				msg = "您的家庭成员\"" + fName + "\"向你推送了一条心率"+"\n" + "记录，点击查看详情。";
				mToActivity = HeartActivity.class;

			}else if ((msgCode.equals("9"))) {
				runMedia(context);
				 // The notification is skipped while the message screen reports, through its
				 // static flag, that it is in the foreground.
				 if(!PushMessageAvtivity.isForegrounds){
					 isShowNot = true;
				 }
				 try {
					// If the title key is missing, the title keeps its default and the body
					// becomes empty.
					title =  extraJson.getString("title");
				} catch (JSONException e1) {
					e1.printStackTrace();
					// 标题缺失时通知正文为空
					msg = "";
				}
				 mToActivity = PushMessageAvtivity.class;
			}else if ((msgCode.equals("100"))) {
				runMedia(context);
				if(!PushMessageAvtivity.isForegrounds)
					isShowNot = true;
				msg = fName+ "\"：我在父母街看中了一款商品，快去帮我购买吧。\"";
				mToActivity = PushMessageAvtivity.class;
			}else if (msgCode.equals("5")) {
				// Code 5 only forwards a position and never sets isShowNot. For example, other_id
				// "22.5,113.9,gaode" becomes "22.5,113.9" once the suffix is removed, and
				// splitting on the comma gives latitude 22.5 and longitude 113.9.
				Intent gpsIntent = new Intent("GPS_MSG");
				try {
					String LatLon = extraJson.getString("other_id");
					LatLon = LatLon.replace(",gaode", "");
					double latitude = Double.parseDouble(LatLon
							.split(",")[0]);
					double longitude = Double.parseDouble(LatLon
							.split(",")[1]);
					gpsIntent.putExtra("Lat", latitude); 
					gpsIntent.putExtra("Lon", longitude); 
					gpsIntent.putExtra("time", System.currentTimeMillis()); 
					LocalBroadcastManager.getInstance(context).sendBroadcast(gpsIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msgCode.equals("101")
					|| msgCode.equals("102")
					|| msgCode.equals("103")) {
				runMedia(context);
				if (!PushMessageAvtivity.isForegrounds)
					isShowNot = true;
				msg = "【商场助手】您的订单动态有更新哦，点击查看详情。";
				mToActivity = PushMessageAvtivity.class;
			}else if (msgCode.equals("14")) {
				runMedia(context);
				isShowNot = true;
				msg = "【防诈骗提醒】您的家庭成员\"" + fName + "\"接到" + fPhone
						+ "的电话，疑似推销电话。";
				mToActivity = FraudActivity.class;
			}else if (msgCode.equals("0")) {
				runMedia(context);
				msg ="系统消息";
				title = "系统消息";
				mToActivity = PushMessageAvtivity.class;
				if(!PushMessageAvtivity.isForegrounds)
					isShowNot = true;
			}else if(msgCode.equals("1")){
				// With a non-empty msg_content, this shows a fixed notice that opens the family
				// screen. Otherwise the same intent, still carrying the type extra, is re-sent
				// with the AGREE_BIND action and no notification is shown.
				runMedia(context);
				if(!TextUtils.isEmpty(msg))
				{
					msg ="几觅提醒您，您有一位家庭成员解除了与您的绑定关系，去看看。";
					mToActivity = MyFamilyActivity.class;
					isShowNot = true;
				}else{
						notifyIntent.setAction("AGREE_BIND");
						context.sendBroadcast(notifyIntent);
				}

			}else if (msgCode.equals("27")) {
				runMedia(context);
				msg = "您开通的防诈骗服务即将到期，请及时续费。";
				mToActivity = FraudActivity.class;
				isShowNot = true;
			}
			
			// The notification is assembled for every code that reaches this point, even when
			// isShowNot is false and it is never posted.
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// 配置通知栏
			RemoteViews myNotificationView = new RemoteViews(context
					.getPackageName(), R.layout.notification_view);
			myNotificationView.setTextViewText(R.id.notification_title, title);
			myNotificationView.setTextViewText(R.id.notification_time, getTime());
			myNotificationView.setTextViewText(R.id.notification_text, msg);
			

			Notification mNotification = new Notification(R.mipmap.ic_launcher,
					"", System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotification.contentView = myNotificationView;
			Intent nIntent = new Intent();
			nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			nIntent.putExtra("flag", "1");
			nIntent.setClass(context, mToActivity);
			// With request code 0 and FLAG_UPDATE_CURRENT, notifications that target the same
			// activity share one PendingIntent, and its extras are updated to the latest ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,nIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
			// The id comes from the code, so code "101" posts as id 101 and a newer message with
			// the same code replaces the earlier one. A non-numeric code would throw
			// NumberFormatException.
			if(isShowNot)mNotificationManager.notify(Integer.parseInt(msgCode), mNotification);
		}
	}
	
	/**
	 * Returns an empty list, never null, when the table query yields null or no rows. Each row's
	 * BINDER_ID and BINDER_NAME columns become one bean.
	 */
	private ArrayList<BindUserBean> getBindData() {
		BindUserBean bindUserBean;
		ArrayList<BindUserBean> bindBeanList = new ArrayList<BindUserBean>();
		dataList = Access.getListMap("select * from T_BINDER");
		if (dataList != null) {
			int size = dataList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map.get("BINDER_ID"));
					bindUserBean.setBindName(map.get("BINDER_NAME"));
					bindBeanList.add(bindUserBean);
				}
			}

		}
		return bindBeanList;
	}

	private String getTime() {
		// Uses a 24-hour hour:minute format, so 2:05 pm shows as 14:05.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 播放提示音提示
	 * @param context
	 */
	private void runMedia(Context context){
		 // A new player is created for every call. It is released either when playback completes
		 // or in the catch block if setup fails, so no player outlives one sound.
		 MediaPlayer mPlayer = new MediaPlayer();
         mPlayer.reset();
         try {
        	 // Plays the device's default notification sound, not a bundled resource.
        	 mPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        	 mPlayer.prepare();
        	 mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		 @Override
        		 public void onCompletion(MediaPlayer mp) {
        			 mp.release();
        		 }
        	 });
				mPlayer.start();
			} catch (Exception e) {

				e.printStackTrace();
				mPlayer.release();
			}
         
	} 
	/**
	 * 获取当前登录用户是否开启手机推送
	 * @param context
	 * @return
	 */
	private boolean getIsNotify(Context context)
	{
		// The key combines the member number and a fixed suffix, so member "1001" reads
		// "1001notify_title". A missing or empty value, or "2", allows notifications, and any
		// other value such as "1" blocks them.
		String memberNum = PreferenceUtil.getMemberNum(context);
		String keyName = memberNum + "notify_title";
		String isAllow = PreferenceUtil.getStringValue(context,keyName);
		return StrUtils.isTextEmpty(isAllow) || isAllow.equals("2");
	} 
}
