/*
 * Carries a mobile number and an SMS code on top of the shared fields from BaseRequestData.
 */
package cn.obmerex.jdw.net.request;

public class ChangeWXVerifyRequest extends BaseRequestData {
    public String mobile;
    public String smscode;

    /**
     * Takes smscode first and mobile second. Both are Strings, so swapped arguments compile
     * without error.
     */
    public ChangeWXVerifyRequest(String smscode, String mobile) {
        this.smscode = smscode;
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getSmscode() {
        return this.smscode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
