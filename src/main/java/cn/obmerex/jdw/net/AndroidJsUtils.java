/*
 * Exposes methods to JavaScript in a WebView so page scripts can open in-app screens, share
 * content, read device and install info, and start phone or WeChat binding flows. Most navigation
 * methods first check that the held activity is non-null and not finishing, then delegate to the
 * ArticleRouter singleton. The dialog and WeChat flows post their work to the main looper instead
 * of running it inside the bridge call. The constructor sets the only shared state: the context,
 * the activity and the isFragment flag. Methods that return a value hand plain strings or a
 * boolean back to the script.
 */
package cn.obmerex.jdw.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.activity.LoginActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.model.event.EventRebindWxData;
import cn.obmerex.jdw.model.event.EventRefreshWeb;
import cn.obmerex.jdw.share.ui.ShareDialog;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkPackageUtils;
import com.zenreren.libcommon.utils.JkToastUtils;

import app.share.wx.ShareHelper;
import app.base.common.utils.PwdEncoder;
import app.base.common.utils.ArticleRouter;
import app.base.common.utils.ServiceConfig;

import java.io.Serializable;

/**
 * webview js和android原生相互调用
 */
public class AndroidJsUtils implements Serializable {

    /**
     * Only toLogin uses this context; every other method works through mActivity.
     */
    public Context mContext;
    public final FragmentActivity mActivity;
    public final String TAG = "AndroidJsUtils";
    /**
     * isFragment is only passed on to checkBottomBar; the field's initializer runs before this
     * constructor body, so the value given here is the one kept.
     */
    public AndroidJsUtils(Context context, FragmentActivity activity, boolean isFragment) {
        this.mContext = context;
        this.mActivity = activity;
        this.isFragment = isFragment;
    }

    public boolean isFragment = false;

    /**
     * 跳转到站内文章
     */
    @JavascriptInterface
    public void toWebDetailActivity(String articleUrl, int articleType, int articleId, String articleTitle, String shareCover, String isInClassify) {
        JkLogUtils.i("TAG", "toWebDetailActivity = " + isInClassify);
        if (mActivity != null && !mActivity.isFinishing()) {
            // Only the exact string "1" picks the classify detail screen; null, "0", "true" or any
            // other value falls through to the plain detail screen, and calling equals on the
            // literal keeps a null flag from throwing.
            if ("1".equals(isInClassify)) {
                ArticleRouter.getInstance().toClassifyWebDetailActivity(mActivity, articleUrl, articleType, articleId, articleTitle, shareCover);
            } else {
                ArticleRouter.getInstance().toWebDetailActivity(mActivity, articleUrl, articleType, articleId, articleTitle, shareCover);
            }
        }
    }

    /**
     * 跳转到站内网页
     */
    @JavascriptInterface
    public void toDoWebViewActivity(String webUrl) {
        // A null or empty URL is dropped without a message, so nothing reaches the router.
        if (mActivity != null && !mActivity.isFinishing() && webUrl != null && !"".equals(webUrl)) {
            ArticleRouter.getInstance().toWebViewActivity(mActivity, webUrl);
        }
    }

