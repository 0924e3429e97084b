/*
 * Carries the wxappid and wxcode strings alongside the shared fields from BaseRequestData; both
 * stay null until their setters are called.
 */
package cn.obmerex.jdw.net.request;

public class BindGZHRequest extends BaseRequestData {
    public String wxappid;
    public String wxcode;

    public String getWxappid() {
        return this.wxappid;
    }

    public String getWxcode() {
        return this.wxcode;
    }

    public void setWxappid(String wxappid) {
        this.wxappid = wxappid;
    }

    public void setWxcode(String wxcode) {
        this.wxcode = wxcode;
    }
}
