/*
 * Holds process-wide image loaders and runs photo uploads that can be cancelled per file path. Two
 * lazily built BitmapUtils instances live in static fields: one with a disk cache under the app
 * cache directory and one without. Both are limited to the screen size and use the same
 * placeholder image. clear drops the diskless loader but only pauses the disk-cached one, which
 * getBitmapUtils resumes on its next call. upload signs a multipart POST with auth and token
 * values derived from the other parameters and records its HttpHandler in uploadMap, where
 * removeHandler and cancel find it.
 */
package com.cymevex.app.utils;

import android.content.Context;

import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhibao.commlibs.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapHelper {

	private static BitmapUtils  bitmapUtils;
	private static BitmapUtils bitmapUtilsNoDisk;
	/**
	 * Created on the first upload and reused by every later one.
	 */
	private static HttpUtils httpUtils;

	private BitmapHelper(){
		
	}
	
	public static BitmapUtils getBitmapUtils(Context context) {
		if(bitmapUtils==null){
			String diskCachePath = context.getCacheDir().getPath()+ File.separator+"photowall";
			// Cache folder photowall sits under the app cache dir. 0.6f and 50 * 1024 * 1024
			// (52,428,800) are passed as BitmapUtils' memory-cache fraction and disk-cache size.
			bitmapUtils = new BitmapUtils(context,diskCachePath,0.6f,50 * 1024 * 1024);
			// Decoded bitmaps are limited to the screen's width and height by default.
			bitmapUtils.configDefaultBitmapMaxSize(ScreenMgr.getScreenWidth(context),
					ScreenMgr.getScreenHeight(context));
			bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		}
		// clear() pauses this instance rather than discarding it, so resuming here makes it usable
		// again after a clear.
		if(bitmapUtils.isPaused()){
			bitmapUtils.resume();
		}
		return bitmapUtils;
	}
	
	/**
	 * Shares the bitmapUtilsNoDisk field with getBitmapUtilsNoDisk, so both methods return the
	 * same instance and whichever runs first configures it.
	 */
	public static BitmapUtils getNoDiskBitmapUtils(Context context){
		if(bitmapUtilsNoDisk==null){
			bitmapUtilsNoDisk = new BitmapUtils(context);
			bitmapUtilsNoDisk.configDefaultBitmapMaxSize(ScreenMgr.getScreenWidth(context),
					ScreenMgr.getScreenHeight(context));
			bitmapUtilsNoDisk.configDefaultLoadingImage(R.drawable.photo_default);
			bitmapUtilsNoDisk.configDefaultLoadFailedImage(R.drawable.photo_default);
		}
		return bitmapUtilsNoDisk;
	}
	
	public static BitmapUtils getBitmapUtilsNoDisk(Context context){
		if(bitmapUtilsNoDisk==null){
			bitmapUtilsNoDisk = new BitmapUtils(context);
			bitmapUtilsNoDisk.configDefaultBitmapMaxSize(ScreenMgr.getScreenWidth(context),
					ScreenMgr.getScreenHeight(context));
			bitmapUtilsNoDisk.configDefaultLoadingImage(R.drawable.photo_default);
			bitmapUtilsNoDisk.configDefaultLoadFailedImage(R.drawable.photo_default);
		}
		return bitmapUtilsNoDisk;
	}
	
	
	/**
	 * Maps a local file path to the HttpHandler of its upload. A second upload of the same path
	 * replaces the earlier entry.
	 */
	private static Map<String,HttpHandler> uploadMap = new HashMap<String,HttpHandler>();
	public static void upload(Context context , String path , RequestCallBack<Object> callBack){
		if(httpUtils==null){
			httpUtils = new HttpUtils();
		}
		
		Map<String, String> params_map = new HashMap<String, String>();
		params_map.put("parent_id", PreferenceUtil.getParentID(context));
		
		// Whatever HttpClientUtil.addCommValue puts in params_map is included in auth and token.
		HttpClientUtil.addCommValue(context,params_map);
		StringBuffer auth = new StringBuffer();
		StringBuffer token = new StringBuffer();
		// One pass over the same HashMap fills both buffers, so key and value positions match. If
		// entries parent_id=7 and k=x come in that order, auth is "parent_id,k" and token is "7x".
		for (Iterator<Map.Entry<String, String>> it = params_map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			// An empty buffer marks the first key, which gets no leading comma.
			if("".equals(auth.toString())){
				auth.append(entry.getKey());
			}else{
				auth.append(","+entry.getKey());
			}
			
			token.append(entry.getValue());
		}
		// auth and token are added only after the loop, so they are not part of what they sign but
		// are sent by the loop below.
		params_map.put("auth", Base32.encode(auth.toString().getBytes()));
		params_map.put("token", MD5.GetMD5Code(token.toString()));
		
		RequestParams params = new RequestParams();
		for (Iterator<Map.Entry<String, String>> it = params_map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		
		params.addBodyParameter("photos", new File(path));
	
		HttpHandler handler= httpUtils.send(HttpRequest.HttpMethod.POST,"http://app-server.example:8074/yunTP//api/photo_wall/upload.do", 
				params, callBack);
		
		// Keyed by path, which is also the key removeHandler takes despite its parameter name url.
		uploadMap.put(path, handler);
	}
	
	
	public static void removeHandler(String url){
		uploadMap.remove(url);
	}
	
	/**
	 * Cancels every tracked upload, then empties the map, so later removeHandler calls find
	 * nothing.
	 */
	public static void cancel(){
		for(HttpHandler handler:uploadMap.values()){
			handler.cancel();
		}
		uploadMap.clear();
	}
	
	/**
	 * Nulling bitmapUtilsNoDisk after clearing its cache makes the next getter build a fresh one.
	 * The disk-cached loader keeps its caches and is only paused.
	 */
	public static void clear(){
		if(bitmapUtilsNoDisk!=null){
			bitmapUtilsNoDisk.clearCache();
			bitmapUtilsNoDisk = null;
		}
		
		if(bitmapUtils!=null){
			bitmapUtils.pause();
		}
	}
	
	public static String getPhotoWallTempPath(Context context) {
		// The path ends with a separator, so callers can append a file name directly; the
		// directories are created on demand.
		String path = context.getExternalFilesDir("photowall") + File.separator + "temp" + File.separator;
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}
	
}
