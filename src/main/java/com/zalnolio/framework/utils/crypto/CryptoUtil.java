/*
 * Generates RSA key pairs and exports a public key as Base64 strings for its modulus and exponent.
 * It encrypts or decrypts data of any length by splitting it into chunks that each fit one
 * RSA/ECB/PKCS1Padding operation. encryptWithPublicKey rebuilds the public key from the exported
 * strings. decryptWithPrivateKey reverses its output with the matching private key from
 * generateKeyPair. Both cipher methods join the chunk outputs in order and return null on any
 * exception.
 */
package com.zalnolio.framework.utils.crypto;

import android.util.Base64;

import com.zalnolio.framework.utils.LogUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;

public final class CryptoUtil {

	/**
	 * 生成RSA 密钥对
	 */
	public static HashMap<String, Object> generateKeyPair(int key_bitlen)
			throws NoSuchAlgorithmException {

		// Callers get the keys by the string names "public" and "private" and must cast them back
		// to the RSA key interfaces.
		HashMap<String, Object> map = new HashMap<String, Object>();

		// 创建KeyPairGenerator对象,指定算法为RSA
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 初始化KeyPairGenerator对象,设置密钥长度
		generator.initialize(key_bitlen);

		// 生成密钥对
		KeyPair keyPair = generator.generateKeyPair();

		RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic();

		RSAPrivateKey pri = (RSAPrivateKey) keyPair.getPrivate();

		map.put("public", pub);

		map.put("private", pri);

		return map;
	}

	/**
	 * 获取Modulus Base64
	 */
	public static String getModulusBase64(RSAPublicKey pubKey) {
		BigInteger modulus = pubKey.getModulus();
		LogUtil.D("rsa publickey modulus = " + modulus);
		return Base64.encodeToString(modulus.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 获取exponent的Base64
	 */
	public static String getExponentBase64(RSAPublicKey pubKey) {
		BigInteger exponent = pubKey.getPublicExponent();
		LogUtil.D("rsa publickey exponent = " + exponent);
		return Base64.encodeToString(exponent.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 使用指定RSA公Key对字符串进行加密
	 */
	@SuppressWarnings("null")
	public static byte[] encryptWithPublicKey(String modulus_base64,
			String exponent_base64, String data) {
		byte[] result = null;
		try {

			byte[] modulusBytes = Base64.decode(modulus_base64,
					Base64.DEFAULT);
			byte[] exponentBytes = Base64.decode(exponent_base64,
					Base64.DEFAULT);

			// Signum 1 reads the bytes as unsigned. The extra leading zero byte that
			// BigInteger.toByteArray can add on export therefore does not change the value.
			final BigInteger bigModulus = new BigInteger(1, modulusBytes);
			final BigInteger bigExponent = new BigInteger(1, exponentBytes);

			LogUtil.D("rsa encoder publickey modulus = "
					+ bigModulus);
			LogUtil.D("rsa  encoder publickey exponent = "
					+ bigExponent);

			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigModulus,
					bigExponent);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey publicKey = (RSAPublicKey) keyFactory
					.generatePublic(keySpec);

			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
			// PKCS1填充占用11字节
			int blockSize = publicKey.getModulus().bitLength() / 8 - 11;
			byte[] dataBytes = data.getBytes("UTF-8");

			// This is ceiling division. 500 bytes gives 500 / 245 = 2 with remainder 10, so there
			// are 3 blocks of 245, 245 and 10 bytes.
			int block = dataBytes.length / blockSize;
			if(dataBytes.length % blockSize > 0){
				block += 1;
			}
			for (int i = 0; i < block; i++) {
				int start = i * blockSize;
				int end = start + blockSize > dataBytes.length ? dataBytes.length : start + blockSize;  
				byte[] indataBytes = Arrays.copyOfRange(dataBytes, start, end);
				// Each block encrypts to output the length of the modulus, 256 bytes for a
				// 2048-bit key, so the 3-block example gives 768 bytes. Empty data runs no blocks
				// and returns null.
				byte[] tmp = cipher.doFinal(indataBytes);
				// The running result is reallocated and copied on every block so the new output is
				// added after the earlier output.
				if (result != null) {
					byte[] old = new byte[tmp.length + result.length];
					System.arraycopy(result, 0, old, 0, result.length);
					System.arraycopy(tmp, 0, old, result.length, tmp.length);
					tmp = old;
				}
				result = tmp;
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * 私钥解密
	 */
	public static byte[] decryptWithPrivateKey(byte[] encrypedByte,
			RSAPrivateKey prk) {
		byte[] result = null;

		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, prk);
			// No 11 is subtracted here because each ciphertext block is a full modulus length. 768
			// bytes with a 2048-bit key split into three 256-byte blocks.
			int blockSize = prk.getModulus().bitLength() / 8;
			int block = encrypedByte.length / blockSize;
			// A partial block left over at the end gets its own loop pass and is passed to doFinal
			// as a shorter block.
			if(encrypedByte.length % blockSize > 0){
				block += 1;
			}
			for (int i = 0; i < block; i++) {
				int start = i * blockSize;
				int end = start + blockSize > encrypedByte.length ? encrypedByte.length : start + blockSize;  
				byte[] indataBytes = Arrays.copyOfRange(encrypedByte, start, end);
				byte[] tmp = cipher.doFinal(indataBytes);
				if (result != null) {
					byte[] old = new byte[tmp.length + result.length];
					System.arraycopy(result, 0, old, 0, result.length);
					System.arraycopy(tmp, 0, old, result.length, tmp.length);
					tmp = old;
				}
				result = tmp;
			}
		} catch (Exception e) {

			e.printStackTrace();

			result = null;

		}
		return result;
	}

}
