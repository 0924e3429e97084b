/*
 * Pairs a mobile number with a codetype string on top of the shared fields; both stay null until
 * their setters run.
 */
package cn.obmerex.jdw.net.request;

public class PhoneCodeRequest extends BaseRequestData {
    public String codetype;
    public String mobile;

    public String getCodetype() {
        return this.codetype;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setCodetype(String codetype) {
        this.codetype = codetype;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
