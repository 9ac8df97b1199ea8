/*
 * Runs a timed Bluetooth LE scan and reports each newly seen device whose advertised name contains
 * a filter string. startReceiver resets the result map and then either starts scanning or asks the
 * caller to enable Bluetooth. A delayed task ends the scan after SCAN_PERIOD, and stopReceiver can
 * end it sooner. Both paths share the isScan flag, so the delayed task reports finishScan only
 * while the scan it belongs to is still running.
 */
package com.ra29.android.blesdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public class BluetoothDeviceScan {

	private static final String TAG = BluetoothDeviceScan.class.getSimpleName();

	private BluetoothAdapter mBluetoothAdapter;

	private BleScanCallback mBleScanCallback;

	/**
	 * Matched devices keyed by MAC address; used so each device is reported once per scan, and
	 * cleared on every startReceiver call.
	 */
	private HashMap<String, BluetoothDevice> mDevices;

	public static final String BLE_LOCK = "SHTT";

	public static final String BLE_KEY = "Rayonicskey";

	private Handler mHandler;

	private static final long SCAN_PERIOD = 10000;

	private boolean isScan;

	private String mDeviceName;

	/**
	 * Handler() binds to the calling thread's Looper, so the object must be built on a thread that
	 * has one; the timeout task runs there.
	 */
	public BluetoothDeviceScan() {
		mHandler = new Handler();
		mDevices = new HashMap<String, BluetoothDevice>();
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
				// Scan results repeat for the same device, so checking the address first means
				// findBle fires at most once per device per scan.
				if (!mDevices.containsKey(device.getAddress())) {
						// Devices without an advertised name only match an empty filter
						if (mDeviceName.equals("")
								|| (name != null && name.contains(mDeviceName))) {
							mDevices.put(device.getAddress(), device);

								mBleScanCallback.findBle(device, rssi);

						}
				}
			Log.d(TAG, device.getAddress());
		}
	};

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The stop task is posted before scanning starts and runs after 10000 ms; it does
			// nothing if stopReceiver already cleared isScan. A new scan first drops the previous
			// scan's task, so that task cannot end it.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isScan) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						mBleScanCallback.finishScan(true, "");
						isScan = false;
					}
				}
			}, SCAN_PERIOD);
			isScan = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}


	/**
	 * deviceName must not be null; an empty string matches every device, unnamed ones included.
	 * With a null adapter nothing happens and no callback fires.
	 */
	public void startReceiver(final BluetoothAdapter bluetoothAdapter,String deviceName,BleScanCallback scanBleCallback) {
		this.mBluetoothAdapter = bluetoothAdapter;
		mDevices.clear();
		this.mDeviceName = deviceName;
		if (this.mBluetoothAdapter != null) {
			this.mBleScanCallback = scanBleCallback;
			if (this.mBluetoothAdapter.isEnabled()) {
				scanLeDevice(true);
			} else {
				mBleScanCallback.openBluetooth();
			}
		}
	}

	/**
	 * Does nothing before a start, or after a start with a null adapter.
	 */
	public void stopReceiver() {
		if (mBluetoothAdapter == null) {
			return;
		}
		this.isScan = false;
		scanLeDevice(false);
		mBleScanCallback.finishScan(false, "");
	}

	public HashMap<String, BluetoothDevice> getmDevices() {
		return mDevices;
	}
}
