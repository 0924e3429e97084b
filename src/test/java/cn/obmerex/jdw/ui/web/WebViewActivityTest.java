/*
 * Tests WebViewActivity, which loads its url extra and registers AndroidJsUtils for page scripts
 * under the name "android". The test calls the bridge methods directly from Java. Their effects
 * are read from started intents, the web view's reload count and which fragment MainActivity
 * shows. The page's client keeps test-server URLs in the view and passes other hosts to an outside
 * activity.
 */
package cn.obmerex.jdw.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.zenreren.libcommon.utils.JkEventBus;

import cn.obmerex.jdw.AppTest;
import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.activity.BindPhoneActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.fragment.ZFFragment;
import cn.obmerex.jdw.model.event.EventRefreshWeb;
import cn.obmerex.jdw.net.AndroidJsUtils;
import cn.obmerex.jdw.ui.mine.MineJavaFragment;

public class WebViewActivityTest extends AppTest {

    /** The page opens its URL with the bridge "android"; checkBottomBar with a tab route brings the main screen to that tab. */
    @Test
    public void pageWithBridgeSwitchesMainTab() {
        login("13800000011");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts on the ZFFragment tab, which the later switch must hide.
        assertTrue(isShown(main.get(), ZFFragment.class));

        String url = server.getBaseUrl() + "/custom/unitprice/view";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.mWebView.getView());
        assertEquals(url, web.getLastLoadedUrl());
        // The shadow keeps registered JavaScript interfaces by name, so the bridge object can be
        // fetched and called.
        AndroidJsUtils bridge = (AndroidJsUtils) web.getJavascriptInterface("android");
        android.webkit.WebView view = (android.webkit.WebView) page.mWebView.getView();
        // false lets the view load the in-site URL itself. true means the client took over and
        // started an activity with that URL as data.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, server.getBaseUrl() + "/article/view?artId=1001"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/")); // another site: browser
        assertEquals("https://other.example/", shadowOf(page).getNextStartedActivity().getDataString());

        // The bridge must start MainActivity with the route and finish this page.
        bridge.checkBottomBar("main/tabs/mine");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(page.isFinishing());
        // The intent goes to the existing main activity through newIntent rather than building a
        // new one.
        main.newIntent(intent);
        await(() -> true);
        assertTrue(isShown(main.get(), MineJavaFragment.class));
        assertFalse(isShown(main.get(), ZFFragment.class));
    }

    /** The bridge opens an in-site article by its URL: the detail page loads it without asking /article/detail. */
    @Test
    public void bridgeOpensArticleByUrl() {
        login("13800000012");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "/custom/unitprice/view")).setup().get();
        AndroidJsUtils bridge = (AndroidJsUtils) shadowOf((android.webkit.WebView) page.mWebView.getView()).getJavascriptInterface("android");
        String url = server.getBaseUrl() + "/article/view?artId=1002";
        // The numeric id 1002 must reach the intent as the string "1002".
        bridge.toWebDetailActivity(url, 1, 1002, "站内文章", "", "1");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("1002", intent.getStringExtra("artId"));
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        // Both URL and title come straight from the intent.
        assertEquals(url, shadowOf((android.webkit.WebView) detail.mWebView.getView()).getLastLoadedUrl());
        assertEquals("站内文章", detail.tv_tool_bar_title.getText().toString());
        await(() -> true);
        assertEquals(null, server.lastRequest("/article/detail"));
    }

    /** The page's refreshPage reloads it (another page's refresh does not), and so does a phone bind the page started. */
    @Test
    public void refreshAndPhoneBindReloadThePage() {
        login("13800000013");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "/custom/unitprice/view")).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.mWebView.getView());
        AndroidJsUtils bridge = (AndroidJsUtils) web.getJavascriptInterface("android");
        // The event named for MainActivity belongs to another page, so only the bridge's refresh
        // counts and the reload count stays at 1.
        bridge.refreshPage();
        JkEventBus.get().postEvent(new EventRefreshWeb(MainActivity.class.getName()));
        assertEquals(1, web.getReloadInvocations());

        // The flag is 1 only around the bridge call, so only the start it makes sees it.
        MyApplication.userBindPhonePageType = 1;
        bridge.toBindPhoneActivity("", "");
        MyApplication.userBindPhonePageType = 0;
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        bind.phoneInput.setText("13900000013");
        bind.sendCodeButton.performClick();
        // The SMS code is read back from the server once sent and typed in.
        await(() -> server.lastSmsCode("13900000013") != null);
        bind.codeInput.setText(server.lastSmsCode("13900000013"));
        bind.pwdInput.setText("pwd12345");
        bind.submitButton.performClick();
        await(bind::isFinishing);
        // Finishing the bind reloads the page that started it, taking the count from 1 to 2.
        assertEquals(2, web.getReloadInvocations());
    }

    private static boolean isShown(MainActivity main, Class<? extends Fragment> type) {
        // Fragments are found by their class names as tags, and a tab counts as shown only when
        // added and not hidden.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }
}
