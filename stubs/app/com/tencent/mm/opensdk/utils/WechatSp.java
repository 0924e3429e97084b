// Stand-in for com.tencent.mm.opensdk.utils.WechatSp, which the served WeChat open SDK does not contain: keeps
// the WeChat app id and package that the login and share code hand it, for MyApplication.getWxApi().
package com.tencent.mm.opensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WechatSp {

    public static final String KEY_WX_APP_ID = "wechat_share_appid_key";
    public static final String KEY_WX_APP_PKG = "wechat_share_pkg_key";

    private final SharedPreferences sp;

    private WechatSp(Context context) {
        sp = context.getSharedPreferences("wechat_sp", Context.MODE_PRIVATE);
    }

    public static WechatSp with(Context context) {
        return new WechatSp(context);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putWxAppIdValue(String value) {
        putString(KEY_WX_APP_ID, value);
    }

    public void putWxAppPkgValue(String value) {
        putString(KEY_WX_APP_PKG, value);
    }

    public String getWxAppIdValue() {
        return sp.getString(KEY_WX_APP_ID, "");
    }

    public String getWxAppPkgValue() {
        return sp.getString(KEY_WX_APP_PKG, "");
    }
}
