/*
 * Keeps the signed-in user's id, token, profile, phone, bind name and user code as strings in
 * JkSharedPreUtils preferences, behind one lazily created shared instance, so they survive
 * restarts. saveLoginInfo copies a login response into these keys and also into ServiceConfig and
 * MyApplication. The getters return an empty string for any key never written, and every write
 * stores null as an empty string.
 */
package app.base.common.utils;

import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.net.response.UserLoginResponse;

import com.zenreren.libcommon.utils.JkSharedPreUtils;

/**
 * 登录用户信息, 保存在本地, 重启后仍在
 */
public final class UserManager {

    private static final String KEY_USER_ID = "sp_user_id";
    private static final String KEY_TOKEN = "sp_user_token";
    private static final String KEY_NICK_NAME = "sp_user_nick_name";
    private static final String KEY_HEAD_IMG = "sp_user_head_img";
    private static final String KEY_PHONE = "sp_user_phone";
    private static final String KEY_BIND_NAME = "sp_user_bind_name";
    private static final String KEY_USER_CODE = "sp_user_code";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile UserManager instance;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 登录成功后保存; 手机号不在登录返回里, 由 setPhone 保存
     */
    public void saveLoginInfo(UserLoginResponse response) {
        if (response == null) {
            return;
        }
        put(KEY_USER_ID, response.getUserid());
        put(KEY_TOKEN, response.getToken());
        put(KEY_NICK_NAME, response.getUsername());
        put(KEY_HEAD_IMG, response.getUserpic());
        // 绑定的公众号名称由个人中心信息更新
        put(KEY_BIND_NAME, "");
        put(KEY_USER_CODE, response.getUsercode());
        ServiceConfig.setAgreementUrl(response.getAgreementurl());
        // 分享渠道包名(加密), MainActivity 解密后只保留已安装的
        ServiceConfig.setSharePackageName(response.getPackageName() == null ? "" : response.getPackageName());
        // Only a non-null type overwrites the static field, so a response without it leaves the
        // earlier value in place.
        if (response.getBindMobileType() != null) {
            MyApplication.userBindPhonePageType = response.getBindMobileType();
        }
    }

    public String getUserId() {
        return JkSharedPreUtils.getPreferenceString(KEY_USER_ID, "");
    }

    public String getToken() {
        return JkSharedPreUtils.getPreferenceString(KEY_TOKEN, "");
    }

    public String getNickName() {
        return JkSharedPreUtils.getPreferenceString(KEY_NICK_NAME, "");
    }

    public String getHeadImg() {
        return JkSharedPreUtils.getPreferenceString(KEY_HEAD_IMG, "");
    }

    public String getPhone() {
        return JkSharedPreUtils.getPreferenceString(KEY_PHONE, "");
    }

    public void setPhone(String phone) {
        put(KEY_PHONE, phone);
    }

    public String getBindName() {
        return JkSharedPreUtils.getPreferenceString(KEY_BIND_NAME, "");
    }

    public void setBindName(String bindName) {
        put(KEY_BIND_NAME, bindName);
    }

    public String getUserCode() {
        return JkSharedPreUtils.getPreferenceString(KEY_USER_CODE, "");
    }

    private static void put(String key, String value) {
        // Every write goes through here, so null response fields are stored as empty strings,
        // matching the getters' defaults.
        JkSharedPreUtils.setPreferenceString(key, value == null ? "" : value);
    }
}
