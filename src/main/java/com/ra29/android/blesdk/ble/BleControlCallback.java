/*
 * Receives every event from BluetoothLeControl, each tagged with the device MAC: service start and
 * stop, link up and down, service setup and descriptor results, RSSI readings and incoming 20-byte
 * frames.
 */
package com.ra29.android.blesdk.ble;

public interface BleControlCallback {
	
	public abstract void onServiceConnected();
	
	public abstract void onServiceDisconnected();
	
	public abstract void onConnected(String mac);
	
	public abstract void onDisconnect(String mac);
	
	public abstract void onDisplayGattServices(String mac,boolean state);
	
	public abstract void onDescriptorWrite(String mac,boolean state);
	
	public abstract void onReadRssi(String mac,int rssi);
	
	public abstract void onReport(String mac,byte[] bs);
}
