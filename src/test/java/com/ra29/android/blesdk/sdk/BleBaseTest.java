package com.ra29.android.blesdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ra29.android.blesdk.Events;
import com.ra29.android.blesdk.ble.BleControlCallback;
import com.ra29.android.blesdk.ble.BluetoothLeControl;
import com.ra29.android.blesdk.standin.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cc.makepower.blesdk.SdkMethodInterCallBack;
import cc.makepower.blesdk.bean.BleInfoEntity;
import cc.makepower.blesdk.bean.LockStateEntity;
import cc.makepower.blesdk.bean.LogEntity;
import cc.makepower.blesdk.bean.ResultBean;

@RunWith(RobolectricTestRunner.class)
public class BleBaseTest {
    private static final String LOCK_MAC = "C0:FF:EE:00:03:01";
    private static final String KEY_MAC = "C0:FF:EE:00:03:02";
    private static final String KEY_SECRET = "key-secret-16byt";
    private static final String LOCK_SECRET = "lock-secret-16by";
    private static final String CODE = "0102030405060708";

    private final Events events = new Events();
    private final BleBase sdk = new BleBase(events.as(SdkMethodInterCallBack.class));
    private final LockStandIn lock = new LockStandIn("SHTT0A-LOCK", LOCK_MAC, LOCK_SECRET);
    private final LockStandIn key = new LockStandIn("KEY-0B-Rayonicskey", KEY_MAC, KEY_SECRET);

