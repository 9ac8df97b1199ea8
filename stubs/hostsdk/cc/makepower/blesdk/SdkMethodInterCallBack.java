/*
 * Stand-in for the host app's SDK (cc.makepower.blesdk), which no registry serves: the callbacks
 * through which BleBase hands each result to the host.
 */
package cc.makepower.blesdk;

import cc.makepower.blesdk.bean.ResultBean;

public interface SdkMethodInterCallBack {

    void bleConnectCallBack(ResultBean resultBean);

    void disConnectCallBack(ResultBean resultBean);

    void getLockStateCallBack(ResultBean resultBean);

    void getLockCodeCallBack(ResultBean resultBean);

    void getKeyCodeCallBack(ResultBean resultBean);

    void getBleInfoCallBack(ResultBean resultBean);

    void setBleClockCallBack(ResultBean resultBean);

    void initLockCodeCallBack(ResultBean resultBean);

    void initKeyCallBack(ResultBean resultBean);

    void openLockCallBack(ResultBean resultBean);

    void setTaskCallBack(ResultBean resultBean);

    void readLogCallBack(ResultBean resultBean);

    void removeLogCallBack(ResultBean resultBean);
}
