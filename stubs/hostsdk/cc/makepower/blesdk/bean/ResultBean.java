/*
 * Stand-in for the host app's SDK (cc.makepower.blesdk), which no registry serves: one result of
 * an operation, with its outcome, message and object.
 */
package cc.makepower.blesdk.bean;

public class ResultBean {
    private boolean ret;
    private String msg;
    private Object obj;

    public boolean isRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
