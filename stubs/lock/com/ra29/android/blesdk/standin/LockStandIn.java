/*
 * Stand-in for the lock and key hardware, for the tests and the example under Robolectric: a plain
 * device on Robolectric's Bluetooth shadows that advertises its name, serves the serial GATT service
 * that BluetoothGattAttributes names, joins the SDK's frames, checks their CRC16 and answers each
 * command from what was sent and from its own state (device code, device id, clock, lock state and
 * stored records). Its key chain check decrypts with its own secret, as AesUtils.encrypt made it.
 */
package com.ra29.android.blesdk.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;

import com.ra29.android.blesdk.ble.BluetoothGattAttributes;
import com.ra29.android.blesdk.utils.AesUtils;
import com.ra29.android.blesdk.utils.CRC16;
import com.ra29.android.blesdk.utils.HexUtil;
import com.ra29.android.blesdk.utils.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LockStandIn {
    private static final int RSSI = -60;
    private static final byte[] VERSIONS = {0x01, 0x00, 0x02, 0x03}; // 硬件 1.0，固件 2.3
    private static final String CLOCK = "yyyyMMddHHmmss";

    private final BluetoothDevice device;
    private final String mac;
    private final byte[] secret;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lock-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Semaphore acks = new Semaphore(0);
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private byte[] random, deviceCode;
    private byte[] deviceId = new byte[8];
    private long clockOffset;
    private byte door, springBolt, doorSensor; // 0：关闭 / 锁定；门与门磁保持关闭，开锁打开锁舌
    private final List<byte[]> records = new ArrayList<>(); // 每条：时间 7 字节 BCD、锁编号 8 字节、类型
    private int nextRecord;

    /**
     * A device with this name and MAC, known to the default adapter, serving the UUIDs that
     * BluetoothGattAttributes holds now; its id starts as its MAC.
     */
    public LockStandIn(String name, String mac, String secret) {
        this.mac = mac;
        this.secret = secret.getBytes();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        System.arraycopy(HexUtil.decodeHex(mac.replace(":", "").toCharArray()), 0, deviceId, 2, 6);
        service = new BluetoothGattService(
                UUID.fromString(BluetoothGattAttributes.getTST_VCOMService()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BluetoothGattAttributes.getTstVcom()),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(UUID.fromString(BluetoothGattAttributes.getRstVcom()),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothGattAttributes.getClientCharacteristicConfig()),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    /**
     * One advertisement to every LE scan running on the default adapter.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, new byte[0]);
        }
    }

    /**
     * The device drops the link.
     */
    public void dropLink() {
        thread.execute(() -> shadowOf(gatt).notifyDisconnection(mac));
    }

    /**
     * A key reports that it opened the lock with this id: the record is stored and pushed (0x77).
     */
    public void pushRecord(String lockId) {
        thread.execute(() -> {
            byte[] record = store(HexUtil.decodeHex(lockId.toCharArray()), (byte) 0);
            byte[] push = new byte[24];
            push[0] = 0x01;
            System.arraycopy(record, 0, push, 3, 7);
            System.arraycopy(record, 7, push, 16, 8);
            send((byte) 0x77, push);
        });
    }

    /**
     * Waits for the SDK's acknowledgement of a pushed record.
     */
    public boolean awaitAck(long millis) throws InterruptedException {
        return acks.tryAcquire(millis, TimeUnit.MILLISECONDS);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        random = null;
        deviceCode = null;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.setRssi(RSSI);
        sdk = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                sdk.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                sdk.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                sdk.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // As a real stack, one write at a time: until its callback comes, the next is refused.
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                thread.execute(() -> {
                    pause(5);
                    shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                    sdk.onCharacteristicWrite(g, characteristic, status);
                });
                receive(characteristic.getValue());
            }
        });
        // connectGatt returns the handle only after this, so the link comes up a moment later.
        thread.execute(() -> {
            pause(100);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadow.notifyConnection(mac);
        });
    }

    /**
     * Joins frames as BluetoothLeControl.writeCharacteristic splits them: 0x01, 0x02… then 0xFE.
     */
    private synchronized void receive(byte[] frame) {
        if (frame[0] == 0x01) {
            inbox.reset();
        }
        inbox.write(frame, 1, 19);
        if (frame[0] == (byte) 0xFE) {
            byte[] message = inbox.toByteArray();
            inbox.reset();
            thread.execute(() -> {
                pause(20);
                answer(message);
            });
        }
    }

    /**
     * Radio latency, in real time: Robolectric's SystemClock.sleep only moves its own clock.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void answer(byte[] message) {
        byte command = message[0];
        int end = 3 + ((message[1] & 0xFF) << 8 | message[2] & 0xFF);
        if (!crcHolds(message, end)) {
            return;
        }
        byte[] body = Arrays.copyOfRange(message, 3, end);
        switch (command) {
            case 0x11:
            case 0x71:
                random = body;
                deviceCode = new byte[12];
                new SecureRandom().nextBytes(deviceCode);
                send(command, deviceCode);
                break;
            case 0x12:
            case 0x72: {
                boolean ok = deviceCode != null && validKeyChain(Arrays.copyOfRange(body, 19, 99));
                for (int i = 0; ok && i < 12; i++) {
                    ok = body[i] == (byte) (random[i] ^ deviceCode[i]);
                }
                send(command, (byte) (ok ? 0x01 : 0x02));
                break;
            }
            case 0x13:
                send(command, (byte) 0x01, door, springBolt, doorSensor);
                break;
            case 0x14:
            case 0x74: {
                byte[] info = new byte[14];
                info[0] = 0x01;
                System.arraycopy(VERSIONS, 0, info, 2, 4);
                System.arraycopy(deviceId, 0, info, 6, 8);
                send(command, info);
                break;
            }
            case 0x15:
            case 0x75: {
                byte[] clock = new byte[8];
                clock[0] = 0x01;
                System.arraycopy(clock(), 0, clock, 1, 7);
                send(command, clock);
                break;
            }
            case 0x22:
            case (byte) 0x82:
                try {
                    clockOffset = new SimpleDateFormat(CLOCK).parse(HexUtil.encodeHexStr(Arrays.copyOf(body, 7))).getTime()
                            - System.currentTimeMillis();
                    send(command, (byte) 0x01);
                } catch (Exception e) {
                    send(command, (byte) 0x02);
                }
                break;
            case 0x24:
            case (byte) 0x84:
                deviceId = Arrays.copyOf(body, 8);
                send(command, (byte) 0x01);
                break;
            case 0x20:
                springBolt = 1;
                store(deviceId, (byte) 0x66);
                send(command, (byte) 0x01);
                break;
            case (byte) 0x80:
                send(command, (byte) (validKeyChain(Arrays.copyOf(body, 80)) ? 0x01 : 0x02));
                break;
            case 0x16:
            case 0x76:
                sendRecord(command);
                break;
            case 0x0F:
                records.clear();
                nextRecord = 0;
                send(command, (byte) 0x01);
                break;
            case 0x77:
                acks.release();
                break;
            default:
                send(command, (byte) 0x02);
                break;
        }
    }

    /**
     * One stored record per request, in the layout of its command, then status 0x03 and back to the
     * first record.
     */
    private void sendRecord(byte command) {
        if (nextRecord == records.size()) {
            nextRecord = 0;
            send(command, (byte) 0x03);
            return;
        }
        byte[] record = records.get(nextRecord++);
        byte[] body = new byte[command == 0x16 ? 19 : 27];
        body[0] = 0x01;
        System.arraycopy(record, 0, body, 6, 7);
        if (command == 0x16) {
            body[18] = record[15];
        } else {
            System.arraycopy(record, 7, body, 19, 8);
        }
        send(command, body);
    }

    private byte[] store(byte[] lockId, byte type) {
        byte[] record = new byte[16];
        System.arraycopy(clock(), 0, record, 0, 7);
        System.arraycopy(lockId, 0, record, 7, 8);
        record[15] = type;
        records.add(record);
        return record;
    }

    private boolean validKeyChain(byte[] chain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"),
                    new IvParameterSpec(AesUtils.initIv.getBytes()));
            byte[] plain = cipher.doFinal(chain);
            return crcHolds(plain, plain.length - 2);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The CRC16 of data's first end bytes stands right after them.
     */
    private static boolean crcHolds(byte[] data, int end) {
        return end + 2 <= data.length && Arrays.equals(CRC16.getCrc16(Arrays.copyOf(data, end)),
                Arrays.copyOfRange(data, end, end + 2));
    }

    /**
     * The device's clock as 7 digit-pair bytes.
     */
    private byte[] clock() {
        Date now = new Date(System.currentTimeMillis() + clockOffset);
        return HexUtil.decodeHex(new SimpleDateFormat(CLOCK).format(now).toCharArray());
    }

    /**
     * Command, length, body and CRC16, split into notified frames as the SDK splits its own.
     */
    private void send(byte command, byte... body) {
        byte[] message = new byte[body.length + 5];
        message[0] = command;
        System.arraycopy(Util.int2TwoBytes(body.length), 0, message, 1, 2);
        System.arraycopy(body, 0, message, 3, body.length);
        System.arraycopy(CRC16.getCrc16(Arrays.copyOf(message, body.length + 3)), 0, message, body.length + 3, 2);
        for (int pos = 0, head = 1; pos < message.length; pos += 19, head++) {
            byte[] frame = new byte[20];
            frame[0] = message.length - pos <= 19 ? (byte) 0xFE : (byte) head;
            System.arraycopy(message, pos, frame, 1, Math.min(19, message.length - pos));
            notify.setValue(frame);
            sdk.onCharacteristicChanged(gatt, notify);
        }
    }
}
