/*
 * The shortest host of this SDK, run under Robolectric with a lock stand-in and a key stand-in
 * (stubs/lock) playing the devices: turn Bluetooth on, find each device with BluetoothDeviceScan,
 * connect it with BleBase, call each operation that applies to it and print every result.
 * Run: mvn -B test -Dtest=BleBaseExample
 */
package com.ra29.android.blesdk.example;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ra29.android.blesdk.ble.BleScanCallback;
import com.ra29.android.blesdk.ble.BluetoothDeviceScan;
import com.ra29.android.blesdk.sdk.BleBase;
import com.ra29.android.blesdk.standin.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cc.makepower.blesdk.SdkMethodInterCallBack;
import cc.makepower.blesdk.bean.BleInfoEntity;
import cc.makepower.blesdk.bean.LockStateEntity;
import cc.makepower.blesdk.bean.LogEntity;
import cc.makepower.blesdk.bean.ResultBean;

@RunWith(RobolectricTestRunner.class)
public class BleBaseExample {
    private static final String KEY_SECRET = "key-secret-16byt";
    private static final String LOCK_SECRET = "lock-secret-16by";
    private static final String LOCK_CODE = "0102030405060708";

    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private LockStandIn[] devices;
    private BluetoothDevice found;

    private final SdkMethodInterCallBack callBack = new SdkMethodInterCallBack() {
        public void bleConnectCallBack(ResultBean r) { results.add(new Object[]{"bleConnect", r}); }
        public void disConnectCallBack(ResultBean r) { results.add(new Object[]{"disConnect", r}); }
        public void getLockStateCallBack(ResultBean r) { results.add(new Object[]{"getLockState", r}); }
        public void getLockCodeCallBack(ResultBean r) { results.add(new Object[]{"getLockCode", r}); }
        public void getKeyCodeCallBack(ResultBean r) { results.add(new Object[]{"getKeyCode", r}); }
        public void getBleInfoCallBack(ResultBean r) { results.add(new Object[]{"getBleInfo", r}); }
        public void setBleClockCallBack(ResultBean r) { results.add(new Object[]{"setBleClock", r}); }
        public void initLockCodeCallBack(ResultBean r) { results.add(new Object[]{"initLockCode", r}); }
        public void initKeyCallBack(ResultBean r) { results.add(new Object[]{"initKey", r}); }
        public void openLockCallBack(ResultBean r) { results.add(new Object[]{"openLock", r}); }
        public void setTaskCallBack(ResultBean r) { results.add(new Object[]{"setTask", r}); }
        public void readLogCallBack(ResultBean r) { results.add(new Object[]{"readLog", r}); }
        public void removeLogCallBack(ResultBean r) { results.add(new Object[]{"removeLog", r}); }
    };

    @Test
    public void run() throws Exception {
        devices = new LockStandIn[]{new LockStandIn("SHTT0A-LOCK", "C0:FF:EE:00:00:01", LOCK_SECRET),
                new LockStandIn("KEY-0B-" + BluetoothDeviceScan.BLE_KEY, "C0:FF:EE:00:00:02", KEY_SECRET)};
        Date start = new Date();
        Date end = new Date(start.getTime() + 3600 * 1000);

        BleBase lock = new BleBase(callBack);
        lock.bleConnect(find(BluetoothDeviceScan.BLE_LOCK), RuntimeEnvironment.getApplication(), KEY_SECRET, LOCK_SECRET, "user01", false);
        await("bleConnect");
        await("getBleInfo");
        lock.getBleInfo();
        await("getBleInfo");
        lock.getLockState();
        await("getLockState");
        lock.setBleClock(start);
        await("setBleClock");
        lock.initLockCode(LOCK_CODE);
        await("initLockCode");
        lock.getLockCode();
        await("getLockCode");
        lock.openLock(LOCK_CODE, start, end);
        await("openLock");
        lock.readLog();
        await("readLog");
        lock.removeLog();
        await("removeLog");
        lock.disConnect();
        await("disConnect");

        BleBase key = new BleBase(callBack);
        key.bleConnect(find(BluetoothDeviceScan.BLE_KEY), RuntimeEnvironment.getApplication(), KEY_SECRET, LOCK_SECRET, "user01", true);
        await("bleConnect");
        await("getBleInfo");
        key.getKeyCode();
        await("getKeyCode");
        key.setBleClock(start);
        await("setBleClock");
        key.initKey();
        await("initKey");
        key.setTask(Arrays.asList(LOCK_CODE, "0102030405060709"), Collections.<String>emptyList(), start, end, 60);
        await("setTask");
        await("setTask");
        key.readLog();
        await("readLog");
        // The key reports a lock it opened on its own: the record comes pushed (0x77).
        devices[1].pushRecord(LOCK_CODE);
        await("readLog");
        System.out.println("0x77 acknowledged: " + devices[1].awaitAck(5000));
        key.removeLog();
        await("removeLog");
        key.disConnect();
        await("disConnect");
    }

    /**
     * Scans for a name, turning Bluetooth on when asked; the stand-ins advertise once each.
     */
    private BluetoothDevice find(final String name) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDeviceScan scan = new BluetoothDeviceScan();
        found = null;
        BleScanCallback scanCallback = new BleScanCallback() {
            public void findBle(BluetoothDevice device, int rssi) {
                System.out.println("findBle: " + device.getName() + " " + device.getAddress() + " rssi " + rssi);
                found = device;
                scan.stopReceiver();
            }

            public void finishScan(boolean isTimeout, String msg) {
                System.out.println("finishScan");
            }

            public void openBluetooth() {
                System.out.println("openBluetooth: turning Bluetooth on");
                adapter.enable();
                scan.startReceiver(adapter, name, this);
            }
        };
        scan.startReceiver(adapter, name, scanCallback);
        for (LockStandIn device : devices) {
            device.advertise();
        }
        return found;
    }

    private void await(String expected) throws InterruptedException {
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no " + expected + " callback");
        }
        ResultBean r = (ResultBean) result[1];
        System.out.println(result[0] + "CallBack: ret=" + r.isRet() + " msg=" + r.getMsg() + " obj=" + describe(r.getObj()));
        if (!expected.equals(result[0]) || !r.isRet()) {
            throw new AssertionError("expected a successful " + expected);
        }
    }

    private static String describe(Object obj) {
        if (obj instanceof BleInfoEntity) {
            BleInfoEntity info = (BleInfoEntity) obj;
            return "hardware " + info.getHardwareVersion() + ", firmware " + info.getFirmwareVersion()
                    + ", battery " + info.getBatteryPower() + ", validity " + info.getValidityPeriod() + ", clock " + info.getClock();
        }
        if (obj instanceof LockStateEntity) {
            LockStateEntity state = (LockStateEntity) obj;
            return "door " + state.getDoorStat() + ", spring bolt " + state.getSpringBoltStat() + ", door sensor " + state.getDoorSensorStat();
        }
        if (obj instanceof List) {
            StringBuilder logs = new StringBuilder("[");
            for (Object o : (List<?>) obj) {
                LogEntity log = (LogEntity) o;
                logs.append(" lock ").append(log.getLockId()).append(" user ").append(log.getUserId())
                        .append(" at ").append(log.getActionDate()).append(" ").append(log.getLogType()).append(";");
            }
            return logs.append(" ]").toString();
        }
        return String.valueOf(obj);
    }
}
