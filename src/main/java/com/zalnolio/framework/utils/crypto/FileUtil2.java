/*
 * Computes MD5 digests as hex strings. md5File and md5Stream give 32 lowercase digits from file or
 * stream content. md5Upper and md5ShortUpper hash the default-charset bytes of a string and give
 * 32 or 16 uppercase digits. md5Stream reads the stream to its end and closes it itself, and
 * md5File passes it a newly opened stream.
 */
package com.zalnolio.framework.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil2 {
	
	public static String md5File(File file) {
		// A missing path or a directory returns null before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		
		String ret = "";
		try {
		    ret = md5Stream(new FileInputStream(file));
        } catch (Exception e) {
			e.printStackTrace();
			// Failing to open the file gives null. A read or digest failure inside md5Stream also
			// gives null, because that method returns null on its own errors.
			ret = null;
        }
		
		return ret;
	}
	
	public static String md5Stream(InputStream is) {
		String ret = null;
		if (is != null) {
			char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			byte buff[] = new byte[8192];
			int count = 0;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// Reads in 8192-byte chunks until read returns -1 and feeds the digest only the
				// bytes actually read.
				while ((count = is.read(buff)) != -1) {
					md.update(buff, 0, count);
				}
				byte[] digest = md.digest();

				char[] resultCharArray = new char[digest.length * 2];

				int index = 0;
				for (byte b : digest) {
					// The & 0xf removes the sign bits from int promotion, so byte 0xA5 maps to 'a'
					// and then '5'.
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

	public static String md5Upper(final String s) {
		try {
			char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte md5[] = md.digest();
			// j is 16 for MD5, so str holds 32 hex characters.
			int j = md5.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md5[i];
				str[k++] = hexChars[byte0 >>> 4 & 0xf];
				str[k++] = hexChars[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 返回大写MD5的一半
	 */
	public static String md5ShortUpper(final String s) {
		try {
			char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte md5[] = md.digest();
			int j = md5.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md5[i];
				str[k++] = hexChars[byte0 >>> 4 & 0xf];
				str[k++] = hexChars[byte0 & 0xf];
			}
			// Characters 8 through 23 come from the middle 8 digest bytes. The result equals
			// RelayUtils.md5ShortHex of the same string, in uppercase.
			return new String(str).substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

}
