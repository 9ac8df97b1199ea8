/*
 * Drives one Bluetooth LE lock or key device, turning app calls into command frames and device
 * replies into SdkMethodInterCallBack results. bleConnect starts the link, and a worker thread
 * waits until services are listed and the notification descriptor is written, then calls handshake
 * to send a random challenge. The device's reply fills deviceCode, from which readReport builds a
 * verify frame that carries an AES-encrypted keychain. A successful verify starts getBleInfo,
 * which reads the clock and then the device info. Every outgoing frame passes through write, which
 * appends a CRC16. Incoming 20-byte notifications are joined in onReport and dispatched by command
 * byte in readReport; fields such as deviceCode, lockId and the secrets are set by earlier steps
 * and read by later ones.
 */
package com.ra29.android.blesdk.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import cc.makepower.blesdk.SdkMethodInterCallBack;
import cc.makepower.blesdk.SdkMethodInterFace;
import cc.makepower.blesdk.bean.BleInfoEntity;
import cc.makepower.blesdk.bean.LockStateEntity;
import cc.makepower.blesdk.bean.LogEntity;
import cc.makepower.blesdk.bean.ResultBean;

import com.ra29.android.blesdk.ble.BleControlCallback;
import com.ra29.android.blesdk.ble.BluetoothLeControl;
import com.ra29.android.blesdk.data.Cmd;
import com.ra29.android.blesdk.utils.AesUtils;
import com.ra29.android.blesdk.utils.CRC16;
import com.ra29.android.blesdk.utils.HexUtil;
import com.ra29.android.blesdk.utils.Util;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 门锁蓝牙操作
 */
public class BleBase implements SdkMethodInterFace {
    private static final String TAG = BleBase.class.getSimpleName();
    private SdkMethodInterCallBack mSdkMethodInterCallBack;
    private Context mContext;
    private String mMac;

    /**
     * Set from BluetoothLeControl callbacks and polled by the bleConnect worker thread; volatile
     * so the loop sees the change.
     */
    private volatile boolean isDisplayGattServices;
    private volatile boolean isDescriptorWrite;
    /**
     * Milliseconds; compared against elapsed System.nanoTime converted to milliseconds.
     */
    private static long TIME_OUT = 10 * 1000;
    private BluetoothLeControl mBluetoothLeControl;

    /**
     * Challenge filled fresh by handshake; the handshake reply is XORed with it byte by byte.
     */
    private byte[] random1 = new byte[12];
    /**
     * Copied from bytes 3 to 14 of the handshake reply; used in every keychain and returned by
     * getKeyCode and initKey.
     */
    private byte[] deviceCode = new byte[12];
    /**
     * Replaced either by the device-info reply or by initLockCode; lock-side log entries and the
     * initLockCode result report it as hex.
     */
    private byte[] lockId = new byte[8];
    /**
     * Holds the most recent encrypted keychain; both the handshake reply and getKeyChain overwrite
     * it, and frames copy exactly 80 bytes from it.
     */
    private byte[] keyChain = new byte[80];

    /**
     * Collects records across a chained log read. A copy is handed to the callback and the list
     * cleared when the device reports the end (status 0x03), and after each pushed 0x77 record.
     */
    private List<LogEntity> logEntityList = new ArrayList<>();

    /**
     * Set by the clock reply and put into the BleInfoEntity built from the next device-info reply.
     */
    private Date deviceTime;
    /**
     * All four are set by bleConnect; factoryId is characters 4 and 5 of the device name and is
     * later decoded as hex.
     */
    private String factoryId, secretKey, secretLock, userId;
    /**
     * Chooses the key or lock variant of each command, and whether secretKey or secretLock
     * encrypts the keychain.
     */
    private boolean isKeyDevice;

    private int num = 0, length;

    /**
     * Hex accumulator for a multi-packet frame; emptied after each end packet.
     */
    private String strData = "";

    /**
     * Receives link events for the device given to mBluetoothLeControl.init; only the MAC-filtered
     * events change state here.
     */
    private BleControlCallback mBleControlCallback = new BleControlCallback() {
        @Override
        public void onServiceConnected() {
            Log.d(TAG, "ble service connected ble device");
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG, "ble service disconnected ble device");
        }

        @Override
        public void onConnected(String mac) {
            Log.d(TAG, "connected ble device");
        }

