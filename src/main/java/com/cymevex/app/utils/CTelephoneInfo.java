/*
 * Reads one or two device IMEIs by probing vendor-specific dual-SIM APIs through reflection, and
 * caches the combined result. getImei tries getMTKTelephoneInfo, then getGaoTongTelephoneInfo,
 * then getZhanXunTelephoneInfo, taking the first whose flag comes back true, and otherwise falls
 * back to getDefaultImei. getOperatorBySlot calls a TelephonyManager method by name with a slot
 * index and turns any failure into GeminiMethodNotFoundException, so a caller can try another
 * method. The joined IMEIs are stored in the shared DeviceImeiInfo from getShareDeviceImeiInfo, so
 * later calls return them without probing again.
 */
package com.cymevex.app.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class CTelephoneInfo {
	
	private CTelephoneInfo(){
		
	}
	
	private static final String TAG=CTelephoneInfo.class.getSimpleName();

	/**
	 * Signals that a slot method could not be found or called; its message is that method's name.
	 */
	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -3241033488141442594L;

		public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

      /**
       * 通过反射按卡槽调用 TelephonyManager 的指定方法
       *
       * @param context
       * @param predictedMethodName
       * @return
       * @throws GeminiMethodNotFoundException
       */
	private static String getOperatorBySlot(Context context,
			String predictedMethodName, int slotID)
			throws GeminiMethodNotFoundException {

		String inumeric = null;
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Looks the method up on the runtime class of the TelephonyManager instance, so public
		// methods that only a subclass adds are found too.
		try {
			Class<?> telephonyClass = Class.forName(telephony.getClass()
					.getName());
			// Only a signature with a single int parameter matches, e.g. getDeviceIdGemini(int).
			Class<?>[] parameter = new Class[] { int.class };
			Method getSimID = telephonyClass.getMethod(predictedMethodName,
					parameter);

			Object[] obParameter = new Object[] { slotID };
			Object ob_phone = getSimID.invoke(telephony, obParameter);

			// A null return stays null rather than becoming the text "null".
			if (ob_phone != null) {
				inumeric = ob_phone.toString();
			}
		} catch (Exception e) {
			// Every failure is reported the same way, whether the method is missing, inaccessible
			// or throws.
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}

		return inumeric;
	}

      /**
       * 获取MTK获取双卡IMEI
       * @param mContext
       * @return
       */
    public static DeviceImeiInfo getMTKTelephoneInfo(Context mContext){

		DeviceImeiInfo info=new DeviceImeiInfo();

    	TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	// This value is kept only if the slot-0 probe below fails; each successful probe
    	// overwrites imei_1.
    	String imei_1 = telephonyManager.getDeviceId();
    	String imei_2 = null;
    	try {
    		// A failure in either slot jumps to the plain getDeviceId(int) attempt. Values already
    		// assigned stay unless that attempt overwrites them.
    		imei_1 = getOperatorBySlot(mContext, "getDeviceIdGemini", 0);
    		imei_2 = getOperatorBySlot(mContext, "getDeviceIdGemini", 1);

			info.setImei_1(imei_1);
			info.setImei_2(imei_2);
			info.setMTK(true);
		} catch (GeminiMethodNotFoundException e) {
			try {
				// Devices exposing getDeviceId(int) are also flagged as MTK, so getImei takes this
				// result without trying the other probes.
				imei_1 = getOperatorBySlot(mContext, "getDeviceId", 0);
	    		imei_2 = getOperatorBySlot(mContext, "getDeviceId", 1);
   			    info.setMTK(true);
			} catch (GeminiMethodNotFoundException e1) {
				// With neither method available isMTK is false, but imei_1 and imei_2 still
				// receive whatever was read before the failure, such as the getDeviceId() value.
				info.setMTK(false);
			}
		}
		info.setImei_1(imei_1);
		info.setImei_2(imei_2);
		return info;
    	
    }
    
    /**
     * 判断MTK双卡信息是否存在
     * @param context
     * @param predictedMethodName
     * @return
     * @throws GeminiMethodNotFoundException
     */
    private static boolean getSIMStateBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        // Returns true only when the reflected call yields text that parses to SIM_STATE_READY,
        // and false for a null result. Non-numeric text throws NumberFormatException, which the
        // catch turns into GeminiMethodNotFoundException.
        boolean isReady = false;

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {

            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimStateGemini = telephonyClass.getMethod(predictedMethodName, parameter);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimStateGemini.invoke(telephony, obParameter);

            if (ob_phone != null) {
                int simState = Integer.parseInt(ob_phone.toString());
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    isReady = true;
                }
            }
        } catch (Exception e) {
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }

        return isReady;
    }
    
    /**
     * 获取高通 双卡 IMEI
     * @param mContext
     * @return
     */
    public static DeviceImeiInfo getGaoTongTelephoneInfo(Context mContext){

        DeviceImeiInfo info=new DeviceImeiInfo();

        try {
            // Class.forName fails on devices without this class, which makes the whole probe
            // report isGaoTong false.
            Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
            // A null phone_msim service falls back to the reflective getDeviceId(int) on the
            // ordinary TelephonyManager.
            Object obj =mContext.getSystemService("phone_msim");
            String imei_1;
            String imei_2;
            if(obj==null){
			 // A GeminiMethodNotFoundException from these calls is caught below like any other
			 // failure.
			 imei_1 = getOperatorBySlot(mContext, "getDeviceId", 0);
			 imei_2 = getOperatorBySlot(mContext, "getDeviceId", 1);
			}else{
				int simId_1 =  0;
				int simId_2 =  1;
				// A non-String return would throw ClassCastException and end the probe as false.
				Method md = cx.getMethod("getDeviceId", int.class);
				 imei_1 = (String) md.invoke(obj, simId_1);
				 imei_2 = (String) md.invoke(obj, simId_2);
			}
			
			info.setImei_1(imei_1);
			info.setImei_2(imei_2);
			info.setGaoTong(true);
        } catch (Exception e) {
			// No IMEI is set on failure, because the setters run only after both reads succeed.
			info.setGaoTong(false);
        }
		return info;
    }

	/**
	 *  展迅双卡获取IMEI
	 * @param mContext
	 * @return
	 */
    public static DeviceImeiInfo getZhanXunTelephoneInfo(Context mContext){

		DeviceImeiInfo info=new DeviceImeiInfo();
		try {
			Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method m = c.getMethod("getServiceName", String.class, int.class);
			// getServiceName is static, so invoke ignores the Class passed as receiver. Slot 1
			// gives the service name for the second TelephonyManager.
			String spreadTmService = (String) m.invoke(c, Context.TELEPHONY_SERVICE, 1);
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getSystemService returns null for an unregistered name, so the getDeviceId call
			// below would throw, be caught and report isZhanXun false.
			TelephonyManager tm1 = (TelephonyManager) mContext.getSystemService(spreadTmService);
			String imei_1 = tm.getDeviceId();
			String imei_2 = tm1.getDeviceId();

			info.setImei_1(imei_1);
			info.setImei_2(imei_2);
			info.setZhanXun(true);
		} catch (Exception e) {
			info.setZhanXun(false);
		}
		return info;
	}
    
    
    /**
     * 获取默认单卡IMEI
     * @param mContext
     * @return
     */
    public static String getDefaultImei(Context mContext){
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getImei(Context mContext){

		// The shared DeviceImeiInfo acts as a process-wide cache; a non-empty getImeis() skips all
		// probing.
		DeviceImeiInfo shareInfo= DeviceImeiInfo.getShareDeviceImeiInfo();
		String imei=shareInfo.getImeis();
		// An empty cached string counts as missing, so a device where nothing was found is probed
		// again on every call.
		if(imei==null || imei.equals("")){

			StringBuffer imeiBuffer=new StringBuffer();
			String imei_1="";
			String imei_2="";
			DeviceImeiInfo imeiInfo=CTelephoneInfo.getMTKTelephoneInfo(mContext);
			if(imeiInfo.isMTK()){
				imei_1=imeiInfo.getImei_1();
				imei_2=imeiInfo.getImei_2();
			}else{
				imeiInfo=CTelephoneInfo.getGaoTongTelephoneInfo(mContext);
				if(imeiInfo.isGaoTong()){
					imei_1=imeiInfo.getImei_1();
					imei_2=imeiInfo.getImei_2();
				}else{
					imeiInfo=CTelephoneInfo.getZhanXunTelephoneInfo(mContext);
					if(imeiInfo.isZhanXun()){
						imei_1=imeiInfo.getImei_1();
						imei_2=imeiInfo.getImei_2();
					}else{
						imei_1=CTelephoneInfo.getDefaultImei(mContext);
					}
				}
			}
			// Both present gives "A,B", only one gives that one alone, none gives "". Example:
			// imei_1 empty and imei_2 "B" give "B" with no leading comma.
			if(!TextUtils.isEmpty(imei_1)){
				imeiBuffer.append(imei_1);
			}
			if(!TextUtils.isEmpty(imei_2)){
				if(TextUtils.isEmpty(imeiBuffer.toString())){
					imeiBuffer.append(imei_2);
				}else{
					imeiBuffer.append(","+imei_2);
				}

			}
			imei=imeiBuffer.toString();
			// Both single values are cached alongside the joined string.
			shareInfo.setImei_1(imei_1);
			shareInfo.setImei_2(imei_2);
			shareInfo.setImeis(imei);
		}else{
			Log.d("imei",imei);
		}

		return imei;
	}
    
}
