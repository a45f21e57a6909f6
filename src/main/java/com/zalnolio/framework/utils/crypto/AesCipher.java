/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding, using a key taken from
 * the bytes of a string that can be changed. encrypt fills the input with zeros up to a multiple
 * of the block size before encrypting. decrypt builds its IV the same way encrypt does, so output
 * from one instance decrypts on another instance that holds the same key. Both methods print any
 * exception and return null.
 */
package com.zalnolio.framework.utils.crypto;

import android.annotation.SuppressLint;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加解密
 */
@SuppressLint("TrulyRandom")
public class AesCipher {

	private byte[] iv = null;

	private String key = "AES_KEY_16_BYTES";

	public void setKey(String key) {
		// The key string's bytes go straight into SecretKeySpec. They must total 16, 24 or 32
		// bytes, or cipher init fails and the methods return null.
		this.key = key;
	}

	@SuppressLint("TrulyRandom")
	public byte[] encrypt(byte[] input) {
		byte[] result = null;
		try {

			javax.crypto.Cipher cipher = javax.crypto.Cipher
					.getInstance("AES/CBC/NoPadding");
			int blockSize = cipher.getBlockSize();
			iv = new byte[blockSize];

			// 补零到块大小的整数倍
			int len = input.length;
			// For a 20-byte input and a 16-byte block, 20 % 16 = 4, so 12 zero bytes are added and
			// 32 bytes are encrypted. A 16-byte input is left as it is.
			if (len % blockSize != 0) {
				len += blockSize - (len % blockSize);
			}

			byte[] finalinput = new byte[len];
			System.arraycopy(input, 0, finalinput, 0, input.length);

			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			result = cipher.doFinal(finalinput);

		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return result;
	}

	public byte[] decrypt(byte[] input) {
		byte[] result = null;
		try {

			javax.crypto.Cipher cipher = javax.crypto.Cipher
					.getInstance("AES/CBC/NoPadding");
			iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES"); 
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, ivSpec);

			// No padding is removed, so the result keeps the trailing zero bytes that encrypt
			// added. Input whose length is not a multiple of the block size throws here and gives
			// null.
			result = cipher.doFinal(input);

		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return result;
	}

}
