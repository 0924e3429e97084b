/*
 * Initialises AppGlobals when the process starts. It also holds process-wide static state, such as
 * guide flags, the located place name, the chosen city type and the bind-phone page type, which
 * other screens read and write. It builds WeChat API instances on request.
 */
package cn.obmerex.jdw.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.obmerex.jdw.R;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.zenreren.libcommon.AppGlobals;

public class MyApplication extends Application {

    // 文章列表新手引导: 1 显示
    public static int showArticleListGuide = 0;
    public static String showArticleListGuideMaskTopPic = "";
    public static String showArticleListGuideMaskBottomPic = "";
    public static String showArticleListGuideUserCenterPop = "";

    // 定位得到的本地名称
    public static String mGPSLocationInfo = "";
    // 同城文章类型, -1 未设置
    public static int mCityTypeId = -1;
    public static String mCityTypeName = "";

    // 绑定手机号页面类型: 1 需要验证码
    public static int userBindPhonePageType = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before anything calls AppGlobals.Companion.getApplication(), which
        // getWxApi depends on for its Context.
        AppGlobals.Companion.init(this);
    }

    /**
     * 微信接口: 使用 WechatSp 中保存的 appId, 未保存时用应用自己的 appId
     */
    public static IWXAPI getWxApi() {
        Context context = AppGlobals.Companion.getApplication();
        String appId = WechatSp.with(context).getWxAppIdValue();
        if (TextUtils.isEmpty(appId)) {
            appId = context.getString(R.string.share_wx_app_id);
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // The same id that created the api is registered, so the stored id and the resource
        // fallback are never mixed.
        api.registerApp(appId);
        return api;
    }
}
