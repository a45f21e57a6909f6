/*
 * Static helpers for a coordinate conversion and for blood-sugar range checks.
 */
package com.cymevex.app.utils;

import android.text.TextUtils;

import com.umeng.socialize.utils.Log;

public class CommUtils {

	/**
	 * 百度坐标解密
	 * 
	 * @param bd_lat
	 * @param bd_lon
	 * @return gg_lat
	 *            , gg_lon
	 */
	public static  String bd_decrypt(double bd_lat, double bd_lon) {  
		double gg_lat;
		double gg_lon;
		double x_pi =  3.14159265358979324 * 3000.0 / 180.0;
		// Subtracts a fixed offset and goes to polar form (radius z, angle theta) with small sine
		// and cosine corrections scaled by x_pi. It then converts back, and the result is the text
		// "lat,lon" built by string concatenation.
		double x =  bd_lon - 0.0065 ,  y = bd_lat - 0.006  ;  
		double z = Math.sqrt( x * x + y * y) - 0.00002 * Math.sin( y * x_pi);
		double theta = Math.atan2( y ,  x ) - 0.000003 * Math.cos( x * x_pi);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
		return gg_lat + "," + gg_lon;
	}



	/**
	 * 判断血糖值，偏高返回"0"，偏低返回"1"，否则返回空串
	 * @param type
	 * @param values
	 * @return
	 */
	public static String judgeBlooSug(String type, String values) {
		if("8.0".equals(values)){
			Log.i("");
		}
		// Returns "" for values inside the range and for any type other than "1" to "4". A blank
		// value defaults to 6.5, which is high ("0") for types 1, 3 and 4 (limit 6.1) but normal
		// for type 2 (limit 7.8).
		String judged = "";
		float value = 6.5f;
		if(!TextUtils.isEmpty(values)){
			// Non-numeric text makes Float.valueOf throw NumberFormatException, which is not
			// caught here.
			value = Float.valueOf(values);
		}
		switch (type) {
		case "1":
			if (value > 6.1) {
				judged = "0";
			} else if (value < 3.9) {
				judged = "1";
			}

			break;
		case "2":
			if (value > 7.8) {
				judged = "0";
			} else if (value < 4.0) {
				judged = "1";
			}

			break;
		case "3":
			if (value > 6.1) {
				judged = "0";
			} else if (value < 3.9) {
				judged = "1";
			}

			break;
		case "4":
			if (value > 6.1) {
				judged = "0";
			} else if (value < 3.9) {
				judged = "1";
			}

			break;
		}

		return judged;
	}

}
