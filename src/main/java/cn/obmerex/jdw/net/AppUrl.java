/*
 * Resolves the base server address from saved preferences and holds the relative request paths
 * used against it. getStaticFinalDomain maps a saved environment number to the live or test
 * domain, getDomain prefers a full saved address string and otherwise falls back to that mapping,
 * and getHOST only returns getDomain. The path fields each start with a slash and contain no host.
 * They are public static but not final, so any code can reassign them at runtime.
 */
package cn.obmerex.jdw.net;

import com.zenreren.libcommon.utils.JkSharedPreUtils;

/**
 * 网络地址统一管理
 */

public class AppUrl {

    /**
     * ONLY and RELEASE hold the same address, and getStaticFinalDomain only ever returns ONLY or
     * TEST.
     */
    public static final String STATIC_FINAL_DOMIN_ONLY = "https://app.api.example"; //正式
    public static final String STATIC_FINAL_DOMIN_RELEASE = "https://app.api.example"; // 正式
    public static final String STATIC_FINAL_DOMIN_TEST = "https://test.api.example"; //测试

    /**
     * Used when no environment number has been saved yet, which selects the live domain.
     */
    public static final int defaultEnvironment = 0; // 当前正式域名  0:线上环境  1:线下测试环境

    public static String getStaticFinalDomain() {
        // Example: a saved 1 returns the test domain; a saved 0, no saved value, or any other
        // number such as 2 returns the live domain.
        int domain = JkSharedPreUtils.getPreferenceInteger("sp_app_static_final_domain", defaultEnvironment);
        switch (domain) {
            case 0:
                return AppUrl.STATIC_FINAL_DOMIN_ONLY;
            case 1:
                return AppUrl.STATIC_FINAL_DOMIN_TEST;
            default:
                return AppUrl.STATIC_FINAL_DOMIN_ONLY;
        }
    }

    /**
     * 获取正式或测试地址
     */
    public static String getDomain() {
        // A domain string saved under this key takes precedence over the environment number;
        // without one, the environment mapping supplies the default.
        return JkSharedPreUtils.getPreferenceString("sp_app_interface_domain", getStaticFinalDomain());
    }

    /**
     * Same result as getDomain; both names lead to one lookup.
     */
    public static String getHOST() {
        return getDomain();
    }

    /**
     * From here on, each path is a relative endpoint with a leading slash and no host part.
     */
    public static String APP_LOGIN_URL = "/login/token";  //获取登录的网址

    public static String APP_LOGIN_PHONE = "/login/mobile";  //手机号登录

    public static String APP_PHONE_CODE = "/mobile/smscode";   //获取验证码

    public static String APP_CHECK_VERSION = "/app/upver";  //  版本更新地址

    public static String APP_BIND_PHONE = "/mobile/bind"; //第一次绑定手机号

    public static String APP_BIND_PHONE_NO_VERIFY = "/mobile/bindNotVerifyCode"; //热启动第一步验证手机号

    public static String APP_LOGIN_WX = "/login/wx"; //微信登陆

    public static String APP_MINE_INFO = "/personalCenter/info";  //个人信息汇总

    public static String APP_REPORT_DEVICE_INFO = "/userinfo/equipment"; //上传设备等信息

    public static String ARTICLE_LIST_GET = "/article/list";

    public static String ARTICLE_DETAIL_GET = "/article/detail";  //文章详情

    public static String ARTICLE_TYPE_GET = "/type/list";  //文章类型

    public static String SHARE_INFO_GET = "/share/info";

    public static String SHARE_STCODE_URL = "/share/stcode";

    public static String SHARE_STCODE_UPLOAD_URL = "/share/image";

    public static String USER_UNSUBSCRIBE_URL = "/userinfo/unsubscribe";

    public static String APP_USER_LOGOUT = "/login/out";// 通过微信登陆的用户登出功能

    public static String APP_BIND_GZH = "/userinfo/bindGzh"; // 关注和底部menu的展示

    public static String EVENT_LOG = "/event/log"; // 各种自定义事件上行打点

    public static String ART_COLLECTION = "/article/store";//文章收藏

    public static String UPLOAD_ARTICLE_LIMIT = "/article/limit";  // 付费文章上限统计

    public static String APP_BIND_TEACHER = "/userinfo/bindTeacher"; // 绑定老师

    public static String FEED_BACK_ADD_URL = "/feedback/add";  //增加反馈信息

    public static String FEED_BACK_ADD_IMAGE_URL = "/feedback/image"; //添加反馈图片

    public static String FEED_BACK_LIST_URL = "/feedback/list"; //查看已提交反馈列表

    public static String FEED_BACK_INFO_URL = "/feedback/info"; //查看反馈详情列表

    public static String FEED_BACK_REPLY_URL = "/feedback/reply"; //追问反馈

    public static String APP_USER_CHANGE_WX = "/userinfo/changeWx"; //绑定微信接口

    public static String APP_CHANGE_WX_VERIFY = "/mobile/changeWx"; //更换绑定手机号第一步

    public static String APP_RESET_PWD_BY_CODE = "/mobile/resetPwd"; //重置密码根据验证码接口

    public static String APP_RESET_PWD_BY_OLDPWD = "/mobile/changePwd"; //重置密码根据旧密码接口

    public static String NEW_USER_RULE = "/personalCenter/newUserRule"; //新用户规则接口

    public static String APP_USER_POPS_URL = "/personalCenter/pops"; //查询我的摇一摇数据

    public static String GPS_INFO = "/userinfo/gpsinfo";  //发送GPS位置信息

    public static String UPLOAD_ARTICLE = "/article/upload";  //共享学习强国链接

    public static String ZF_FUNCTION = "/scene/list";  //支付功能列表
}
