/*
 * Stand-in for the host app's SDK (cc.makepower.blesdk), which no registry serves: the operations
 * that the host calls on BleBase, in the signatures BleBase implements.
 */
package cc.makepower.blesdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Date;
import java.util.List;

public interface SdkMethodInterFace {

    void bleConnect(BluetoothDevice bluetoothDevice, Context context, String secretKey, String secretLock, String userId, boolean isKeyDevice);

    void disConnect();

    void getLockCode();

    void getKeyCode();

    void getBleInfo();

    void getLockState();

    void setBleClock(Date date);

    void initKey();

    void initLockCode(String lockCode);

    void openLock(String lockCode, Date startTime, Date endTime);

    void setTask(List<String> lockCodes, List<String> Areas, Date startTime, Date endTime, int offLineTime);

    void readLog();
}
