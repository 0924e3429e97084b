/*
 * Extends UserLoginRequest rather than BaseRequestData. Besides mobile, repeatMobile, pwd and
 * codetype, it carries every login device field and the smid captured at construction.
 */
package cn.obmerex.jdw.net.request;

public class BindPhoneNoVerifyRequest extends UserLoginRequest {
    public String codetype;
    public String mobile;
    public String pwd;
    /**
     * Kept separate from mobile; nothing in this class checks that the two match.
     */
    public String repeatMobile;

    public String getCodetype() {
        return this.codetype;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getRepeatMobile() {
        return this.repeatMobile;
    }

    public void setCodetype(String codetype) {
        this.codetype = codetype;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRepeatMobile(String repeatMobile) {
        this.repeatMobile = repeatMobile;
    }
}
