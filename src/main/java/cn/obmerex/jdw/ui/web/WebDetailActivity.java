/*
 * Shows one article in a web view, either by loading a url extra directly or, when that extra is
 * empty, by asking WebDetailViewModel for the article and rendering each detail its LiveData
 * delivers. A detail supplies the title, the stored flag isStore, and either a page URL or raw
 * HTML that is loaded against AppUrl.getHOST() as base. The collect button toggles isStore through
 * a signed POST whose confirmed result updates the flag and label. The share button opens
 * ShareDialog with the article id and ctxData. The intent extras read at the start of
 * onCreateAfter feed the view model, the collect request and the share dialog.
 */
package cn.obmerex.jdw.ui.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.CollectArtRequest;
import cn.obmerex.jdw.net.response.ArtDetailResponse;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.share.ui.ShareDialog;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.RequestSigner;
import app.common.core.log.AppLogger;
import app.common.core.share.ShareHelper;

import java.util.WeakHashMap;

/**
 * 文章详情
 */
public final class WebDetailActivity extends BaseActivity {
    public LinearLayout ll_backLayout;
    public TextView tv_tool_bar_title;
    public WebView mWebView;
    public TextView mCollectView;
    public TextView mShareView;

    public WebDetailViewModel viewModel;

    /**
     * artId, artTypeId, artClassify and ctxData are copied unchanged into every collect request.
     * requestId is only handed to the view model factory.
     */
    public String artId;
    public int artTypeId;
    public int artClassify;
    public String requestId;
    public String ctxData;
    // 1：已收藏
    public int isStore = 0;

    @Override
    public int onLayoutView() {
        return R.layout.activity_web_detail;
    }

    @Override
    public void onCreateAfter(@Nullable Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        artId = getIntent().getStringExtra("artId");
        // A missing id becomes an empty string, so the collect request and share dialog never
        // receive null here. Missing type or classify extras fall back to 0.
        if (artId == null) {
            artId = "";
        }
        artTypeId = getIntent().getIntExtra("artTypeId", 0);
        artClassify = getIntent().getIntExtra("artClassify", 0);
        requestId = getIntent().getStringExtra("requestId");
        ctxData = getIntent().getStringExtra("ctxData");

        ll_backLayout = findViewById(R.id.ll_backLayout);
        tv_tool_bar_title = findViewById(R.id.tv_tool_bar_title);
        mWebView = findViewById(R.id.web_detail_web_view);
        mCollectView = findViewById(R.id.web_detail_collect);
        mShareView = findViewById(R.id.web_detail_share);

        ll_backLayout.setOnClickListener(v -> finish());
        // The click sends the opposite of the current state: isStore 1 sends 0, and 0 or any other
        // value sends 1. isStore itself changes only after the server confirms.
        mCollectView.setOnClickListener(v -> collectArticle(isStore == 1 ? 0 : 1));
        mShareView.setOnClickListener(v -> {
            ShareDialog shareDialog = new ShareDialog(this, ShareHelper.INSTANCE.articleShareType(), artId, ctxData);
            shareDialog.show();
        });
        setupWebView();

        // A non-empty url takes the direct path: the title comes from the intent and no view model
        // is created, so viewModel stays null. showCollectState is never called on this path, and
        // isStore stays 0.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // 站内链接直接打开
            String title = getIntent().getStringExtra("title");
            tv_tool_bar_title.setText(title == null ? "" : title);
            mWebView.loadUrl(url);
        } else {
            // Only this branch builds viewModel. showArticle then receives each detail the
            // LiveData emits while this activity is at least started.
            viewModel = new ViewModelProvider(this, new WebDetailViewModel.WebDetailViewModelFactory(this, artId, artTypeId, artClassify, requestId, ctxData)).get(WebDetailViewModel.class);
            viewModel.mActivity = this;
            viewModel.getArtDetail().observe(this, this::showArticle);
            viewModel.loadArticleDetail();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        // No JavaScript interface is registered on this web view, unlike the one in
        // WebViewActivity.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
    }

    /**
     * A null detail is ignored, leaving the previous title, state and page. A non-empty artUrl is
     * loaded as a page. Otherwise artContent is loaded as UTF-8 HTML with the host as base URL, so
     * relative links and resources in it resolve against that host.
     */
    public final void showArticle(ArtDetailResponse detail) {
        if (detail == null) {
            return;
        }
        tv_tool_bar_title.setText(detail.getArtTitle());
        isStore = detail.getIsStore();
        showCollectState();
        if (!TextUtils.isEmpty(detail.getArtUrl())) {
            mWebView.loadUrl(detail.getArtUrl());
        } else {
            mWebView.loadDataWithBaseURL(AppUrl.getHOST(), detail.getArtContent(), "text/html", "utf-8", null);
        }
    }

    public final void showCollectState() {
        mCollectView.setText(isStore == 1 ? "已收藏" : "收藏");
    }

    /**
     * @param store 1：收藏 0：取消收藏
     */
    public final void collectArticle(int store) {
        // The request repeats the article identifiers plus the target state. Its RequestSigner
        // signature goes in the sppid header, and the JSON body is the only params entry, the same
        // shape as the other signed posts here.
        CollectArtRequest collectArtRequest = new CollectArtRequest();
        collectArtRequest.setArtId(artId);
        collectArtRequest.setArtTypeId(artTypeId);
        collectArtRequest.setArtClassify(artClassify);
        collectArtRequest.setCtxData(ctxData);
        collectArtRequest.setStore(store);
        String reqJson = new Gson().toJson(collectArtRequest);
        String sppid = RequestSigner.sign(collectArtRequest);
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", reqJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ART_COLLECTION, headers, params, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                // Only ret_code "1" counts as success; isStore then takes the sent value, and the
                // label and toast follow it. Other codes are passed to NetActionHelper. A null
                // parse result does nothing, so the state stays as before.
                BaseResponseData responseData = new Gson().fromJson(response, BaseResponseData.class);
                if (responseData != null) {
                    if ("1".equals(responseData.getRet_code())) {
                        isStore = store;
                        showCollectState();
                        JkToastUtils.showCenterToast(store == 1 ? "收藏成功" : "已取消收藏");
                    } else {
                        NetActionHelper.getInstance().action(WebDetailActivity.this, responseData);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A network failure is only logged. isStore and the label keep the previous state,
                // and the user sees no message.
                AppLogger.log(WebDetailActivity.this, "TAG", "文章收藏失败: " + errorMsg);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers a run where onCreateAfter never assigned the web view. The view is
        // destroyed before the base class tears down.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
