package com.ra29.android.blesdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ra29.android.blesdk.Events;
import com.ra29.android.blesdk.standin.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceScanTest {
    private final Events events = new Events();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDeviceScan scan = new BluetoothDeviceScan();
    private final LockStandIn lock = new LockStandIn("SHTT0A-LOCK", "C0:FF:EE:00:01:01", "lock-secret-16by");
    private final LockStandIn key = new LockStandIn("KEY-0B-Rayonicskey", "C0:FF:EE:00:01:02", "key-secret-16byt");

    @Test
    public void findsEachMatchingDeviceOnceAndFinishesAfterTenSeconds() throws Exception {
        adapter.enable();
        scan.startReceiver(adapter, BluetoothDeviceScan.BLE_LOCK, events.as(BleScanCallback.class));
        lock.advertise();
        key.advertise();
        lock.advertise();

        assertEquals("C0:FF:EE:00:01:01", ((BluetoothDevice) events.await("findBle")[0]).getAddress());
        assertEquals(0, events.count("findBle"));
        assertEquals(1, scan.getmDevices().size());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0, events.count("finishScan"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(true, events.await("finishScan")[0]);
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void stopEndsTheScanOnceAndBluetoothOffAsksToOpenIt() throws Exception {
        // Stopping before any start has nothing to stop.
        scan.stopReceiver();
        scan.startReceiver(adapter, BluetoothDeviceScan.BLE_KEY, events.as(BleScanCallback.class));
        events.await("openBluetooth");
        key.advertise();
        assertEquals(0, events.count("findBle"));

        adapter.enable();
        scan.startReceiver(adapter, "", events.as(BleScanCallback.class));
        scan.stopReceiver();
        assertEquals(false, events.await("finishScan")[0]);
        key.advertise();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, events.count("finishScan"));
        assertEquals(0, events.count("findBle"));
    }

    @Test
    public void aScanStartedAgainKeepsItsOwnTenSeconds() throws Exception {
        adapter.enable();
        scan.startReceiver(adapter, BluetoothDeviceScan.BLE_LOCK, events.as(BleScanCallback.class));
        scan.stopReceiver();
        events.await("finishScan");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        scan.startReceiver(adapter, BluetoothDeviceScan.BLE_LOCK, events.as(BleScanCallback.class));
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0, events.count("finishScan"));
        lock.advertise();
        events.await("findBle");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(true, events.await("finishScan")[0]);
    }
}
