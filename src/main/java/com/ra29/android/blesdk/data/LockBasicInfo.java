/*
 * Plain mutable holder for the parameters and status reported by a lock, exposed through getter
 * and setter pairs that store whatever value they are given without checks. Until a setter runs,
 * String fields read null and int fields read 0.
 */
package com.ra29.android.blesdk.data;

public class LockBasicInfo {
    private String lockSerial; //锁序列号
    private String factoryId; //厂商ID
    private String hardVersion; //硬件版本
    private String softVersion; //固件版本号
    /**
     * Because 0 means RC4 here, an instance whose mode was never set cannot be told apart from one
     * reporting RC4.
     */
    private int enModel; //加密模式：0：RC4加密；1：AES
    private int lockTongueStatus; //锁舌状态 0：锁定状态，1：打开状态
    /**
     * The listed codes start at 1, so the default 0 on a fresh instance matches none of them.
     */
    private int doorStatus; //开锁(防撬)检测状态 1：锁钩卡死，2：锁舌未触发，3：门未关上；4：暂未装上
    /**
     * This is kept as a String so the two-digit codes keep their leading zero, for example "01",
     * so compare it as text rather than as a number.
     */
    private String installationStatus; // 安装状态 00：出厂状态；01：已安装；02：已安装带电池；03：已安装带电池锁定状态
    private String time; //时间
    /**
     * The default 0 matches neither listed type until setLockType is called.
     */
    private int lockType; // 1-桩机，2-智能机

    public String getLockSerial() {
        return lockSerial;
    }

    public void setLockSerial(String lockSerial) {
        this.lockSerial = lockSerial;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public int getEnModel() {
        return enModel;
    }

    public void setEnModel(int enModel) {
        this.enModel = enModel;
    }

    public int getLockTongueStatus() {
        return lockTongueStatus;
    }

    public void setLockTongueStatus(int lockTongueStatus) {
        this.lockTongueStatus = lockTongueStatus;
    }

    public int getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(int doorStatus) {
        this.doorStatus = doorStatus;
    }

    public String getInstallationStatus() {
        return installationStatus;
    }

    public void setInstallationStatus(String installationStatus) {
        this.installationStatus = installationStatus;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }
}
