package com.ra29.android.blesdk.utils;

public class Util {

	/**
	 * 取低 16 位，高字节在前，例如 103 -> 00 67。
	 */
	public static byte[] int2TwoBytes(int value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}
}
