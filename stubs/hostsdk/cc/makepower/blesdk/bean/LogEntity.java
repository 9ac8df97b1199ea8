/*
 * Stand-in for the host app's SDK (cc.makepower.blesdk), which no registry serves: one log record
 * of a lock or a key.
 */
package cc.makepower.blesdk.bean;

import java.util.Date;

public class LogEntity {

    public enum LogType {BLE, FSU, KEY}

    private String lockId;
    private String userId;
    private Date actionDate;
    private LogType logType;
    private boolean success;

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public LogType getLogType() {
        return logType;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