    private void connect(String mac, String lockSecret, boolean isKey) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        sdk.bleConnect(device, RuntimeEnvironment.getApplication(), KEY_SECRET, lockSecret, "user01", isKey);
    }

    /**
     * Connected, with the connect result and the device info that follows it taken.
     */
    private void connected(String mac, boolean isKey) throws InterruptedException {
        connect(mac, LOCK_SECRET, isKey);
        assertTrue(events.result("bleConnectCallBack").isRet());
        assertTrue(events.result("getBleInfoCallBack").isRet());
    }

    private static String clock(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmm").format(date);
    }

    @Test
    public void connectingHandshakesThenReadsTheDeviceInfo() throws Exception {
        connect(LOCK_MAC, LOCK_SECRET, false);
        ResultBean connected = events.result("bleConnectCallBack");
        assertTrue(connected.isRet());
        assertEquals("connect successfully", connected.getMsg());
        BleInfoEntity info = (BleInfoEntity) events.result("getBleInfoCallBack").getObj();
        assertEquals("0100", info.getHardwareVersion());
    }

    @Test
    public void aRefusedHandshakeDisconnectsAndGivesTheStatus() throws Exception {
        connect(LOCK_MAC, "another-secret-1", false);
        events.await("disConnectCallBack");
        ResultBean refused = events.result("bleConnectCallBack");
        assertFalse(refused.isRet());
        assertEquals((byte) 0x02, refused.getObj());
    }

    @Test
    public void noLinkGivesTimeout() throws Exception {
        BluetoothDevice silent = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:03:09");
        shadowOf(silent).setName("SHTT0C-SILENT");
        long start = System.nanoTime();
        sdk.bleConnect(silent, RuntimeEnvironment.getApplication(), KEY_SECRET, LOCK_SECRET, "user01", false);
        ResultBean timeout = events.result("bleConnectCallBack");
        assertEquals("TIMEOUT", timeout.getMsg());
        assertTrue(System.nanoTime() - start > 9999000000L);
    }

    @Test
    public void getBleInfoGivesVersionsAndClock() throws Exception {
        connected(LOCK_MAC, false);
        sdk.getBleInfo();
        BleInfoEntity info = (BleInfoEntity) events.result("getBleInfoCallBack").getObj();
        assertEquals("0100", info.getHardwareVersion());
        assertEquals("0203", info.getFirmwareVersion());
        assertEquals(clock(new Date()), clock(info.getClock()));
    }

    @Test
    public void setBleClockSetsTheClockThatTheInfoReads() throws Exception {
        connected(KEY_MAC, true);
        Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse("20240102030405");
        sdk.setBleClock(date);
        assertTrue(events.result("setBleClockCallBack").isRet());
        sdk.getBleInfo();
        assertEquals("202401020304", clock(((BleInfoEntity) events.result("getBleInfoCallBack").getObj()).getClock()));
    }

    @Test
    public void getLockCodeGivesTheLockIdInHex() throws Exception {
        connected(LOCK_MAC, false);
        sdk.getLockCode();
        assertEquals("0000C0FFEE000301", events.result("getLockCodeCallBack").getObj());
    }

    @Test
    public void initLockCodeSetsTheCodeThatGetLockCodeReads() throws Exception {
        connected(LOCK_MAC, false);
        sdk.initLockCode(CODE);
        assertEquals(CODE, events.result("initLockCodeCallBack").getObj());
        sdk.getLockCode();
        assertEquals(CODE, events.result("getLockCodeCallBack").getObj());
    }

    @Test
    public void getKeyCodeAndInitKeyGiveTheHandshakeDeviceCode() throws Exception {
        connected(KEY_MAC, true);
        sdk.getKeyCode();
        String code = (String) events.result("getKeyCodeCallBack").getObj();
        assertTrue(code.matches("[0-9A-F]{24}"));
        sdk.initKey();
        ResultBean init = events.result("initKeyCallBack");
        assertTrue(init.isRet());
        assertEquals(code, init.getObj());
    }

    @Test
    public void openLockOpensTheSpringBoltThatGetLockStateReads() throws Exception {
        connected(LOCK_MAC, false);
        sdk.getLockState();
        LockStateEntity state = (LockStateEntity) events.result("getLockStateCallBack").getObj();
        assertEquals(LockStateEntity.Door.CLOSED, state.getDoorStat());
        assertEquals(LockStateEntity.SpringBolt.LOCKED, state.getSpringBoltStat());
        assertEquals(LockStateEntity.DoorSensor.CLOSED, state.getDoorSensorStat());
        sdk.openLock(CODE, new Date(), new Date());
        assertTrue(events.result("openLockCallBack").isRet());
        sdk.getLockState();
        state = (LockStateEntity) events.result("getLockStateCallBack").getObj();
        assertEquals(LockStateEntity.SpringBolt.OPEN, state.getSpringBoltStat());
    }

    @Test
    public void setTaskSendsOneTaskPerLockCode() throws Exception {
        connected(KEY_MAC, true);
        sdk.setTask(Arrays.asList(CODE, "0102030405060709", "010203040506070A"), null, new Date(), new Date(), 60);
        for (int i = 0; i < 3; i++) {
            assertTrue(events.result("setTaskCallBack").isRet());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readLogFollowsTheChainToItsEndAndRemoveLogClearsIt() throws Exception {
        connected(LOCK_MAC, false);
        sdk.openLock(CODE, new Date(), new Date());
        events.await("openLockCallBack");
        sdk.openLock(CODE, new Date(), new Date());
        events.await("openLockCallBack");
        sdk.readLog();
        List<LogEntity> logs = (List<LogEntity>) events.result("readLogCallBack").getObj();
        sdk.removeLog();
        assertTrue(events.result("removeLogCallBack").isRet());
        assertEquals(2, logs.size());
        assertEquals("0000C0FFEE000301", logs.get(1).getLockId());
        assertEquals("user01", logs.get(1).getUserId());
        assertEquals(LogEntity.LogType.BLE, logs.get(1).getLogType());
        assertEquals(clock(new Date()), clock(logs.get(1).getActionDate()));
        sdk.readLog();
        assertEquals(0, ((List<LogEntity>) events.result("readLogCallBack").getObj()).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aKeysPushedRecordIsReportedAndAcknowledged() throws Exception {
        connected(KEY_MAC, true);
        key.pushRecord(CODE);
        List<LogEntity> pushed = (List<LogEntity>) events.result("readLogCallBack").getObj();
        assertEquals(CODE, pushed.get(0).getLockId());
        assertEquals(LogEntity.LogType.KEY, pushed.get(0).getLogType());
        assertTrue(key.awaitAck(5000));

        sdk.readLog();
        List<LogEntity> logs = (List<LogEntity>) events.result("readLogCallBack").getObj();
        assertEquals(CODE, logs.get(logs.size() - 1).getLockId());
        assertEquals(clock(new Date()), clock(logs.get(logs.size() - 1).getActionDate()));
    }

    @Test
    public void disconnectingFromEitherSideIsReported() throws Exception {
        connected(LOCK_MAC, false);
        sdk.disConnect();
        assertTrue(events.result("disConnectCallBack").isRet());

        connected(LOCK_MAC, false);
        lock.dropLink();
        events.await("disConnectCallBack");
        // The link's handle, kept in BluetoothLeControl's shared maps, goes just after the report.
        for (int i = 0; i < 300 && new BluetoothLeControl().getSupportedGattServices(LOCK_MAC) != null; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void repliesThatFailOrFallShortGiveTheFailCallback() throws Exception {
        // Replies reach the SDK's own frame handler as from a device with no other traffic.
        Field mac = BleBase.class.getDeclaredField("mMac");
        mac.setAccessible(true);
        mac.set(sdk, LOCK_MAC);
        Field field = BleBase.class.getDeclaredField("mBleControlCallback");
        field.setAccessible(true);
        BleControlCallback device = (BleControlCallback) field.get(sdk);

        device.onReport(LOCK_MAC, new byte[]{(byte) 0xFE, 0x13, 0, 4, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        ResultBean failed = events.result("getLockStateCallBack");
        assertFalse(failed.isRet());
        assertEquals((byte) 0x02, failed.getObj());
        device.onReport(LOCK_MAC, new byte[]{(byte) 0xFE, 0x13, 0, 4, 0x01, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertFalse(events.result("getLockStateCallBack").isRet());
        device.onReport(LOCK_MAC, new byte[]{(byte) 0xFE, 0x76, 0, 27, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertFalse(events.result("readLogCallBack").isRet());
        device.onReport(LOCK_MAC, new byte[]{(byte) 0xFE, 0x15, 0, 8, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals("getBleTime fail", events.result("getBleInfoCallBack").getMsg());

        // A start frame drops an unfinished message: only the last one is read.
        device.onReport(LOCK_MAC, new byte[]{0x01, 0x0F, 0, 1, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        device.onReport(LOCK_MAC, new byte[]{0x01, 0x13, 0, 4, 0x01, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        device.onReport(LOCK_MAC, new byte[20]);
        device.onReport(LOCK_MAC, new byte[]{(byte) 0xFE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(LockStateEntity.SpringBolt.OPEN,
                ((LockStateEntity) events.result("getLockStateCallBack").getObj()).getSpringBoltStat());
        assertEquals(0, events.count("removeLogCallBack"));
    }
}
