/*
 * Carries wxappid and wxcode, plus a postion preset to "userinfo", on top of the shared fields.
 */
package cn.obmerex.jdw.net.request;

public class UserChangeWXRequest extends BaseRequestData {
    public String postion = "userinfo";
    public String wxappid;
    public String wxcode;

    /**
     * Takes wxappid before wxcode. Both are Strings, so swapped arguments compile silently.
     */
    public UserChangeWXRequest(String wxappid, String wxcode) {
        this.wxappid = wxappid;
        this.wxcode = wxcode;
    }

    public String getPostion() {
        return this.postion;
    }

    public String getWxappid() {
        return this.wxappid;
    }

    public String getWxcode() {
        return this.wxcode;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }

    public void setWxappid(String wxappid) {
        this.wxappid = wxappid;
    }

    public void setWxcode(String wxcode) {
        this.wxcode = wxcode;
    }
}
