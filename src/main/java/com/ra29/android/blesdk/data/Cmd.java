/*
 * Holds the one-byte command codes of the BLE lock protocol as constants, with no behaviour of its
 * own. Where a key-side code has a lock-side counterpart, it sits exactly 0x60 above it; for
 * example, HANDSHAKE_LOCK 0x11 pairs with HANDSHAKE_KEY 0x71, and OPEN_LOCK 0x20 pairs with
 * OPEN_LOCK_KEY 0x80.
 */
package com.ra29.android.blesdk.data;

public class Cmd {
    public static final byte HANDSHAKE_LOCK = 0x11; //握手
    public static final byte HANDSHAKE_LOCK_VERIFY = 0x12; //握手后验证
    public static final byte DEVICE_STATUS = 0x13; //锁体状态
    public static final byte DEVICE_INFO_LOCK = 0x14; //锁屏参数
    public static final byte READ_TIME_LOCK = 0x15; //锁屏时间
    public static final byte READ_LOG_LOCK = 0x16; //读取日志
    //----------------------------------------
    public static final byte OPEN_LOCK = 0x20; //开锁
    public static final byte RESET_LOCK = 0x21; //恢复出厂设置
    public static final byte SET_TIME_LOCK = 0x22; //设置锁时间
    public static final byte SET_SECRETKEY_LOCK = 0x23; //设置密钥
    public static final byte SET_DEVICE_ID_LOCK = 0x24; //设置锁ID
    public static final byte CLEAN_LOG = 0x0F; //清除数据
    //----------------------------------------开锁
    public static final byte HANDSHAKE_KEY = 0x71; //握手
    public static final byte HANDSHAKE_KEY_VERIFY = 0x72; //握手后验证
    public static final byte DEVICE_INFO_KEY = 0x74; //读取锁标签参数
    public static final byte READ_TIME_KEY = 0x75; //锁屏时间
    public static final byte READ_LOG_KEY = 0x76;
    public static final byte REPORT_LOG = 0x77;
    //----------------------------------------
    public static final byte OPEN_LOCK_KEY = (byte) 0x80; //开锁
    public static final byte RESET_KEY = (byte) 0x81; //恢复出厂设置
    public static final byte SET_TIME_KEY = (byte) 0x82; //设置校准时间
    public static final byte SET_SECRETKEY_KEY = (byte) 0x83; //设置密钥
    public static final byte SET_DEVICE_ID_KEY = (byte) 0x84; //设置锁ID

}
