/*
 * Forwards update-check, download and install calls to an add-on service that is set once the SDK
 * starts; while no service is set, every call does nothing.
 */
package com.zalnolio.a2a.lib.sdk;

import com.zalnolio.a2a.sdk.base.AddOnService;
import com.zalnolio.a2a.sdk.base.AddOnService.CheckDownloadCallback;

public class AddOnServiceDecorator {
	private AddOnService addOnService;
	
	public void setAddOnService(AddOnService addOnService) {
		this.addOnService = addOnService;
	}
	
	/**
	 * 检测更新
	 */
	public void startCheckAddOnService(String url, CheckDownloadCallback callback){
		// needConfirm defaults to true.
		startCheckAddOnService(true, url, callback);
	}
	
	public void startCheckAddOnService(boolean needConfirm, String url, CheckDownloadCallback callback){
		if(addOnService != null){
			// The service takes the callback before the url, the reverse of this method's order.
			addOnService.startCheckDownload(needConfirm, callback, url);
		}
	}
	
	public void stop(){
		if(addOnService != null){
			addOnService.stop();
		}
	}
	
	/**
	 * 下载并安装
	 */
	public void downloadAndInstall(){
		if(addOnService != null){
			addOnService.downloadAndInstall();
		}
	}
	
	/**
	 * 不下载并安装
	 */
	public void dontDownloadAndInstall() {
		if(addOnService != null){
			addOnService.dontDownloadAndInstall();
		}
	}
}
