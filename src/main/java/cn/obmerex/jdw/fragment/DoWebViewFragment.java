/*
 * Loads the server's unit price page, at the host plus /custom/unitprice/view, into a WebView and
 * sends the request signature, the user token and a system name as extra HTTP headers on that
 * load. The fragment registers with the event bus in onCreate and unregisters in onDestroy, so an
 * EventRefreshWeb naming the hosting activity's class can reload the page while the fragment
 * exists. The view is inflated in onCreateView and set up in onViewCreated, which configures the
 * WebView, adds the JavaScript bridge and does the first load. A URL the router accepts as another
 * site is handled outside this WebView; the default handling decides for all other URLs.
 */
package cn.obmerex.jdw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.model.event.EventRefreshWeb;
import cn.obmerex.jdw.net.AndroidJsUtils;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.request.BaseRequestData;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkLogUtils;

import app.base.common.utils.ArticleRouter;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoWebViewFragment extends Fragment {
    /**
     * Set in onViewCreated and null before that, which is why onDestroy checks it.
     */
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the WebView is looked up once the view exists, in onViewCreated.
        return inflater.inflate(R.layout.fragment_do_web_view, container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts for the fragment's whole life, not just its view's, until
        // onDestroy removes it.
        JkEventBus.get().registerEvent(this); //注册 EventBus
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.dowebview);
        // Must follow the lookup above, because initWebView configures and loads through the
        // webView field.
        initWebView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Falls back to a bundled drawable when the default poster is null.
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.has_img_icon);
                }
                return super.getDefaultVideoPoster();
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true tells the WebView the URL has been handled; when the router does
                // not take the URL for the current host, the default handling decides.
                return ArticleRouter.getInstance().openOtherSite(requireActivity(), AppUrl.getHOST(), url) || super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                JkLogUtils.d("TAG", "onPageFinished ==> " + url);
            }

        });

        final WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);

        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation data each get a private app directory, which getDir
        // creates if it does not exist.
        webSetting.setAppCachePath(requireActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(requireActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(requireActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Exposes AndroidJsUtils to page scripts under the name "android"; it is added before the
        // first load so that page already has it.
        webView.addJavascriptInterface(new AndroidJsUtils(requireContext(),requireActivity(),true),"android");
        loadUnitPriceUrl();
    }

    /**
     * Builds the header map on every call, so each reload sends a fresh signature and the token as
     * it is at that moment.
     */
    public final void loadUnitPriceUrl() {
        Map map=new HashMap<>();
        map.put("sppid", RequestSigner.sign(new BaseRequestData()));
        map.put("token", UserManager.getInstance().getToken());
        map.put("sysname", getString(R.string.coffer));
        // The map is sent as extra HTTP request headers for this load.
        webView.loadUrl(AppUrl.getHOST()+"/custom/unitprice/view",map);
    }


    @Override
    public void onDestroy() {
        // webView is still null if the view was never created.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        JkEventBus.get().unRegisterEvent(this);  //取消 EventBus 监听
    }


    /**
     * 订阅接收EventRefreshWeb：
     * * 同一个Page的Activity或Fragment中有刷新页面的需求时，即可发送此事件，根据Class identity接收刷新通知
     * * 接收之后，执行相应的刷新逻辑
     * @param event EventRefreshWeb
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventRefreshPage(EventRefreshWeb event) {
        JkLogUtils.i("TAG", "收到了刷新消息:" + event.getClazzName());
        if (event != null) { //只针对此Page做刷新
            // Reloads only when the event names the class of the activity hosting this fragment;
            // events for other pages are ignored.
            if (requireActivity().getClass().getName().equals(event.getClazzName())){
                loadUnitPriceUrl();
            }
        }
    }

}
