/*
 * Hosts an in-app web page given by the url extra, with AndroidJsUtils exposed to its scripts and
 * the toolbar title following the page's own title. Each link navigation is first offered to
 * ArticleRouter.openOtherSite along with the starting url. The page reloads when an
 * EventRefreshWeb names this class, or after any EventRefreshTxBind. The JkEventBus registration
 * made at the end of onCreateAfter is undone in onDestroy.
 */
package cn.obmerex.jdw.ui.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.model.event.EventRefreshTxBind;
import cn.obmerex.jdw.model.event.EventRefreshWeb;
import cn.obmerex.jdw.net.AndroidJsUtils;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenreren.libcommon.utils.JkEventBus;

import app.base.common.utils.ArticleRouter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 站内网页
 */
public final class WebViewActivity extends BaseActivity {
    public LinearLayout ll_backLayout;
    public TextView tv_tool_bar_title;
    public WebView mWebView;

    @Override
    public int onLayoutView() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onCreateAfter(@Nullable Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        ll_backLayout = findViewById(R.id.ll_backLayout);
        tv_tool_bar_title = findViewById(R.id.tv_tool_bar_title);
        mWebView = findViewById(R.id.web_view_page);
        ll_backLayout.setOnClickListener(v -> finish());
        setupWebView();
        String url = getIntent().getStringExtra("url");
        // With an empty or missing url nothing is loaded, yet the activity still registers for
        // events.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        JkEventBus.get().registerEvent(this);
    }

    /**
     * 网页的 refreshPage 只刷新本页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventRefreshPage(EventRefreshWeb event) {
        // The match is on the class name, so every open WebViewActivity reloads on such an event,
        // not just the page that sent it.
        if (getClass().getName().equals(event.getClazzName())) {
            mWebView.reload();
        }
    }

    /**
     * 网页发起的绑定手机号完成后刷新网页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventRefreshTxBind(EventRefreshTxBind event) {
        // The event's contents are not read; any such event reloads the current page.
        mWebView.reload();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Empty titles are skipped, so the toolbar keeps the last non-empty title.
                if (!TextUtils.isEmpty(title)) {
                    tv_tool_bar_title.setText(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // When ArticleRouter returns true, the navigation counts as handled and the web
                // view does not load it. Otherwise the default client decides.
                return ArticleRouter.getInstance().openOtherSite(WebViewActivity.this, getIntent().getStringExtra("url"), url) || super.shouldOverrideUrlLoading(webView, url);
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // Page scripts reach AndroidJsUtils under the name android. The third constructor argument
        // is false for this screen.
        mWebView.addJavascriptInterface(new AndroidJsUtils(this, this, false), "android");
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
        JkEventBus.get().unRegisterEvent(this);
    }
}
