/*
 * Receives results from BluetoothDeviceScan: each newly matched device, the end of a scan, or a
 * request to turn Bluetooth on.
 */
package com.ra29.android.blesdk.ble;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
	
	public abstract void findBle(final BluetoothDevice device,final int rssi);
	
	public abstract void finishScan(boolean isTimeout,String msg);
	
	public abstract void openBluetooth();
}
