/*
 * Extends the shared fields with device and network details and is the parent of
 * BindPhoneNoVerifyRequest and BindWXRequest. Only idfa and smid get values automatically; every
 * other field here stays null until a caller sets it. Several fields sit beside BaseRequestData
 * fields with similar names: mobilebrand beside mobileboard, mobilemode beside mobilemodel, and
 * sysver beside osversion. The base ones are filled at construction and these only through
 * setters, so one object can carry different values in each pair.
 */
package cn.obmerex.jdw.net.request;

import app.base.common.utils.ServiceConfig;

public class UserLoginRequest extends BaseRequestData {
    public String androidid;
    public String gps_info;
    /**
     * Starts as an empty string rather than null, and setIdfa can replace it.
     */
    public String idfa = "";
    public String imei;
    public String installappList;
    public String mac;
    public String mobilebrand;
    public String mobilemode;
    public String networktype;
    public String operator;
    public String sim;
    /**
     * Read from ServiceConfig when the object is constructed, after the base fields are set. It
     * has no getter or setter here, so only the public field reaches it.
     */
    public String smid = ServiceConfig.getSmId();
    public String sysver;

    public String getAndroidid() {
        return this.androidid;
    }

    public String getGps_info() {
        return this.gps_info;
    }

    public String getIdfa() {
        return this.idfa;
    }

    public String getImei() {
        return this.imei;
    }

    public String getInstallappList() {
        return this.installappList;
    }

    public String getMac() {
        return this.mac;
    }

    public String getMobilebrand() {
        return this.mobilebrand;
    }

    public String getMobilemode() {
        return this.mobilemode;
    }

    public String getNetworktype() {
        return this.networktype;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getSim() {
        return this.sim;
    }

    public String getSysver() {
        return this.sysver;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setGps_info(String gps_info) {
        this.gps_info = gps_info;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInstallappList(String installappList) {
        this.installappList = installappList;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMobilebrand(String mobilebrand) {
        this.mobilebrand = mobilebrand;
    }

    public void setMobilemode(String mobilemode) {
        this.mobilemode = mobilemode;
    }

    public void setNetworktype(String networktype) {
        this.networktype = networktype;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setSysver(String sysver) {
        this.sysver = sysver;
    }
}
