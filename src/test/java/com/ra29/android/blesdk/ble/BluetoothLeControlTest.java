package com.ra29.android.blesdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.ra29.android.blesdk.Events;
import com.ra29.android.blesdk.standin.LockStandIn;
import com.ra29.android.blesdk.utils.CRC16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeControlTest {
    private static final String MAC = "C0:FF:EE:00:02:01";
    private final Events events = new Events();
    private final BluetoothLeControl control = new BluetoothLeControl();

    /**
     * Command, length field, a zero body and the CRC16: size bytes in all.
     */
    private static byte[] request(int command, int size) {
        byte[] message = new byte[size];
        message[0] = (byte) command;
        message[2] = (byte) (size - 5);
        System.arraycopy(CRC16.getCrc16(Arrays.copyOf(message, size - 2)), 0, message, size - 2, 2);
        return message;
    }

    private LockStandIn connect() throws InterruptedException {
        LockStandIn lock = new LockStandIn("SHTT0A-LOCK", MAC, "lock-secret-16by");
        control.init(RuntimeEnvironment.getApplication(), MAC, events.as(BleControlCallback.class));
        assertTrue(control.connect());
        events.await("onDescriptorWrite");
        return lock;
    }

    @Test
    public void exchangesFramesOverTheSerialService() throws Exception {
        LockStandIn lock = connect();
        events.await("onServiceConnected");
        assertEquals(MAC, events.await("onConnected")[0]);
        assertEquals(true, events.await("onDisplayGattServices")[1]);

        control.writeCharacteristic(MAC, request(0x13, 5));
        byte[] frame = (byte[]) events.await("onReport")[1];
        assertEquals(20, frame.length);
        assertEquals((byte) 0xFE, frame[0]);
        assertEquals(0x13, frame[1]);

        lock.dropLink();
        assertEquals(MAC, events.await("onDisconnect")[0]);
        // It closes and forgets the handle just after reporting.
        for (int i = 0; i < 300 && control.getSupportedGattServices(MAC) != null; i++) {
            Thread.sleep(10);
        }
        connect();
        control.disconnect();
        assertTrue(shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(1)).isClosed());
        control.onDestroy();
        events.await("onServiceDisconnected");
    }

    @Test
    public void sendAndReadReturnsTheReplyPayloadOrNullAfterItsTimeout() throws Exception {
        connect();
        byte[] info = control.sendAndRead(request(0x14, 5));
        assertEquals(19, info.length);
        assertArrayEquals(new byte[]{0, 0, (byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 2, 1}, Arrays.copyOfRange(info, 9, 17));

        assertEquals(0x20, control.sendAndRead(request(0x20, 6))[0]);
        byte[] record = control.sendAndRead(request(0x16, 8));
        assertEquals(38, record.length);
        assertEquals(0x66, record[21]);

        byte[] corrupt = request(0x13, 5);
        corrupt[4]++;
        long start = System.nanoTime();
        assertNull(control.sendAndRead(corrupt));
        // It counts whole milliseconds, as 3500 steps of the millisecond clock.
        assertTrue(System.nanoTime() - start > 3499000000L);
    }

    @Test
    public void splitsAndJoinsMessagesAtFrameBoundaries() throws Exception {
        connect();
        for (int size : new int[]{19, 20, 38, 45}) {
            byte[] reply = control.sendAndRead(request(0x13, size));
            assertEquals("message of " + size + " bytes", 0x13, reply[0]);
        }
    }

    @Test
    public void reportsLinkStatusAndSignalStrength() throws Exception {
        control.init(RuntimeEnvironment.getApplication(), MAC, events.as(BleControlCallback.class));
        assertFalse(control.isConnect());
        assertEquals("", control.getmac());
        connect();
        assertTrue(control.isConnect());
        assertEquals(MAC, control.getmac());
        assertEquals("SHTT0A-LOCK", control.getConnectDevice());
        control.readRssi();
        assertEquals(-60, events.await("onReadRssi")[1]);
        control.getRssi();
        assertEquals(-60, events.await("onReadRssi")[1]);
    }

    @Test
    public void discoveryAcceptsTheChosenServiceUuids() throws Exception {
        String service = BluetoothGattAttributes.getTST_VCOMService();
        String write = BluetoothGattAttributes.getTstVcom();
        new LockStandIn("SHTT0A-LOCK", MAC, "lock-secret-16by");
        try {
            BluetoothGattAttributes.setTST_VCOMService("0000fff0-0000-1000-8000-00805f9b34fb");
            BluetoothGattAttributes.setTstVcom("0000fff2-0000-1000-8000-00805f9b34fb");
            new LockStandIn("SHTT0A-LOCK", "C0:FF:EE:00:02:02", "lock-secret-16by");
            control.init(RuntimeEnvironment.getApplication(), MAC, events.as(BleControlCallback.class));
            control.connect();
            assertEquals(false, events.await("onDisplayGattServices")[1]);
            control.connect("C0:FF:EE:00:02:02");
            events.await("onDescriptorWrite");
        } finally {
            BluetoothGattAttributes.setTST_VCOMService(service);
            BluetoothGattAttributes.setTstVcom(write);
        }
        assertEquals("TST Serial Service", BluetoothGattAttributes.lookup(BluetoothGattAttributes.getRstVcom(), "?"));
        assertEquals("?", BluetoothGattAttributes.lookup("0000fff2-0000-1000-8000-00805f9b34fb", "?"));
    }
}
