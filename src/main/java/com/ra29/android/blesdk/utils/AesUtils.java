/*
 * Encrypts and decrypts byte arrays with AES-CBC without padding, using the caller's key and the
 * shared initIv; each call builds a fresh Cipher, and any failure is printed and turned into a
 * null return.
 */
package com.ra29.android.blesdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

	// CBC 模式使用的初始向量
	public static String initIv = "Zjlock1234567890";

	/**
	 * 此处使用AES-128-CBC加密模式，key需要为16位或24位。
	 * 
	 * @param sSrc
	 *            字节类型的数据
	 * @param sKey
	 *            密钥字节
	 * @return 字节
	 */
	public static byte[] encrypt(byte[] sSrc,byte[] sKey) {
		// NoPadding requires input whose length is a multiple of 16 bytes and a key of 16, 24 or
		// 32 bytes; otherwise init or doFinal throws and null is returned.
		String CipherMode = "AES/CBC/NoPadding";
		try {
			// 创建密码器
			Cipher cipher = Cipher.getInstance(CipherMode);
			SecretKeySpec keyspec = new SecretKeySpec(sKey, "AES");
			IvParameterSpec ivspec = new IvParameterSpec(initIv.getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

			return cipher.doFinal(sSrc);
		} catch (Exception ex) {
			System.out.println("解密后的字串是：" + ex.getMessage());
		}
		return null;
	}

	/**
	 * 使用AES-CBC模式解密。
	 */
	public static byte[] decrypt(byte[] sSrc,byte[] sKey) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(initIv.getBytes()));
			return cipher.doFinal(sSrc);
		} catch (Exception ex) {
			System.out.println("解密后的字串是：" + ex.getMessage());
		}
		return null;
	}

}