    @JavascriptInterface
    public void toInvCodeImageActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            ArticleRouter.getInstance().toInvCodeImageActivity(mActivity);
        }
    }

    /**
     * 使用默认浏览器打开网页
     */
    @JavascriptInterface
    public void openSystemBrowser(String webUrl) {
        if (mActivity != null && !mActivity.isFinishing() && webUrl != null && !"".equals(webUrl)) {
            ArticleRouter.getInstance().openSystemBrowser(mActivity, webUrl);
        }
    }

    @JavascriptInterface
    public void checkBottomBar(String webUrl){
        if (webUrl != null && !"".equals(webUrl)){
            if (mActivity != null && !mActivity.isFinishing()){
                // The fragment flag from the constructor travels with the URL so the router can
                // tell which host layout it is dealing with.
                ArticleRouter.getInstance().checkBottomBar(mActivity, webUrl, isFragment);
            }
        }
    }

    /**
     * 分享内容
     */
    @JavascriptInterface
    public void share(String title, String content, String shareUrl, String coverUrl) {
        // The script cannot supply the fourth argument; null is always passed in that slot,
        // between content and shareUrl.
        ShareHelper.INSTANCE.share(mActivity, title, content, null, shareUrl, coverUrl);
    }

    @JavascriptInterface
    public void refreshPage() {
        if (mActivity != null && !mActivity.isFinishing()) {
            // This method reloads nothing itself; the event carries the activity's class name, and
            // subscribers on the event bus decide which screen refreshes.
            JkEventBus.get().postEvent(new EventRefreshWeb(mActivity.getClass().getName()));
        }
    }

    /**
     * type参数 传入要检测的包名
     */
    @JavascriptInterface
    public String checkAppinstall(String pkgName) {   //传入包名，判断是否安装该应用
        // Results are the strings "1" and "0" rather than a boolean; a null or empty package name
        // reports "0" without a package lookup.
        if (pkgName == null || "".equals(pkgName)) {
            return "0";
        }
        return JkPackageUtils.checkApkExits(pkgName) ? "1" : "0";
    }

    /**
     * 根据给定的包名，打开相应的应用
     */
    @JavascriptInterface
    public void openAppByPkgName(String pkgName) {
        if (mActivity != null && !mActivity.isFinishing()) {
            ArticleRouter.getInstance().openApp(mActivity, pkgName);
        }
    }

    @JavascriptInterface
    public void downloadApk(String url) {
    }

    /**
     * Version code and name are fixed literals returned as strings, not values read from the
     * package at runtime.
     */
    @JavascriptInterface
    public String getAppVerCode() {
        return String.valueOf(125);
    }


    //获取应用版本名称
    @JavascriptInterface
    public String getAppVerName() {
        return "1.2.5";
    }

    //返回手机主板信息
    @JavascriptInterface
    public String getMobileBoard() {
        return Build.BOARD;
    }

    //返回SDK版本
    @JavascriptInterface
    public String getMobileTargetApi() {
        // SDK_INT is the API level of the OS running on the device, not the app's target API
        // despite the method name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    //弹出分享对话框 标题 内容 链接
    @JavascriptInterface
    public void shareWithDialog(String title, String text, String linkUrl) {
        // The try only covers creating the handler and posting; anything thrown inside the
        // runnable happens later on the main thread and is not caught here.
        try {
            Handler handler = new Handler(Looper.getMainLooper()); // bridge calls come on a thread of their own
            handler.post(() -> {
                // The activity is checked inside the runnable, so the test reflects its state when
                // the dialog is about to show, not when the script called.
                if (mActivity != null && !mActivity.isFinishing()) {
                    ShareDialog shareDialog = new ShareDialog(mActivity, title, linkUrl, text);
                    shareDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到反馈页面
     */
    @JavascriptInterface
    public void toFeedbackActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            ArticleRouter.getInstance().toFeedbackActivity(mActivity);
        }
    }

    @JavascriptInterface
    public void toLogin(){
        Log.e(TAG, "toLogin: ==============");
        // Starts LoginActivity directly from the stored context instead of going through
        // ArticleRouter like the other screens.
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 跳转加入QQ群界面
     */
    @JavascriptInterface
    public boolean joinQQ(String key) {
        Intent intent = new Intent();
        // The key is concatenated raw after an already percent-encoded query, so it must already
        // be valid at that spot in the URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // startActivity throws when no installed app handles this scheme; the catch turns that
            // into a toast and a false result for the script.
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            JkToastUtils.showCenterToast("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    /**
     * 绑定微信
     */
    @JavascriptInterface
    public void toDoBindWXAuth(final String bandWxId) {
        final String wxAppId;
        if (!TextUtils.isEmpty(bandWxId)) {
            // The script passes the app id in encoded form; decodeData with the service secret key
            // recovers it, while a null or empty argument skips decoding and stores an empty id.
            wxAppId = PwdEncoder.decodeData(bandWxId, ServiceConfig.getSecretKey());
        } else {
            wxAppId = "";
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The decoded app id and the package name from resources are written before the
                // install check, so they are saved even when the auth request is never sent.
                WechatSp.with(AppGlobals.Companion.getApplication()).putString("wechat_share_appid_key", wxAppId);
                WechatSp.with(AppGlobals.Companion.getApplication()).putString("wechat_share_pkg_key", mActivity.getString(R.string.WX_PACKAGE_NAME));
                if (JkPackageUtils.checkApkExits("com.tencent.mm")) {
                    // The sticky event carries the still-encoded bandWxId, so a subscriber that
                    // registers after this post still receives it; the event and the auth request
                    // follow only when the com.tencent.mm package is installed.
                    JkEventBus.get().postStickyEvent(new EventRebindWxData(bandWxId));
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "carjob_wx_login";
                    MyApplication.getWxApi().sendReq(req);
                    JkToastUtils.showToast("正在启动微信...");
                } else {
                    JkToastUtils.showToast("请先安装微信客户端");
                }
            }
        });

    }

    /**
     * 绑定手机
     */
    @JavascriptInterface
    public void toBindPhoneActivity(String phoneType, String url) {
        if (mActivity != null && !mActivity.isFinishing()) {
            JkLogUtils.i("TAG", "绑定微信");
            // Only a userBindPhonePageType of exactly 1 opens the bind screen; any other value
            // opens the verify screen, both with 1 as argument, and the phoneType and url
            // parameters are never read.
            if (MyApplication.userBindPhonePageType == 1) {
                ArticleRouter.getInstance().toBindPhoneActivity(mActivity, 1);
            } else {
                ArticleRouter.getInstance().toVerifyPhoneActivity(mActivity, 1);
            }
        }

    }

}
