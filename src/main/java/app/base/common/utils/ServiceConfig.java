/*
 * Reads and writes service settings as strings in JkSharedPreUtils preferences under fixed keys,
 * with each getter supplying a default when nothing is stored. The AES and signing keys fall back
 * to built-in constants, the service URL falls back to a page on the current host, and the others
 * fall back to an empty string.
 */
package app.base.common.utils;

import android.util.Base64;

import com.zenreren.libcommon.utils.JkSharedPreUtils;

import java.nio.charset.StandardCharsets;

import cn.obmerex.jdw.net.AppUrl;

/**
 * 本地保存的服务配置
 */
public final class ServiceConfig {

    private static final String KEY_SHARE_PACKAGE_NAME = "sp_share_package_name";
    private static final String KEY_AES_KEY = "sp_aes_key";
    private static final String KEY_SECRET_KEY = "sp_secret_key";
    private static final String KEY_AGREEMENT_URL = "sp_agreement_url";
    private static final String KEY_SERVICE_URL = "sp_service_url";
    private static final String KEY_SM_ID = "sp_sm_id";

    private static final String DEFAULT_AES_KEY = "jdwAesKey0123456";
    private static final String DEFAULT_SECRET_KEY = "jdwSignSecret016";

    private ServiceConfig() {
    }

    public static String getSharePackageName() {
        return JkSharedPreUtils.getPreferenceString(KEY_SHARE_PACKAGE_NAME, "");
    }

    public static void setSharePackageName(String sharePackageName) {
        JkSharedPreUtils.setPreferenceString(KEY_SHARE_PACKAGE_NAME, sharePackageName);
    }

    public static String getAesKey() {
        return JkSharedPreUtils.getPreferenceString(KEY_AES_KEY, DEFAULT_AES_KEY);
    }

    public static String getSecretKey() {
        return JkSharedPreUtils.getPreferenceString(KEY_SECRET_KEY, DEFAULT_SECRET_KEY);
    }

    public static String getAgreementUrl() {
        return JkSharedPreUtils.getPreferenceString(KEY_AGREEMENT_URL, "");
    }

    /**
     * 登录返回的用户协议地址
     */
    static void setAgreementUrl(String agreementUrl) {
        // Package-private, so only classes in this package, such as UserManager, can write it;
        // null is stored as an empty string.
        JkSharedPreUtils.setPreferenceString(KEY_AGREEMENT_URL, agreementUrl == null ? "" : agreementUrl);
    }

    /**
     * 没有保存的客服地址时用后台的客服页面
     */
    public static String getServiceUrl() {
        // The default is built on each call from AppUrl.getHOST(), so it follows the host at read
        // time and is never stored.
        return JkSharedPreUtils.getPreferenceString(KEY_SERVICE_URL, AppUrl.getHOST() + "/custom/service/view");
    }

    public static String getSmId() {
        return JkSharedPreUtils.getPreferenceString(KEY_SM_ID, "");
    }

    /**
     * Base64(NO_WRAP) 编码
     */
    public static String encode(String text) {
        // Encoding only, with no key; unlike PwdEncoder, nothing is encrypted.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
