/*
 * Produces MD5-based hex strings and random identifiers. File and stream hashing give 32 lowercase
 * hex digits. The random-id helpers hash a new UUID string through md5Hex and keep a 16-digit
 * slice through md5ShortHex. getAppGuid and getGuid save such an id in PreferenceStore under
 * separate keys, so once it is stored each returns the same value on later calls.
 */
package com.zalnolio.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class RelayUtils {

	public static String hashFile(File file) {
		// A missing path or a directory returns null without opening anything.
		if (!file.isFile()) {
			return null;
		}

		String ret = null;
		try {
			ret = hashStream(new FileInputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String hashStream(InputStream is) {
		String ret = null;
		if (is != null) {
			char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			// Reads the stream in 8192-byte chunks until end of stream and closes it in the
			// finally block, so the caller gives up ownership of the stream.
			byte buff[] = new byte[8192];
			int count = 0;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				while ((count = is.read(buff)) != -1) {
					md.update(buff, 0, count);
				}
				byte[] digest = md.digest();

				char[] resultCharArray = new char[digest.length * 2];

				int index = 0;
				for (byte b : digest) {
					// Each byte becomes two digits, high nibble first. The & 0xf removes the sign
					// bits that int promotion adds, so byte 0xA5 gives 'a' and then '5'.
					resultCharArray[index++] = hexChars[b >>> 4 & 0xf];
					resultCharArray[index++] = hexChars[b & 0xf];
				}

				ret = new String(resultCharArray);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	public static String randomKey() {
		return md5ShortHex(UUID.randomUUID().toString());
	}
	
	public static String randomToken() {
		return md5ShortHex(UUID.randomUUID().toString());
	}
	

	public static String randomGuid() {
		return md5ShortHex(UUID.randomUUID().toString());
	}
	
	
	
	public static String getAppGuid(Context context){
		String guid = PreferenceStore.getString2(context, "app_guid");
		// An empty or missing stored value makes a new id. With a null context nothing is read or
		// saved, so each call returns a different random id.
		if(TextUtils.isEmpty(guid)){
			guid = randomGuid();
			PreferenceStore.putValue(context, "app_guid", guid);
		}
		return guid;
	}
	

	public static String randomCompactId() {
		// Dashes are removed before hashing. This changes the digest input, but the result is
		// still 16 hex digits.
		return md5ShortHex(UUID.randomUUID().toString().trim().replaceAll("-", ""));	
	}

	public static String md5Hex(String str) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that charset.
			md.update(str.getBytes());

			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so a negative value is moved into the range 0-255 before
				// formatting. A value below 16 gets a leading zero, so byte 0x0F gives "0f" and
				// the result is always 32 characters.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			md5 = buf.toString();
			return md5;
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		}
		return md5;
	}

	public static String md5ShortHex(String str) {
		String md5 = md5Hex(str);
		if (md5 == "") {
			return "";
		} else {
			// Keeps characters 8 through 23 of the 32-digit hex string. These are the middle 16
			// digits, which come from the middle 8 digest bytes.
			return md5.substring(8, 24);
		}
	}


	public static boolean isValidPort(int port) {
		// Accepts ports 1 through 65535. Port 0 and anything above the 16-bit range are rejected.
		if (port > 0 && port <= 0xFFFF) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getGuid(Context context){
		
	    String guid = PreferenceStore.getString2(context, "guid");
	    if(TextUtils.isEmpty(guid)){
	        guid = RelayUtils.randomGuid();
	        PreferenceStore.putValue(context, "guid", guid);
	    }
	    return guid;
	}

	public static String generateId() {
		return randomCompactId();
	}

	public static String newPacketId() {
		return randomCompactId();
	}

	public static String newSignalId() {
		return randomCompactId();
	}

	public static String createSessionId() {
		return randomCompactId();
	}

	public static String createFindId() {
		return randomKey();
	}

	public static String digest(String str) {
		return md5Hex(str);
	}
}
