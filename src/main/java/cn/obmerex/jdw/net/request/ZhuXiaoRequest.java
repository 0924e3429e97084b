/*
 * Adds one smscode string, null until set, to the shared fields from BaseRequestData.
 */
package cn.obmerex.jdw.net.request;

public class ZhuXiaoRequest extends BaseRequestData {
    public String smscode;

    public String getSmscode() {
        return this.smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
