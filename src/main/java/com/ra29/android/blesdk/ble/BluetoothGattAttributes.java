/*
 * Holds the UUID strings of the serial GATT service, its write and notify characteristics and the
 * client configuration descriptor, and maps known UUIDs to display names. BluetoothLeControl reads
 * these through the getters when matching discovered services, so the setters change which device
 * services it accepts and must run before discovery.
 */
package com.ra29.android.blesdk.ble;

import java.util.HashMap;

/**
 * UUIDs of the serial GATT service and their display names.
 */
public class BluetoothGattAttributes {
    /**
     * Keyed by the UUID values present when the class loads; the setters do not update this map,
     * so lookup keeps returning the original names.
     */
    private static HashMap<String, String> attributes = new HashMap<String, String>();

	private static String TST_VCOM = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	private static String TST_VCOMService = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	private static String RST_VCOM = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	private static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    static {
		attributes.put(RST_VCOM, "TST Serial Service");
		attributes.put(TST_VCOM, "TST SerialPort");
		attributes.put(TST_VCOMService, "Primary Service");
    }

    /**
     * Returns defaultName for any UUID not in the map, including a null uuid.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }

	public static String getTstVcom() {
		return TST_VCOM;
	}

	public static void setTstVcom(String tstVcom) {
		TST_VCOM = tstVcom;
	}

	public static String getTST_VCOMService() {
		return TST_VCOMService;
	}

	public static void setTST_VCOMService(String TST_VCOMService) {
		BluetoothGattAttributes.TST_VCOMService = TST_VCOMService;
	}

	public static String getRstVcom() {
		return RST_VCOM;
	}

	public static void setRstVcom(String rstVcom) {
		RST_VCOM = rstVcom;
	}

	public static String getClientCharacteristicConfig() {
		return CLIENT_CHARACTERISTIC_CONFIG;
	}

	public static void setClientCharacteristicConfig(String clientCharacteristicConfig) {
		CLIENT_CHARACTERISTIC_CONFIG = clientCharacteristicConfig;
	}
}
