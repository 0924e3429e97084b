/*
 * Tests the web tab. It loads the back end's unit-price page with extra headers: the user's token,
 * the app's system name and a 32-digit hex sppid. It exposes an "android" JavaScript bridge whose
 * refreshPage loads that page again. Its WebViewClient keeps a link under the back end's page in
 * the view and sends a link to another site to the browser.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.net.AndroidJsUtils;

public class DoWebViewFragmentTest extends ZfTest {

    @Test
    public void loadsUnitPricePageWithHeadersAndBridgeAndReloads() {
        openZf();
        DoWebViewFragment web = tab(R.id.rl_tab_zhuanfa_web, 6);
        ShadowWebView page = shadowOf((android.webkit.WebView) web.webView.getView());
        String url = server.getBaseUrl() + "/custom/unitprice/view";
        assertEquals(url, page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertEquals(server.user(userid).get("token").getAsString(), headers.get("token"));
        assertEquals(main.getString(R.string.coffer), headers.get("sysname"));
        // Only the form of sppid is checked, 32 lowercase hex digits, not its value.
        assertTrue(headers.get("sppid").matches("[0-9a-f]{32}"));

        // Loading another page first makes the reload visible: the last loaded URL must change
        // back.
        web.webView.loadUrl("about:blank");
        ((AndroidJsUtils) page.getJavascriptInterface("android")).refreshPage();
        await(() -> url.equals(page.getLastLoadedUrl()));

        // a link to another site opens in the browser, away from the bridge; the back end's pages stay
        android.webkit.WebView view = (android.webkit.WebView) web.webView.getView();
        // false keeps the load in the WebView; true means the client handled the link, here by
        // starting an intent with it as data.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, url + "?page=2"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
