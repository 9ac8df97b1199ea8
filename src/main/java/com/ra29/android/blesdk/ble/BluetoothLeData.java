/*
 * Serializable value object that pairs a device MAC with an integer, byte array or string payload;
 * callers read whichever field they set.
 */
package com.ra29.android.blesdk.ble;

import java.io.Serializable;

public class BluetoothLeData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String address;
	private int int_data;
	private byte[] bytes_data;
	private String str_data;

	/**
	 * A new instance holds int 0, a null byte array and an empty string, so only the byte array
	 * needs a null check before use.
	 */
	public BluetoothLeData(String mac) {
		address = mac;
		int_data = 0;
		bytes_data = null;
		str_data = "";
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getInt_data() {
		return int_data;
	}

	public void setInt_data(int int_data) {
		this.int_data = int_data;
	}

	public byte[] getBytes_data() {
		return bytes_data;
	}

	public void setBytes_data(byte[] bytes_data) {
		this.bytes_data = bytes_data;
	}
	
	public String getStr_data() {
		return str_data;
	}

	public void setStr_data(String str_data) {
		this.str_data = str_data;
	}
	
	
}
