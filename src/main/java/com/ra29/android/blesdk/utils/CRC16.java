package com.ra29.android.blesdk.utils;

public class CRC16 {

	/**
	 * CRC-16/CCITT-FALSE（多项式 0x1021，初值 0xFFFF），高字节在前；"123456789" 得 0x29B1。
	 */
	public static byte[] getCrc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return Util.int2TwoBytes(crc);
	}
}
