/*
 * Central place that builds Intents for the app's screens and starts them from the calling
 * Activity, passing screen arguments as string-keyed extras that the target screens read back.
 * Several methods only forward to another, so two names reach the same screen with the same
 * extras. The lazily created shared instance holds no state, and each call builds a fresh Intent.
 * Only openOtherSite returns a result, and only checkBottomBar may finish the caller.
 */
package app.base.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.activity.BindPhoneActivity;
import cn.obmerex.jdw.activity.BindPhoneNoVerifyActivity;
import cn.obmerex.jdw.activity.LoginActivity;
import cn.obmerex.jdw.activity.PhoneLoginActivity;
import cn.obmerex.jdw.activity.VerifyPhoneActivity;
import cn.obmerex.jdw.ui.black.BlackUserActivity;
import cn.obmerex.jdw.ui.feedback.FeedBackActivity;
import cn.obmerex.jdw.ui.feedback.FeedbackEditorActivity;
import cn.obmerex.jdw.ui.inv.InvCodeImageActivity;
import cn.obmerex.jdw.ui.web.UploadSGArticleActivity;
import cn.obmerex.jdw.ui.web.WebDetailActivity;
import cn.obmerex.jdw.ui.web.WebViewActivity;

/**
 * 页面跳转统一管理
 */
public class ArticleRouter {
    private static ArticleRouter instance;

    /**
     * Creation is lazy and unlocked; because the router has no fields, two instances made by a
     * race would behave alike.
     */
    public static ArticleRouter getInstance() {
        if (instance == null) {
            instance = new ArticleRouter();
        }
        return instance;
    }

    public void toLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void toBannedActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BlackUserActivity.class));
    }

    /**
     * A non-Activity Context has no task of its own, so NEW_TASK is required for startActivity to
     * work from it.
     */
    public void toBannedActivityFromContext(Context context) {
        Intent intent = new Intent(context, BlackUserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 文章详情
     */
    public void openArticle(Activity activity, String artId, int artTypeId, int artClassify, String requestId, String ctxData) {
        // artId is a String here, while toWebDetailActivity converts its int id with
        // String.valueOf, so WebDetailActivity reads the same "artId" key as a String on both
        // paths.
        Intent intent = new Intent(activity, WebDetailActivity.class);
        intent.putExtra("artId", artId);
        intent.putExtra("artTypeId", artTypeId);
        intent.putExtra("artClassify", artClassify);
        intent.putExtra("requestId", requestId);
        intent.putExtra("ctxData", ctxData);
        activity.startActivity(intent);
    }

    public void toWebDetailActivity(Activity activity, String articleUrl, int articleType, int articleId, String articleTitle, String shareCover) {
        Intent intent = new Intent(activity, WebDetailActivity.class);
        // This path sends url, title and cover instead of the artClassify, requestId and ctxData
        // extras that openArticle sends.
        intent.putExtra("url", articleUrl);
        intent.putExtra("artTypeId", articleType);
        intent.putExtra("artId", String.valueOf(articleId));
        intent.putExtra("title", articleTitle);
        intent.putExtra("cover", shareCover);
        activity.startActivity(intent);
    }

    public void toClassifyWebDetailActivity(Activity activity, String articleUrl, int articleType, int articleId, String articleTitle, String shareCover) {
        toWebDetailActivity(activity, articleUrl, articleType, articleId, articleTitle, shareCover);
    }

    /**
     * 站内网页
     */
    public void toWebViewActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public void openUrl(Activity activity, String url) {
        toWebViewActivity(activity, url);
    }

    public void toInvCodeImageActivity(Activity activity) {
        activity.startActivity(new Intent(activity, InvCodeImageActivity.class));
    }

    public void openSystemBrowser(Activity activity, String url) {
        // Hands the URL to whatever app handles ACTION_VIEW; with no such app installed,
        // startActivity throws ActivityNotFoundException to the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A web page of another host than home's opens in the system browser, out of reach of the app's JS bridge;
     * true when it did.
     */
    public boolean openOtherSite(Activity activity, String home, String url) {
        if (!URLUtil.isNetworkUrl(url) || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(home).getHost())) {
            return false;
        }
        openSystemBrowser(activity, url);
        return true;
    }

    public void openApp(Activity activity, String pkgName) {
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher entry; then nothing happens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 切换首页底部tab，route为MainActivity.onNewIntent识别的tabName
     */
    public void checkBottomBar(Activity activity, String route, boolean isFragment) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tabName", route);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, removing the screens above it,
        // and delivers the tabName extra through onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // When isFragment is false, the passed Activity is also finished after the start; when it
        // is true, the Activity keeps running.
        if (!isFragment) {
            activity.finish();
        }
    }

    /**
     * 找文章，文章链接回传给上传页
     */
    public void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, UploadSGArticleActivity.class));
    }

    public void toFeedbackActivity(Activity activity) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    public void openFeedback(Activity activity) {
        toFeedbackActivity(activity);
    }

    /**
     * pid为"-1"时新建问题
     */
    public void openFeedbackEditor(Activity activity, String pid) {
        Intent intent = new Intent(activity, FeedbackEditorActivity.class);
        intent.putExtra("pid", pid);
        activity.startActivity(intent);
    }

    public void openFeedbackDetail(Activity activity, String pid) {
        // Detail and editor are the same screen, told apart only by the pid passed.
        openFeedbackEditor(activity, pid);
    }

    public void toBindPhoneActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        // type is passed through unchanged for the target screen to read; the router does not
        // check its range.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public void toBindPhonePage(Activity activity, int type) {
        toBindPhoneActivity(activity, type);
    }

    public void toBindPhoneNewPage(Activity activity, int type) {
        // Same "type" extra as toBindPhoneActivity, but a different target screen,
        // BindPhoneNoVerifyActivity.
        Intent intent = new Intent(activity, BindPhoneNoVerifyActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public void toVerifyPhoneActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, VerifyPhoneActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public void toChangeWechatBind(Activity activity) {
        // Opens VerifyPhoneActivity with no "type" extra, unlike toVerifyPhoneActivity, so that
        // screen sees the extra as absent.
        activity.startActivity(new Intent(activity, VerifyPhoneActivity.class));
    }

    public void toPhoneLogin(Activity activity) {
        activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
    }
}
