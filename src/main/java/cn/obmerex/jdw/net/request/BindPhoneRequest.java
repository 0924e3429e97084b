package cn.obmerex.jdw.net.request;

/**
 * Phone, SMS code and encoded password on top of the login request's device fields.
 */
public class BindPhoneRequest extends UserLoginRequest {
    /**
     * Sent with the inherited login fields. Unlike the response getters, these getters return null
     * unchanged.
     */
    public String mobile;
    public String pwd;
    public String smscode;

    public String getMobile() {
        return this.mobile;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getSmscode() {
        return this.smscode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
