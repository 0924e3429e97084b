/*
 * Hosts a WebView that opens the Sogou WeChat search site and lets the user pick a WeChat article
 * to hand back to the rest of the app. Each time a page reports a non-empty title, the chrome
 * client reads the current URL. Sogou mobile-search URLs are encoded, signed and posted to the
 * server's event-log endpoint, and the collect button is shown only while the URL is on the WeChat
 * article host. Pressing that button posts the URL on JkEventBus as an EventSGWxArtUrl and closes
 * the activity.
 */
package cn.obmerex.jdw.ui.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.model.event.EventSGWxArtUrl;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.request.EventUploadSgWxUrlRequest;

import com.google.android.material.button.MaterialButton;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.common.core.log.AppLogger;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.ServiceConfig;

import java.util.WeakHashMap;

public final class UploadSGArticleActivity extends BaseActivity {

    public LinearLayout ll_backLayout;
    public TextView tv_tool_bar_title;

    public WebView mWebView;
    /**
     * Shown or hidden by onReceivedTitle; its click handler checks the host again, because the
     * page may have moved on since the last title.
     */
    public MaterialButton collectButton;

    @Override
    public int onLayoutView() {
        return R.layout.activity_upload_sg_article;
    }

    @Override
    public void onCreateAfter(@Nullable Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        ll_backLayout = findViewById(R.id.ll_backLayout);
        tv_tool_bar_title = findViewById(R.id.tv_tool_bar_title);
        mWebView = findViewById(R.id.sg_wx_art_web_view);
        collectButton = findViewById(R.id.sg_wx_art_cj_btn);

        ll_backLayout.setVisibility(View.VISIBLE);
        //添加点击事件，退出当前界面
        ll_backLayout.setOnClickListener(v -> finish());

        // Must follow the findViewById calls, because the chrome client set up here writes to
        // collectButton and tv_tool_bar_title as titles arrive.
        setupWebView();

        collectButton.setOnClickListener(v -> {
            // Reads the URL at the moment of the click rather than the one seen with the last
            // title, so a later navigation is judged here.
            String url = mWebView.getUrl();
            // A null or empty URL (nothing loaded yet) is ignored with no toast.
            if (url == null || url.length() == 0) {
                return;
            }
            // Both schemes are accepted; any other URL gets a centred toast and the activity stays
            // open.
            if (url.startsWith("https://mp.weixin.qq.com/") || url.startsWith("http://mp.weixin.qq.com/")) {
                JkEventBus.get().postEvent(new EventSGWxArtUrl(url));
                UploadSGArticleActivity.this.finish();
            } else {
                JkToastUtils.showCenterToast("暂不支持的url");
            }
        });
    }

    /**
     * 搜狗界面的加载，以及点击
     */
    public final void setupWebView() {
        //视频播放需要进行设置
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Falls back to the app logo when the engine offers no poster, so video elements
                // still get a placeholder bitmap; super is called twice, once to test and once to
                // return.
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo);
                }
                return super.getDefaultVideoPoster();
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Empty titles are skipped entirely, so the upload, the button state and the
                // toolbar all stay unchanged until a page gives a real title.
                if (!TextUtils.isEmpty(title)) {
                    String url = webView.getUrl();
                    if (url != null && url.length() != 0) {
                        JkLogUtils.d("TAG", "url = " + url);
                        // Nothing removes duplicates, so the same URL is uploaded again each time
                        // its page reports a non-empty title.
                        if (url.startsWith("https://weixin.sogou.com/weixinwap") || url.startsWith("http://weixin.sogou.com/weixinwap")) {
                            //只有网址是 https://weixin.sogou.com/weixinwap开头才会进行检测上传
                            uploadArticleUrl(url);
                        }

                        if (url.startsWith("https://mp.weixin.qq.com/") || url.startsWith("http://mp.weixin.qq.com/")) {
                            collectButton.setVisibility(View.VISIBLE);
                        } else {
                            collectButton.setVisibility(View.GONE);
                        }
                    }
                    // Set even when the URL is null or empty, because it sits outside the URL
                    // check.
                    tv_tool_bar_title.setText(title);
                }
            }
        });

        mWebView.setWebViewClient(new WebPageClient());

        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(false);
        // Long.MAX_VALUE places no limit on the app-cache size through this setting.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Context.getDir creates each folder if it is missing and keeps it in the app's private
        // storage.
        settings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Loading starts only after the clients and settings above are in place, so the first
        // page's title already reaches onReceivedTitle.
        mWebView.loadUrl("https://weixin.sogou.com/");
    }

    /**
     * 向服务器上传满足要求的文章链接
     *
     * @param url 文章链接
     */
    public final void uploadArticleUrl(String url) {
        // The output of the first encode call is the input of the second.
        String cipherText = ServiceConfig.encode(ServiceConfig.encode(url));
        EventUploadSgWxUrlRequest eventUploadSgWxUrlRequest = new EventUploadSgWxUrlRequest(cipherText);
        String body = new JsonConvertImpl<EventUploadSgWxUrlRequest>().toJson(eventUploadSgWxUrlRequest);
        // The signature is computed over the request object and sent in the sppid header, the same
        // scheme WebDetailViewModel uses.
        String sppId = RequestSigner.sign(eventUploadSgWxUrlRequest);
        WeakHashMap<String, String> headerParam = new WeakHashMap<>();
        headerParam.put("sppid", sppId);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", body);

        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.EVENT_LOG, headerParam, params, new JkHttpCallback<String>() {
            @Override
            public void onReqSuc(@NonNull String data) {
                // Success is only logged, and nothing on screen changes, so uploads run unseen by
                // the user.
                AppLogger.log(UploadSGArticleActivity.this, "TAG", "上报结果: " + data);
            }

            @Override
            public void onReqFail(String errMsg) {

            }
        });
    }

    /**
     * Static nested, so it holds no reference to the activity; only onReceivedSslError changes
     * behaviour, and the other overrides just call super.
     */
    public static final class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // After super has run, the load is cancelled on any SSL error; the null check covers
            // the handler the engine passes in.
            if (sslErrorHandler != null) {
                sslErrorHandler.cancel();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);

        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);

        }
    }

}
