/*
 * Gathers the user, app and device fields shared by most request bodies in this package. Every
 * subclass inherits them, and field initializers fill them, so each value is captured once when a
 * request object is constructed. A later change of signed-in user, token or network does not reach
 * an existing request; only a new instance or the setters pick up new values. Subclass field
 * initializers run after these, so the base values are already present when they run.
 */
package cn.obmerex.jdw.net.request;

import cn.obmerex.jdw.R;

import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkPhoneUtils;
import com.zenreren.libcommon.utils.JkStringUtils;

import app.base.common.utils.UserManager;

import lib.common.device.util.IpAddressUtils;
import lib.common.device.util.SystemInfo;

public class BaseRequestData {
    public String userid = UserManager.getInstance().getUserId();
    /**
     * String.valueOf(125) yields "125". Nothing here derives this from appversion or the reverse,
     * so the two must be edited together.
     */
    public String appversioncode = String.valueOf(125);
    public String appversion = "1.2.5";
    public String ip = IpAddressUtils.getIpAddress(true);
    /**
     * Unix time in whole seconds; the integer division truncates, so 1999 ms gives 1.
     */
    public long optime = System.currentTimeMillis() / 1000;
    public String os = "android";
    public String osversion = SystemInfo.getOsVersion();
    public String channel = JkStringUtils.getAppChannel();
    public String token = UserManager.getInstance().getToken();
    /**
     * Read from an app string resource through the global application object, which must already
     * be available whenever any request is constructed.
     */
    public String sysname = AppGlobals.Companion.getApplication().getString(R.string.coffer);
    public String mobilemodel = JkPhoneUtils.getMobileModel();
    public String mobileboard = JkPhoneUtils.getMobileBrand();

    public String getAppversion() {
        return this.appversion;
    }

    public String getAppversioncode() {
        return this.appversioncode;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getIp() {
        return this.ip;
    }

    public String getMobilemodel() {
        return this.mobilemodel;
    }

    public long getOptime() {
        return this.optime;
    }

    public String getOs() {
        return this.os;
    }

    public String getSysname() {
        return this.sysname;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setAppversioncode(String appversioncode) {
        this.appversioncode = appversioncode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMobilemodel(String mobilemodel) {
        this.mobilemodel = mobilemodel;
    }

    public void setOptime(long optime) {
        this.optime = optime;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