        @Override
        public void onDisconnect(String mac) {
            // Every link-level disconnect is reported with a default ResultBean, whether the app
            // or the device ended it.
            mSdkMethodInterCallBack.disConnectCallBack(new ResultBean());
        }

        @Override
        public void onDisplayGattServices(String mac, boolean isOk) {
            // Only the GATT service listing for the connected MAC counts; a false result leaves
            // the flag unset, so bleConnect waits until it times out.
            if (mMac.equals(mac)) {
                if (isOk) {
                    isDisplayGattServices = true;
                }
            }
        }

        @Override
        public void onDescriptorWrite(String mac, boolean isOk) {
            if (mMac.equals(mac)) {
                if (isOk) {
                    isDescriptorWrite = true;
                }
            }
        }

        @Override
        public void onReadRssi(String mac, int rssi) {

        }

        @Override
        public void onReport(String mac, byte[] data) {
            // Only 20-byte notifications from the connected MAC are handled; any other length is
            // dropped.
            if (mMac.equals(mac) && null != data && data.length == 20) {
                /*拆包
                 * 以FE开头为结束包
                 * 以01开头为第一包
                 * 除去FE和01中间部分为中间过程包
                 * */
                if (data[0] == (byte) 0xFE) {
                    // Byte 0 of each packet is a marker and the other 19 bytes are payload; a
                    // start, a middle and an end packet give a 57-byte frame to readReport.
                    byte[] centerData = new byte[data.length - 1];
                    System.arraycopy(data, 1, centerData, 0, centerData.length);
                    strData += HexUtil.encodeHexStr(centerData);
                    // The frame is a whole number of 19-byte payloads, so readReport checks
                    // minimum lengths instead of exact ones.
                    readReport(HexUtil.decodeHex(strData.toCharArray()));
                    strData = "";
                } else if (data[0] == 1) {
                    byte[] centerData = new byte[data.length - 1];
                    System.arraycopy(data, 1, centerData, 0, centerData.length);
                    // A start packet replaces any unfinished data left from an earlier frame.
                    strData = HexUtil.encodeHexStr(centerData);
                } else {
                    byte[] centerData = new byte[data.length - 1];
                    System.arraycopy(data, 1, centerData, 0, centerData.length);
                    // A middle packet is appended to whatever strData holds at that moment.
                    strData += HexUtil.encodeHexStr(centerData);
                }
            }
        }
    };

    /**
     * Static and replaced by each bleConnect call.
     */
    private static ExecutorService mExecutorService = null;

    public BleBase(SdkMethodInterCallBack sdkMethodInterCallBack) {
        mSdkMethodInterCallBack = sdkMethodInterCallBack;
    }

    /**
     * Set by getLockCode so the shared device-info reply goes to getLockCodeCallBack instead of
     * getBleInfoCallBack; cleared when that reply is handled.
     */
    private boolean getLockCode;

    /**
     * Checks a byte used as an enum ordinal; bytes 0x80 and above are negative in Java and are
     * rejected.
     */
    private static boolean inRange(byte index, int size) {
        return index >= 0 && index < size;
    }

    /**
     * Byte 0 of a frame is the command; in most replies byte 3 is a status where 0x01 means
     * success, and any other status is passed back as the failure object. The 4-byte minimum makes
     * sure data[3] exists.
     */
    private void readReport(byte[] data) {
        if (null == data || data.length < 4) {
            return;
        }
        byte command = data[0];
        switch (command) {
            //BLE握手
            case Cmd.HANDSHAKE_LOCK:
            case Cmd.HANDSHAKE_KEY: {
                // The reply must reach byte 14 to hold the 12-byte device code.
                if (data.length < 3 + deviceCode.length) {
                    break;
                }
                System.arraycopy(data, 3, deviceCode, 0, deviceCode.length);
                // Each verify byte is random1 XOR deviceCode, so a challenge byte of 0x5A and a
                // device byte of 0x0F give 0x55.
                byte[] verifyCode = new byte[12];
                for (int i = 0; i < verifyCode.length; i++) {
                    verifyCode[i] = (byte) (random1[i] ^ deviceCode[i]);
                }
                String pattern = "yyyyMMddHHmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                // Fourteen decimal digits decoded as hex give 7 bytes, one byte per pair of
                // digits.
                byte[] time = HexUtil.decodeHex(simpleDateFormat.format(new Date()).toCharArray());
                //构建对应的指令给keyChain赋值;
                pattern = "yyyyMMdd";
                simpleDateFormat = new SimpleDateFormat(pattern);
                // The keychain built here is valid for the whole current day, from 000000 to
                // 235959.
                String startTime = simpleDateFormat.format(new Date()) + "000000";
                String endTime = simpleDateFormat.format(new Date()) + "235959";
                StringBuilder plainKeyChain = new StringBuilder();
                plainKeyChain.append("AA")
                        .append(factoryId)//设备标识
                        .append("3300000001")//版本号
                        .append(HexUtil.encodeHexStr(deviceCode))
                        .append(startTime)//开始时间
                        .append(endTime)//结束时间
                        .append("000000000001E240")//操作机锁
                        .append("0101010101010101")
                        .append("01010101010101010101010101010101")
                        .append("01010101010101010101010102");
                // The fixed parts come to 78 bytes, assuming factoryId is two hex digits; the
                // 2-byte CRC brings the plaintext to the 80 bytes the frame copies.
                byte[] crc16 = CRC16.getCrc16(HexUtil.decodeHex(plainKeyChain.toString().toCharArray()));
                plainKeyChain.append(HexUtil.encodeHexStr(crc16));
                // String.getBytes uses the platform default charset for the key bytes.
                if (isKeyDevice) {
                    keyChain = AesUtils.encrypt(HexUtil.decodeHex(plainKeyChain.toString().toCharArray()), secretKey.getBytes());
                } else {
                    keyChain = AesUtils.encrypt(HexUtil.decodeHex(plainKeyChain.toString().toCharArray()), secretLock.getBytes());
                }
                byte[] taskID = {0, 0, 0, 1};
                // 106 bytes = 1 command + 2 length + 12 verify + 7 time + 80 keychain + 4 task id;
                // the length field 103 counts everything after the 3-byte header.
                byte[] sendData = new byte[106];
                //发送验证消息
                if (isKeyDevice) {
                    sendData[0] = Cmd.HANDSHAKE_KEY_VERIFY;
                } else {
                    sendData[0] = Cmd.HANDSHAKE_LOCK_VERIFY;
                }
                byte[] len = Util.int2TwoBytes(103);
                System.arraycopy(len, 0, sendData, 1, 2);
                System.arraycopy(verifyCode, 0, sendData, 3, 12);
                System.arraycopy(time, 0, sendData, 15, 7);
                System.arraycopy(keyChain, 0, sendData, 22, 80);
                System.arraycopy(taskID, 0, sendData, 102, 4);
                write(sendData);
                break;
            }
            //connect
            case Cmd.HANDSHAKE_LOCK_VERIFY:
            case Cmd.HANDSHAKE_KEY_VERIFY:
                // On success the clock-then-info chain starts at once. On failure disConnect runs
                // first, which also fires disConnectCallBack, and then the status byte is
                // reported.
                if (data[3] == 0x01) {//成功
                    mSdkMethodInterCallBack.bleConnectCallBack(setResultBean(true, "connect successfully", null));
                    getBleInfo();
                } else {
                    disConnect();
                    mSdkMethodInterCallBack.bleConnectCallBack(setResultBean(false, "握手失败,蓝牙断开连接", data[3]));
                }
                break;
            //获取门锁状态
            case Cmd.DEVICE_STATUS:
                // Bytes 4, 5 and 6 each become an enum value by ordinal and must fit their enum,
                // otherwise the status byte is reported as a failure.
                if (data[3] == 0x01 && data.length > 6
                        && inRange(data[4], LockStateEntity.Door.values().length)
                        && inRange(data[5], LockStateEntity.SpringBolt.values().length)
                        && inRange(data[6], LockStateEntity.DoorSensor.values().length)) {
                    LockStateEntity lockStateEntity = new LockStateEntity();
                    lockStateEntity.setDoorStat(LockStateEntity.Door.values()[data[4]]);
                    lockStateEntity.setSpringBoltStat(LockStateEntity.SpringBolt.values()[data[5]]);
                    lockStateEntity.setDoorSensorStat(LockStateEntity.DoorSensor.values()[data[6]]);
                    mSdkMethodInterCallBack.getLockStateCallBack(setResultBean(true, "getLockStatus successfully", lockStateEntity));
                } else {
                    mSdkMethodInterCallBack.getLockStateCallBack(setResultBean(false, "getLockStatus fail", data[3]));
                }
                break;
            //获取蓝牙军的版本号电量有效时长等等,读取锁编号
            case Cmd.DEVICE_INFO_LOCK:
            case Cmd.DEVICE_INFO_KEY:
                // rData is hex, so a character index is twice the byte index: hardware version is
                // bytes 5-6, firmware 7-8, lock id 9-16. That is why 17 bytes are required.
                if (data[3] == 0x01 && data.length >= 17) {
                    String rData = HexUtil.encodeHexStr(data);
                    lockId = HexUtil.decodeHex(rData.substring(18, 34).toCharArray());
                    BleInfoEntity bleInfoEntity = new BleInfoEntity();
                    bleInfoEntity.setHardwareVersion(rData.substring(10, 14));
                    bleInfoEntity.setFirmwareVersion(rData.substring(14, 18));
                    // Battery and validity are fixed values and are not read from the frame.
                    bleInfoEntity.setBatteryPower(80);
                    bleInfoEntity.setValidityPeriod(0);
                    bleInfoEntity.setClock(deviceTime);
                    // lockId has already been updated above, whichever callback receives the
                    // reply.
                    if (getLockCode) {
                        getLockCode = false;
                        mSdkMethodInterCallBack.getLockCodeCallBack(setResultBean(true, "getLockCode successfully", rData.substring(18, 34)));
                    } else {
                        mSdkMethodInterCallBack.getBleInfoCallBack(setResultBean(true, "getBleInfo successfully", bleInfoEntity));
                    }
                } else {
                    if (getLockCode) {
                        getLockCode = false;
                        mSdkMethodInterCallBack.getLockCodeCallBack(setResultBean(false, "getLockCode fail", data[3]));
                    } else {
                        mSdkMethodInterCallBack.getBleInfoCallBack(setResultBean(false, "getBleInfo fail", data[3]));
                    }
                }
                break;
            //时钟读取
            case Cmd.READ_TIME_LOCK:
            case Cmd.READ_TIME_KEY:
                // The clock is characters 8 to 21, which is bytes 4 to 10. A parsed clock leads on
                // to the device-info request, so getBleInfoCallBack only fires once that second
                // reply arrives.
                if (data[3] == 0x01 && data.length >= 11) {
                    String rData = HexUtil.encodeHexStr(data);
                    String pattern = "yyyyMMddHHmmss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    try {
                        deviceTime = simpleDateFormat.parse(rData.substring(8, 22));
                        byte[] sendData = new byte[3];
                        if (isKeyDevice) {
                            sendData[0] = Cmd.DEVICE_INFO_KEY;
                        } else {
                            sendData[0] = Cmd.DEVICE_INFO_LOCK;
                        }
                        write(sendData);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mSdkMethodInterCallBack.getBleInfoCallBack(setResultBean(false, "getBleTime exception", e.getMessage()));
                    }
                } else {
                    mSdkMethodInterCallBack.getBleInfoCallBack(setResultBean(false, "getBleTime fail", data[3]));
                }
                break;
            //读取日志
            case Cmd.READ_LOG_LOCK:
                // The lock log time is bytes 9 to 15 and the type is byte 21, hence the 22-byte
                // minimum.
                if (data[3] == 0x01 && data.length >= 22) {
                    //锁编号#用户编号#公钥#操作时间#锁状态#操作日志类型
                    String rData = HexUtil.encodeHexStr(data);
                    LogEntity logEntity = new LogEntity();
                    logEntity.setLockId(HexUtil.encodeHexStr(lockId));
                    logEntity.setUserId(userId);
                    String pattern = "yyyyMMddHHmmss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    try {
                        // If parsing fails, a failure is reported, but the entry is still added
                        // with no date and the read continues.
                        logEntity.setActionDate(simpleDateFormat.parse(rData.substring(18, 32)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mSdkMethodInterCallBack.readLogCallBack(setResultBean(false, "getBleTime exception", e.getMessage()));
                    }
                    //操作时间#锁状态#操作日志类型
                    if (data[21] == 0x66) {
                        logEntity.setLogType(LogEntity.LogType.BLE);
                    } else if (data[21] == 0x6a) {
                        logEntity.setLogType(LogEntity.LogType.FSU);
                    }
                    logEntity.setSuccess(true);
                    logEntityList.add(logEntity);
                    // Each record asks for the next one; status 0x03 ends the chain and delivers a
                    // copy of the collected list.
                    readLog();
                } else if (data[3] == 0x03) {
                    mSdkMethodInterCallBack.readLogCallBack(setResultBean(true, "readLog successfully", new ArrayList<>(logEntityList)));
                    logEntityList.clear();
                } else {
                    // The list is not cleared on this path.
                    mSdkMethodInterCallBack.readLogCallBack(setResultBean(false, "readLog fail", data[3]));
                }
                break;

            case Cmd.SET_TIME_LOCK:
                if (data[3] == 0x01) {
                    mSdkMethodInterCallBack.setBleClockCallBack(setResultBean(true, "setBleClock successfully", null));
                } else {
                    mSdkMethodInterCallBack.setBleClockCallBack(setResultBean(false, "setBleClock fail", data[3]));
                }
                break;
            // The device pushes this frame without a request. The time is bytes 6 to 12 and the
            // lock id is bytes 19 to 26, so 27 bytes are needed.
            case Cmd.REPORT_LOG: {
                //锁编号#用户编号#公钥#操作时间#锁状态 对应数据 38 32 26 12 4
                if (data.length < 27) {
                    break;
                }
                String rData = HexUtil.encodeHexStr(data);
                LogEntity logEntity = new LogEntity();
                logEntity.setLockId(rData.substring(38, 54));
                logEntity.setUserId(userId);
                String pattern = "yyyyMMddHHmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                try {
                    logEntity.setActionDate(simpleDateFormat.parse(rData.substring(12, 26)));
                } catch (ParseException e) {
                    mSdkMethodInterCallBack.readLogCallBack(setResultBean(false, "getBleTime exception", e.getMessage()));
                    e.printStackTrace();
                }
                logEntity.setLogType(LogEntity.LogType.KEY);
                logEntity.setSuccess(true);
                logEntityList.add(logEntity);
                // Sends a copy of the accumulated list and clears it, then acknowledges the push.
                mSdkMethodInterCallBack.readLogCallBack(setResultBean(true, "readLog successfully", new ArrayList<>(logEntityList)));
                logEntityList.clear();
                report();
                break;
            }
            case Cmd.READ_LOG_KEY:
                // The key log time is bytes 9 to 15 and the lock id is bytes 22 to 29, so 30 bytes
                // are required; the lock id comes from the frame, not from lockId.
                if (data[3] == 0x01 && data.length >= 30) {
                    //锁编号#用户编号#公钥#操作时间#锁状态#操作日志类型
                    String rData = HexUtil.encodeHexStr(data);
                    LogEntity logEntity = new LogEntity();
                    logEntity.setUserId(userId);
                    String pattern = "yyyyMMddHHmmss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    try {
                        logEntity.setActionDate(simpleDateFormat.parse(rData.substring(18, 32)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mSdkMethodInterCallBack.readLogCallBack(setResultBean(false, "getBleTime exception", e.getMessage()));
                    }
                    logEntity.setLockId(rData.substring(44, 60));
                    logEntity.setLogType(LogEntity.LogType.KEY);
                    logEntity.setSuccess(true);
                    logEntityList.add(logEntity);
                    readLog();
                } else if (data[3] == 0x03) {
                    mSdkMethodInterCallBack.readLogCallBack(setResultBean(true, "readLog successfully", new ArrayList<>(logEntityList)));
                    logEntityList.clear();
                } else {
                    mSdkMethodInterCallBack.readLogCallBack(setResultBean(false, "readLog fail", data[3]));
                }
                break;
            case Cmd.CLEAN_LOG:
                if (data[3] == 0x01) {
                    mSdkMethodInterCallBack.removeLogCallBack(setResultBean(true, "removeLog successfully", null));
                } else {
                    mSdkMethodInterCallBack.removeLogCallBack(setResultBean(false, "removeLog fail", data[3]));
                }
                break;
            case Cmd.OPEN_LOCK:
                if (data[3] == 0x01) {
                    mSdkMethodInterCallBack.openLockCallBack(setResultBean(true, "openLock successfully", null));
                } else {
                    mSdkMethodInterCallBack.openLockCallBack(setResultBean(false, "openLock fail", data[3]));
                }
                break;
            case Cmd.SET_DEVICE_ID_LOCK:
                if (data[3] == 0x01) {
                    // Reports the lockId that initLockCode stored before sending, not data from
                    // this reply.
                    mSdkMethodInterCallBack.initLockCodeCallBack(setResultBean(true, "initLockCode successfully", HexUtil.encodeHexStr(lockId)));
                } else {
                    mSdkMethodInterCallBack.initLockCodeCallBack(setResultBean(false, "initLockCode fail", data[3]));
                }
                break;
            case Cmd.SET_DEVICE_ID_KEY:
                if (data[3] == 0x01) {
                    // Reports the device code from the handshake reply.
                    mSdkMethodInterCallBack.initKeyCallBack(setResultBean(true, "initKey successfully", HexUtil.encodeHexStr(deviceCode)));
                } else {
                    mSdkMethodInterCallBack.initKeyCallBack(setResultBean(false, "initKey fail", data[3]));
                }
                break;
            // setTask sends one frame per lock, so a task for n locks produces n setTaskCallBack
            // calls.
            case Cmd.OPEN_LOCK_KEY:
                if (data[3] == 0x01) {
                    mSdkMethodInterCallBack.setTaskCallBack(setResultBean(true, "setTask successfully", null));
                } else {
                    mSdkMethodInterCallBack.setTaskCallBack(setResultBean(false, "setTask fail", data[3]));
                }
                break;
            case Cmd.SET_TIME_KEY:
                if (data[3] == 0x01) {
                    mSdkMethodInterCallBack.setBleClockCallBack(setResultBean(true, "setBleClock successfully", null));
                } else {
                    mSdkMethodInterCallBack.setBleClockCallBack(setResultBean(false, "setBleClock fail", data[3]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acknowledges a pushed log with a one-byte payload of 0x01.
     */
    private void report() {
        byte[] sendData = new byte[4];
        sendData[0] = Cmd.REPORT_LOG;
        byte[] len = Util.int2TwoBytes(1);
        System.arraycopy(len, 0, sendData, 1, 2);
        sendData[3] = 0x01;
        write(sendData);
    }

    /**
     * The CRC is computed over the whole frame, header included, and the two bytes are appended.
     * mBluetoothLeControl exists only after bleConnect, so any command sent before that throws
     * NullPointerException.
     */
    private void write(byte[] data) {
        byte[] dataWithCrc = new byte[data.length + 2];
        System.arraycopy(data, 0, dataWithCrc, 0, data.length);
        System.arraycopy(CRC16.getCrc16(data), 0, dataWithCrc, data.length, 2);
        mBluetoothLeControl.writeCharacteristic(mMac, dataWithCrc);
    }

    private <T> ResultBean setResultBean(boolean ret, String msg, T t) {
        ResultBean resultBean = new ResultBean();
        resultBean.setRet(ret);
        resultBean.setMsg(msg);
        resultBean.setObj(t);
        return resultBean;
    }


    /**
     * 连接蓝牙各种步骤
     */
    @Override
    public void bleConnect(BluetoothDevice bluetoothDevice, Context context, String secretKey, String secretLock, String userId, boolean isKeyDevice) {
        //初始化参数
        Log.d(TAG, "bleConnect:  userID:" + userId + " isKeyDevice:" + isKeyDevice);
        // The device flag, user id and both secrets are stored before connecting because
        // readReport and getKeyChain read them later.
        this.isKeyDevice = isKeyDevice;
        this.userId = userId;
        this.secretKey = secretKey;
        this.secretLock = secretLock;
        // The device name must have at least 6 characters, and those two characters must be hex
        // digits for the keychain decode.
        factoryId = bluetoothDevice.getName().substring(4, 6);
        mMac = bluetoothDevice.getAddress();
        //初始化所有控制类
        mBluetoothLeControl = new BluetoothLeControl();
        // Init receives the callback before connect, so GATT events for mMac are not lost.
        mBluetoothLeControl.init(context, mMac, mBleControlCallback);
        //初始化flag的值
        isDescriptorWrite = false;
        isDisplayGattServices = false;
        mBluetoothLeControl.connect();
        //开启子线程
        mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                long send_time = System.nanoTime() / 1000 / 1000;
                while (!result) {
                    // If both flags are not set within TIME_OUT, TIMEOUT is reported and the link
                    // is closed.
                    if (TIME_OUT <= (System.nanoTime() / 1000 / 1000) - send_time) {
                        mSdkMethodInterCallBack.bleConnectCallBack(setResultBean(false, "TIMEOUT", null));
                        mBluetoothLeControl.disconnect();
                        break;
                    }
                    // Both flags may arrive in either order; the loop spins without sleeping until
                    // they are both set.
                    if (isDescriptorWrite && isDisplayGattServices) {
                        handshake();
                        result = true;
                    }
                }
            }
        });
        // The loop above still runs to its end; the thread then stops.
        mExecutorService.shutdown();
    }

    @Override
    public void disConnect() {
        // Does nothing, and calls no callback, if bleConnect never ran.
        if (null == mBluetoothLeControl) {
            return;
        }
        mBluetoothLeControl.disconnect();
        mSdkMethodInterCallBack.disConnectCallBack(setResultBean(true, "disconnect", null));
    }

    @Override
    public void getLockCode() {
        // Always sends the lock variant of the info command, even for a key device.
        getLockCode = true;
        byte[] sendData = new byte[3];
        sendData[0] = Cmd.DEVICE_INFO_LOCK;
        write(sendData);
    }

    @Override
    public void getKeyCode() {
        // Sends nothing; it returns the device code held from the last handshake reply.
        mSdkMethodInterCallBack.getKeyCodeCallBack(setResultBean(true, "getKeyCode successfully", HexUtil.encodeHexStr(deviceCode)));
    }


    @Override
    public void getBleInfo() {
        // A frame with no payload is just the 3-byte header with a zero length. Device info is
        // only requested after the clock reply.
        byte[] sendData = new byte[3];
        if (isKeyDevice) {
            sendData[0] = Cmd.READ_TIME_KEY;
        } else {
            sendData[0] = Cmd.READ_TIME_LOCK;
        }
        write(sendData);
    }

    @Override
    public void getLockState() {
        byte[] sendData = new byte[3];
        sendData[0] = Cmd.DEVICE_STATUS;
        write(sendData);
    }

    @Override
    public void setBleClock(Date date) {
        // 10 bytes = 3 header + 7 date bytes, with the date in the same digit-pair form as the
        // handshake time.
        byte[] sendData = new byte[10];
        if (isKeyDevice) {
            sendData[0] = Cmd.SET_TIME_KEY;
        } else {
            sendData[0] = Cmd.SET_TIME_LOCK;
        }
        byte[] len = Util.int2TwoBytes(7);
        System.arraycopy(len, 0, sendData, 1, 2);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        byte[] bt = HexUtil.decodeHex(simpleDateFormat.format(date).toCharArray());
        System.arraycopy(bt, 0, sendData, 3, 7);
        write(sendData);
    }

    @Override
    public void initKey() {
        // The 8-byte id sent here is a new array that is never filled, so it stays all zeros.
        byte[] sendData = new byte[11];
        sendData[0] = Cmd.SET_DEVICE_ID_KEY;
        byte[] len = Util.int2TwoBytes(8);
        System.arraycopy(len, 0, sendData, 1, 2);
        byte[] data = new byte[8];
        System.arraycopy(data, 0, sendData, 3, 8);
        write(sendData);
    }


    @Override
    public void initLockCode(String lockCode) {
        Log.d(TAG, "initLockCode: " + lockCode);
        byte[] sendData = new byte[11];
        sendData[0] = Cmd.SET_DEVICE_ID_LOCK;
        byte[] len = Util.int2TwoBytes(8);
        System.arraycopy(len, 0, sendData, 1, 2);
        // Only the first 8 decoded bytes are sent, so lockCode needs at least 16 hex digits;
        // lockId keeps the full decoded value.
        lockId = HexUtil.decodeHex(lockCode.toCharArray());
        System.arraycopy(lockId, 0, sendData, 3, 8);
        write(sendData);
    }

    @Override
    public void openLock(String lockCode, Date startTime, Date endTime) {
        Log.d(TAG, "openLock: 锁编号：" + lockCode + "开始时间：" + startTime + "开始时间：" + endTime);
        // Sends only the command and a one-byte payload of 0x01; the arguments appear only in the
        // log line.
        byte[] sendData = new byte[4];
        sendData[0] = Cmd.OPEN_LOCK;
        byte[] len = Util.int2TwoBytes(1);
        System.arraycopy(len, 0, sendData, 1, 2);
        sendData[3] = 0x01;
        write(sendData);
    }


    @Override
    public void setTask(final List<String> lockCodes, List<String> Areas, final Date startTime, final Date endTime, final int offLineTime) {
        Log.d(TAG, "setTask: 锁列表：" + lockCodes.toString() + "开始时间：" + startTime + " 结束时间：" + endTime + " 离线时长：" + offLineTime);
        //在子线程中逐个下发每把锁的任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread so the 500 ms gaps do not block the caller.
                for (int i = 0; i < lockCodes.size(); i++) {
                    // 92 bytes = 3 header + 80 keychain + 2 offline time + 7 end time; the length
                    // field is 89.
                    byte[] sendData = new byte[92];
                    sendData[0] = Cmd.OPEN_LOCK_KEY;
                    byte[] len = Util.int2TwoBytes(89);
                    System.arraycopy(len, 0, sendData, 1, 2);
                    byte[] kc = getKeyChain(lockCodes.get(i), startTime, endTime);
                    System.arraycopy(kc, 0, sendData, 3, 80);
                    // offLineTime is sent in two bytes, so only values that fit in 16 bits arrive
                    // unchanged.
                    byte[] flag = Util.int2TwoBytes(offLineTime);
                    System.arraycopy(flag, 0, sendData, 83, 2);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    byte[] bt = HexUtil.decodeHex(simpleDateFormat.format(endTime).toCharArray());
                    System.arraycopy(bt, 0, sendData, 85, 7);
                    write(sendData);
                    try {
                        // Waits between locks so each frame is written before the next one starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    @Override
    public void readLog() {
        // Sends a 3-byte payload that is still all zeros. The app calls this to start a read, and
        // readReport calls it to fetch each following record.
        byte[] sendData = new byte[6];
        if (isKeyDevice) {
            sendData[0] = Cmd.READ_LOG_KEY;
        } else {
            sendData[0] = Cmd.READ_LOG_LOCK;
        }
        byte[] len = Util.int2TwoBytes(3);
        System.arraycopy(len, 0, sendData, 1, 2);
        write(sendData);
    }

    //删除日志
    public void removeLog() {
        // The CLEAN_LOG reply is handled by readReport and reported through removeLogCallBack.
        byte[] sendData = new byte[3];
        sendData[0] = Cmd.CLEAN_LOG;
        write(sendData);
    }

    private void handshake() {
        // 15 bytes = 3 header + 12 random challenge bytes.
        byte[] sendData = new byte[15];
        if (isKeyDevice) {
            sendData[0] = Cmd.HANDSHAKE_KEY;
        } else {
            sendData[0] = Cmd.HANDSHAKE_LOCK;
        }
        byte[] len = Util.int2TwoBytes(12);
        System.arraycopy(len, 0, sendData, 1, 2);

        SecureRandom rand = new SecureRandom();
        // A new challenge is drawn on each handshake; the reply handler XORs its device code
        // against this value.
        rand.nextBytes(random1);

        System.arraycopy(random1, 0, sendData, 3, 12);
        write(sendData);

    }

    /**
     * Uses the same 80-byte layout as the handshake keychain, but with the caller's full start and
     * end times and id in place of the fixed operation field. id needs 16 hex digits to keep that
     * size, and the result also overwrites the shared keyChain field.
     */
    private byte[] getKeyChain(final String id, final Date startTime, final Date endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String stime = simpleDateFormat.format(startTime);
        String etime = simpleDateFormat.format(endTime);
        StringBuilder plainKeyChain = new StringBuilder();
        plainKeyChain.append("AA")
                .append(factoryId)//设备标识
                .append("3300000001")//版本号
                .append(HexUtil.encodeHexStr(deviceCode))
                .append(stime)//开始时间
                .append(etime)//结束时间
                .append(id)//操作机锁
                .append("0101010101010101")
                .append("01010101010101010101010101010101")
                .append("01010101010101010101010102");
        byte[] crc16 = CRC16.getCrc16(HexUtil.decodeHex(plainKeyChain.toString().toCharArray()));
        plainKeyChain.append(HexUtil.encodeHexStr(crc16));
        if (isKeyDevice) {
            keyChain = AesUtils.encrypt(HexUtil.decodeHex(plainKeyChain.toString().toCharArray()), secretKey.getBytes());
        } else {
            keyChain = AesUtils.encrypt(HexUtil.decodeHex(plainKeyChain.toString().toCharArray()), secretLock.getBytes());
        }
        return keyChain;
    }
}
