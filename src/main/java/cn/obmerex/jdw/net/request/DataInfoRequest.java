/*
 * Holds a flat snapshot of device, app-install and network attributes, sent as one payload. Unlike
 * the other request types here, it does not extend BaseRequestData, so none of the shared user,
 * token, channel or timestamp values are filled automatically. userId, channel, optime and os are
 * declared here instead, and all of them except os stay null until the caller sets them. The
 * constructor only seeds a few defaults, and the caller fills the rest one setter at a time before
 * sending.
 */
package cn.obmerex.jdw.net.request;

import java.io.Serializable;

/**
 * Its superclass is Object, so Java serialization writes every field declared here and nothing is
 * rebuilt on reading.
 */
public class DataInfoRequest implements Serializable {
    public String androidId;
    public String apkLocalName;
    public String appProcessUserId;
    public String appVersionCode;
    public String appVersionName;
    /**
     * Starts at 0 from the constructor, so a battery value never set cannot be told apart from a
     * set value of 0.
     */
    public int battery;
    public String channel;
    public String firstInstallTime;
    public String imei;
    /**
     * Starts as an empty string rather than null, so a caller that never sets it sends empty text
     * instead of a missing value.
     */
    public String intallApkNames;
    /**
     * isCharging, isDebug, isProxy, isRoot, isVpn and isWifi are ints rather than booleans. The
     * constructor sets each to 0, and nothing in this class limits them to 0 and 1.
     */
    public int isCharging;
    public int isDebug;
    /**
     * isFirstInstall and isFirstOpen are Strings, unlike the int is-fields, so they get no default
     * and stay null until set.
     */
    public String isFirstInstall;
    public String isFirstOpen;
    public int isProxy;
    public int isRoot;
    public int isVpn;
    public int isWifi;
    public String lastUpdateTime;
    public String macAddr;
    /**
     * Not touched by the constructor, so it keeps Java's int default of 0, while simCardState
     * starts at -1; the two SIM fields therefore start from different values.
     */
    public int mobileSim;
    public String networkType;
    public String oaid;
    public String operatorName;
    public String operators;
    /**
     * A String here, whereas BaseRequestData keeps optime as long seconds computed automatically.
     * In this class the caller supplies the text, and no unit or format is enforced.
     */
    public String optime;
    public String os;
    public String osBrand;
    public String osFactory;
    public String osModel;
    public String osVersion;
    public String packageName;
    public String sdkVersionCode;
    public String sdkVersionName;
    /**
     * Set only by the caller; nothing in this class computes it from the other fields.
     */
    public String sign;
    public int simCardState;
    public String smId;
    /**
     * Separate from BaseRequestData's userid and not read from UserManager, so it stays null
     * unless set.
     */
    public String userId;

    /**
     * The assignments of 0 repeat Java's defaults for int fields. The values that change anything
     * are simCardState -1, intallApkNames "" and os "android". Every String field not named here
     * stays null.
     */
    public DataInfoRequest() {
        this.isRoot = 0;
        this.isCharging = 0;
        this.isDebug = 0;
        this.isVpn = 0;
        this.isProxy = 0;
        this.simCardState = -1;
        this.isWifi = 0;
        this.battery = 0;
        this.intallApkNames = "";
        this.os = "android";
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getApkLocalName() {
        return this.apkLocalName;
    }

    public String getAppProcessUserId() {
        return this.appProcessUserId;
    }

    public String getAppVersionCode() {
        return this.appVersionCode;
    }

    public String getAppVersionName() {
        return this.appVersionName;
    }

    public int getBattery() {
        return this.battery;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getFirstInstallTime() {
        return this.firstInstallTime;
    }

    public String getImei() {
        return this.imei;
    }

    public String getIntallApkNames() {
        return this.intallApkNames;
    }

    public int getIsCharging() {
        return this.isCharging;
    }

    public int getIsDebug() {
        return this.isDebug;
    }

    public String getIsFirstInstall() {
        return this.isFirstInstall;
    }

    public String getIsFirstOpen() {
        return this.isFirstOpen;
    }

    public int getIsProxy() {
        return this.isProxy;
    }

    public int getIsRoot() {
        return this.isRoot;
    }

    public int getIsVpn() {
        return this.isVpn;
    }

    public int getIsWifi() {
        return this.isWifi;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public String getMacAddr() {
        return this.macAddr;
    }

    public int getMobileSim() {
        return this.mobileSim;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public String getOaid() {
        return this.oaid;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public String getOperators() {
        return this.operators;
    }

    public String getOptime() {
        return this.optime;
    }

    public String getOs() {
        return this.os;
    }

    public String getOsBrand() {
        return this.osBrand;
    }

    public String getOsFactory() {
        return this.osFactory;
    }

    public String getOsModel() {
        return this.osModel;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getSdkVersionCode() {
        return this.sdkVersionCode;
    }

    public String getSdkVersionName() {
        return this.sdkVersionName;
    }

    public String getSign() {
        return this.sign;
    }

    public int getSimCardState() {
        return this.simCardState;
    }

    public String getSmId() {
        return this.smId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setApkLocalName(String apkLocalName) {
        this.apkLocalName = apkLocalName;
    }

    public void setAppProcessUserId(String appProcessUserId) {
        this.appProcessUserId = appProcessUserId;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFirstInstallTime(String firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIntallApkNames(String intallApkNames) {
        this.intallApkNames = intallApkNames;
    }

    public void setIsCharging(int isCharging) {
        this.isCharging = isCharging;
    }

    public void setIsDebug(int isDebug) {
        this.isDebug = isDebug;
    }

    public void setIsFirstInstall(String isFirstInstall) {
        this.isFirstInstall = isFirstInstall;
    }

    public void setIsFirstOpen(String isFirstOpen) {
        this.isFirstOpen = isFirstOpen;
    }

    public void setIsProxy(int isProxy) {
        this.isProxy = isProxy;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public void setIsVpn(int isVpn) {
        this.isVpn = isVpn;
    }

    public void setIsWifi(int isWifi) {
        this.isWifi = isWifi;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setMobileSim(int mobileSim) {
        this.mobileSim = mobileSim;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsBrand(String osBrand) {
        this.osBrand = osBrand;
    }

    public void setOsFactory(String osFactory) {
        this.osFactory = osFactory;
    }

    public void setOsModel(String osModel) {
        this.osModel = osModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSimCardState(int simCardState) {
        this.simCardState = simCardState;
    }

    public void setSmId(String smId) {
        this.smId = smId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
