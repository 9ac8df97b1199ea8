/*
 * Stand-in for the host app's SDK (cc.makepower.blesdk), which no registry serves: a device's
 * versions, battery, validity and clock.
 */
package cc.makepower.blesdk.bean;

import java.util.Date;

public class BleInfoEntity {
    private String hardwareVersion;
    private String firmwareVersion;
    private int batteryPower;
    private int validityPeriod;
    private Date clock;

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getBatteryPower() {
        return batteryPower;
    }

    public void setBatteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }

    public int getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public Date getClock() {
        return clock;
    }

    public void setClock(Date clock) {
        this.clock = clock;
    }
}
