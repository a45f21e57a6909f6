package com.cymevex.app.utils;

/**
 * The phone's IMEIs, one per SIM slot, and which chip family's interface gave them (MTK,
 * Qualcomm, Spreadtrum); one shared instance keeps them once found.
 */
public class DeviceImeiInfo {

	private static final DeviceImeiInfo shared = new DeviceImeiInfo();
	private String imei_1;
	private String imei_2;
	private String imeis;
	private boolean MTK;
	private boolean GaoTong;
	private boolean ZhanXun;

	public static DeviceImeiInfo getShareDeviceImeiInfo() {
		return shared;
	}

	public String getImei_1() {
		return imei_1;
	}

	public void setImei_1(String imei_1) {
		this.imei_1 = imei_1;
	}

	public String getImei_2() {
		return imei_2;
	}

	public void setImei_2(String imei_2) {
		this.imei_2 = imei_2;
	}

	public String getImeis() {
		return imeis;
	}

	public void setImeis(String imeis) {
		this.imeis = imeis;
	}

	public boolean isMTK() {
		return MTK;
	}

	public void setMTK(boolean MTK) {
		this.MTK = MTK;
	}

	public boolean isGaoTong() {
		return GaoTong;
	}

	public void setGaoTong(boolean gaoTong) {
		GaoTong = gaoTong;
	}

	public boolean isZhanXun() {
		return ZhanXun;
	}

	public void setZhanXun(boolean zhanXun) {
		ZhanXun = zhanXun;
	}
}
