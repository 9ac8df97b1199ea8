/*
 * Manages GATT connections to one or more BLE devices keyed by MAC address and exchanges data over
 * a serial-style service. init stores the default MAC and callback and resets state; connect opens
 * a GATT link, and the GATT callback then discovers services, records the write characteristic and
 * enables notifications on the read characteristic. writeCharacteristic splits outgoing data into
 * 20-byte frames on a background thread, and incoming 20-byte notifications go to
 * BleControlCallback.onReport. The maps and the callback are static, so all instances share them
 * and the last init call wins.
 */
package com.ra29.android.blesdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ra29.android.blesdk.utils.HexUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothLeControl {

	private final static String TAG = BluetoothLeControl.class.getSimpleName();
	
	private static BleControlCallback mBleControlCallback = null;
	
	/**
	 * Milliseconds getReadBuf waits before giving up and returning null; writeCharacteristic waits
	 * as long at most for each frame's write callback.
	 */
	private static long TIME_OUT = 3500;

	/**
	 * State polled by getReadBuf: it resets both buffers and isData, onCharacteristicChanged
	 * gathers each frame's 19 payload bytes in morebuffer at posFrame and, at the 0xFE frame,
	 * copies them to tempbuffer and sets isData; connect also sets isData to true.
	 */
	private static byte[] tempbuffer;

	private static byte[] morebuffer;

	private static int posFrame;

	private static volatile boolean isData ;

	/**
	 * Cleared before each frame of a split write and set by onCharacteristicWrite.
	 */
	private static volatile boolean isWritten;
	
	private static String mMac;
   
	private Context reference;
	
	private static BluetoothManager mBluetoothManager;
	
	private static BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * GATT handles and write characteristics, each keyed by device MAC; both are created together
	 * in initialize, so when mGattMap is non-null the characteristic map is too.
	 */
	private static HashMap<String, BluetoothGatt> mGattMap;
	private static HashMap<String, BluetoothGattCharacteristic> mCharacteristicHashMap;

    /**
     * Computed once when this class loads, so a later BluetoothGattAttributes.setRstVcom call does
     * not change it.
     */
    public static final UUID UUID_RST_VCOM=UUID.fromString(BluetoothGattAttributes.getRstVcom());

	private byte[] transKey;

	/**
	 * Must run before the other methods: it sets the default MAC used by the no-argument methods,
	 * resets all connections through initialize, then reports onServiceConnected even when
	 * initialize returned false.
	 */
	public void init(Context context,String mac,BleControlCallback bleControlCallback) {
		this.reference = context;
		mMac = mac;
		mBleControlCallback = bleControlCallback;
		initialize();
		mBleControlCallback.onServiceConnected();
	}

	public boolean connect() {
		return connect(mMac);
	}

	public boolean disconnect() {
		disconnect(mMac);
		return true;
	}

	
	public void onPause() {
	}

	/**
	 * Closes every GATT link and clears both maps before reporting onServiceDisconnected.
	 */
	public void onDestroy() {
		close();
		mBleControlCallback.onServiceDisconnected();
	}

	/**
	 * Drops the write without notice when the default MAC is empty or data is null.
	 */
	private void write(byte[] data) {
		if (!mMac.isEmpty()) {
			if (null != data) {
				writeCharacteristic(mMac, data);
			}
		}

	}
	/**
	 * Blocks the calling thread, polling without sleeping, for up to TIME_OUT (3500 ms). It
	 * returns tempbuffer, the reply's payload, once isData is true and its length is a multiple
	 * of 19; on timeout it returns null.
	 */
	private byte[] getReadBuf() {
		morebuffer =new byte[64];
		tempbuffer=new byte[19];
		posFrame=0;
		isData=false;
		long send_time = System.nanoTime() / 1000000;

		while (TIME_OUT >
				System.nanoTime() / 1000000 - send_time) {

			if (isData) {
				if (null != tempbuffer && tempbuffer.length % 19 == 0) {
					return tempbuffer;
				}
			}
		}
		return null;

	}


	/**
	 * The write starts on a background thread after 50 ms, while the wait in getReadBuf begins at
	 * once.
	 */
	public  byte[] sendAndRead(byte[] data) {

		write(data);
		return getReadBuf();


	}

	/**
	 * The RSSI value arrives later through onReadRssi, and only when the read succeeds.
	 */
	public  void getRssi() {
		if (!mMac.isEmpty()) {

			readRssi(mMac);

		}
	}

	/**
	 * Checks the system list of connected GATT devices rather than mGattMap, so a stored handle
	 * that is not yet connected counts as not connected.
	 */
	public  boolean isConnect() {
			if (!mMac.isEmpty()) {
				return isConnect(mMac);
		}
		return false;
	}
	
	public  void readRssi() {
		if (!mMac.isEmpty()) {

			readRssi(mMac);

		}
	}

	/**
	 * Looks for the serial service, stores its write characteristic and turns on notifications for
	 * its read characteristic. Returns true only when both were found, and the inner loop stops
	 * early once they are; a null list, such as when no handle exists for the MAC, gives false.
	 */
	public boolean displayGattServices(String mac, List<BluetoothGattService> gattServices) {
        boolean isWriteService = false;
        boolean isNotifyService = false;
		if (gattServices == null)
			return false;
		String uuid = null;
		for (BluetoothGattService gattService : gattServices) {
			uuid = gattService.getUuid().toString();
            if (uuid.equals(BluetoothGattAttributes.getTST_VCOMService())) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                uuid = null;
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(BluetoothGattAttributes.getTstVcom())) {
						addCharacteristic(mac, gattCharacteristic);
                        isWriteService = true;
                    } else if (uuid.equals(BluetoothGattAttributes.getRstVcom())) {
                        if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            setCharacteristicNotification(mac, gattCharacteristic, true);
                            isNotifyService = true;
                        }
                    }
                    if (isWriteService && isNotifyService){
                        break;
                    }
                }
            }
        }
        if (isWriteService && isNotifyService) {
            return true;
        } else{
            return false;
        }
	}

	public byte[] getTransKey() {
		return transKey;
	}

	public void setTransKey(byte[] transKey) {
		this.transKey = transKey;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// discoverServices only starts discovery, so onDisplayGattServices is first reported
			// with whether discovery began and later again from onServicesDiscovered with whether
			// the serial service was usable.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBleControlCallback.onConnected(gatt.getDevice().getAddress());
				mBleControlCallback.onDisplayGattServices(gatt.getDevice().getAddress(), gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mBleControlCallback.onDisconnect(gatt.getDevice().getAddress());
                mGattMap.get(gatt.getDevice().getAddress()).close();
                mGattMap.remove(gatt.getDevice().getAddress());
                mCharacteristicHashMap.remove(gatt.getDevice().getAddress());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A device lacking the serial service or either characteristic is reported false and
			// its handle closed; a failed discovery status reports nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (displayGattServices(gatt.getDevice().getAddress(), getSupportedGattServices(gatt.getDevice().getAddress()))) {
                                mBleControlCallback.onDisplayGattServices(gatt.getDevice().getAddress(), true);
                            } else {
                                mBleControlCallback.onDisplayGattServices(gatt.getDevice().getAddress(), false);
                                disconnect(gatt.getDevice().getAddress());
                            }
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "ble write--> " + HexUtil.encodeHexStr(characteristic.getValue()));
			} else if (status == BluetoothGatt.GATT_FAILURE) {
				Log.i(TAG, "ble write--> fail" + HexUtil.encodeHexStr(characteristic.getValue()));
			}
			isWritten = true;

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.i(TAG, "ble receive--> " + HexUtil.encodeHexStr(characteristic.getValue()));

			// Only full 20-byte frames reach onReport; notifications of any other length are just
			// logged.
			if (null != characteristic.getValue() && characteristic.getValue().length == 20) {
				// Gathers the reply that getReadBuf waits for; morebuffer holds at most 3 frames.
				byte[] value = characteristic.getValue();
				if (null != morebuffer) {
					if (posFrame + 19 <= morebuffer.length) {
						System.arraycopy(value, 1, morebuffer, posFrame, 19);
						posFrame += 19;
					}
					if (value[0] == (byte) 0xFE) {
						tempbuffer = Arrays.copyOf(morebuffer, posFrame);
						isData = true;
					}
				}

					mBleControlCallback.onReport(gatt.getDevice().getAddress(),characteristic.getValue());

			}
		}

		@Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Fires once for each descriptor written by setCharacteristicNotification.
			if(status==BluetoothGatt.GATT_SUCCESS){
				mBleControlCallback.onDescriptorWrite(gatt.getDevice().getAddress(), true);
			}else{
				mBleControlCallback.onDescriptorWrite(gatt.getDevice().getAddress(), false);
			}
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if(status==BluetoothGatt.GATT_SUCCESS){
				mBleControlCallback.onReadRssi(gatt.getDevice().getAddress(), rssi);
			}
		}
	};


	/**
	 * Looks up the BluetoothManager once and reuses it. Returns false when the system service or
	 * adapter is missing, leaving the maps as they were; otherwise closes all current links before
	 * replacing both maps.
	 */
	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) reference
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}

		close();

		mGattMap = new HashMap<String, BluetoothGatt>();
		mCharacteristicHashMap = new HashMap<String, BluetoothGattCharacteristic>();
		return true;
	}

	/**
	 * An existing handle for the address is reused through BluetoothGatt.connect; otherwise a new
	 * one is created with autoConnect false and stored before the link is up, so true only means
	 * the attempt started.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}

		if (mGattMap.containsKey(address)) {
			if (mGattMap.get(address).connect()) {
				return true;
			} else {
				return false;
			}
		}
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		
		mGattMap.put(address, device.connectGatt(reference, false, mGattCallback));
		isData=true;
		return true;
	}

	/**
	 * Closes the handle directly and forgets the stored write characteristic; an unknown address
	 * does nothing.
	 */
	public void disconnect(String address) {
		if (mBluetoothAdapter == null || address == null || null == mGattMap) {
			return;
		}
		if (mGattMap.containsKey(address)) {
			mGattMap.get(address).close();
			mGattMap.remove(address);
			mCharacteristicHashMap.remove(address);
		}
	}

	private void close() {
		if (null == mGattMap)
			return;
		for (Map.Entry<String, BluetoothGatt> entry : mGattMap.entrySet()) {
			if (null != entry.getValue()) {
				entry.getValue().close();
				entry.setValue(null);
			}
		}
		mGattMap.clear();
		mCharacteristicHashMap.clear();
	}

	/**
	 * Besides setting the local notification flag, the read characteristic needs its descriptors
	 * set to ENABLE_NOTIFICATION_VALUE on the device; each write result comes back through
	 * onDescriptorWrite. Does nothing when no handle exists for the address.
	 */
	public void setCharacteristicNotification(String address,
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mGattMap == null
				|| !mGattMap.containsKey(address)
				|| mGattMap.get(address) == null) {
			return;
		}
		mGattMap.get(address).setCharacteristicNotification(characteristic, enabled);
		
		if (UUID_RST_VCOM.equals(characteristic.getUuid())) {
			List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
			for(BluetoothGattDescriptor descriptor: list) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mGattMap.get(address).writeDescriptor(descriptor);
			}
		}
	}

	/**
	 * Sends only after displayGattServices stored the write characteristic for this address;
	 * otherwise the thread ends without sending. The work runs on a new thread that first waits 50
	 * ms.
	 */
	public void writeCharacteristic(final String address, final byte[] pData) {
		if (mGattMap == null || !mGattMap.containsKey(address)
				|| mGattMap.get(address) == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (null == pData) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(50);
				if (mGattMap.containsKey(address) && mCharacteristicHashMap.containsKey(address)) {
					BluetoothGattCharacteristic mGattCharacteristic = mCharacteristicHashMap
							.get(address);
					mGattCharacteristic.setValue(pData);
					// Short payload, one frame: byte 0 is 0xFE and the data follows, zero padded;
					// for example 5 bytes give 0xFE, the 5 bytes, then 14 zeros.
					if (pData.length < 20) {
						byte[] tempByte = new byte[20];
						tempByte[0] = (byte) 0xFE;
						System.arraycopy(pData, 0, tempByte, 1, pData.length);
						mGattCharacteristic.setValue(tempByte);
						mGattMap.get(address).writeCharacteristic(
								mGattCharacteristic);
					} else {
						// Split into 20-byte frames: a sequence byte followed by 19 data bytes,
						// the last frame is marked with 0xFE
						byte head = (byte) 0x01;
						int count = 0;
						int len = pData.length;

						// For 45 bytes: frame 0x01 carries bytes 0 to 18 (len becomes 26), frame
						// 0x02 bytes 19 to 37 (len 7), then the 0xFE frame carries the last 7
						// bytes padded with zeros. With exactly 38 bytes the second frame is
						// already the 0xFE one, since 19 - 19 is not greater than 0.
						while (len > 0) {

							if (len - 19 > 0) {

								byte[] tempByte = new byte[20];

								tempByte[0] = head;
								head++;
								System.arraycopy(pData, count * 19, tempByte, 1,
										19);
								mGattCharacteristic.setValue(tempByte);
								len = len - 19;
							} else {

								byte[] tempByte = new byte[20];

								tempByte[0] = (byte) 0xFE;

								System.arraycopy(pData, count * 19, tempByte, 1,
										len);


								mGattCharacteristic.setValue(tempByte);

								len = -1;
							}
							isWritten = false;
							// The stack takes one write at a time and refuses the next until this
							// frame's onCharacteristicWrite, so wait for it, up to TIME_OUT.
							if (mGattMap.get(address).writeCharacteristic(mGattCharacteristic)) {
								long write_time = System.nanoTime() / 1000000;
								while (!isWritten && TIME_OUT > System.nanoTime() / 1000000 - write_time) {
								}
							}

							count++;
						}

					}


				}
			}
		}).start();
	}
	

	/**
	 * Returns null when no handle is stored for the address.
	 */
	public List<BluetoothGattService> getSupportedGattServices(String address) {
		if (mGattMap == null || !mGattMap.containsKey(address)
				|| mGattMap.get(address) == null)
			return null;
		return mGattMap.get(address).getServices();
	}

	/**
	 * Returns true once the read is requested and false when no handle is stored for the address.
	 */
	public boolean readRssi(String address) {
		if (mGattMap != null && mGattMap.containsKey(address)) {
			if (mGattMap.get(address) != null) {
				mGattMap.get(address).readRemoteRssi();
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps the first characteristic stored per address; a later call for the same address does
	 * nothing.
	 */
	public void addCharacteristic(String address,BluetoothGattCharacteristic characteristic) {
		if (null != mCharacteristicHashMap) {
			if (!mCharacteristicHashMap.containsKey(address)) {
				mCharacteristicHashMap.put(address, characteristic);
			}
		}
	}

	/**
	 * Asks the system for the connected list on every loop pass and compares MAC strings exactly,
	 * so letter case must match.
	 */
	public boolean isConnect(String address) {
		for (int i = 0; i < mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size(); i++) {
			if (address.equals(mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).get(i).getAddress())) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns the name of the first connected GATT device, or an empty string when none is
	 * connected.
	 */
	public String getConnectDevice() {
		for (int i = 0; i< mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size(); i++){
			return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).get(i).getName();
		}
		return "";
	}

	/**
	 * Returns the MAC of the first connected GATT device, or an empty string when none is
	 * connected.
	 */
	public String getmac() {
		for (int i = 0; i < mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size(); i++) {
			return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT).get(i).getAddress();
		}
		return "";
	}

}
