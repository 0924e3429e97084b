/*
 * Calls the JavaScript bridge objects the app puts into its web views directly, as a page would.
 * The first test takes the bridge from a web screen and checks which screen each method starts,
 * including the branch on MyApplication.userBindPhonePageType and the QQ join link. The second
 * takes it from the web child tab of the main screen and checks the app and device answers, page
 * refresh, both WeChat share paths and WeChat binding. FakeApps records started screens and WeChat
 * requests, and forgetStarted drops the starts from screen setup so each read belongs to a bridge
 * call.
 */
package cn.obmerex.jdw.net

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import app.base.common.utils.PwdEncoder
import app.base.common.utils.ServiceConfig
import cn.obmerex.jdw.FakeApps
import cn.obmerex.jdw.AppTest
import cn.obmerex.jdw.MainActivity
import cn.obmerex.jdw.R
import cn.obmerex.jdw.base.MyApplication
import cn.obmerex.jdw.fragment.DoWebViewFragment
import cn.obmerex.jdw.fragment.ZFFragment
import cn.obmerex.jdw.model.event.EventRebindWxData
import cn.obmerex.jdw.ui.web.WebViewActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.utils.WechatSp
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AndroidJsUtilsTest : AppTest() {

    /** The bridge a screen put into its web view under the name its pages call. */
    private fun bridge(webView: WebView) =
        shadowOf(webView.view as android.webkit.WebView).getJavascriptInterface("android") as AndroidJsUtils

    /** The next screen started, by simple class name. */
    private fun started(screen: String) =
        FakeApps.awaitStarted().also { assertEquals(screen, it.component!!.className.substringAfterLast('.')) }

    @Test
    fun webPageBridgeOpensScreens() {
        login("13800000031")
        val url = server.baseUrl + "/article/view?artId=1003"
        val start = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", url)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, start).setup().get()
        val js = bridge(page.mWebView)
        FakeApps.forgetStarted()

        // Of the detail extras only artId is checked: the number 1003 arrives as the string
        // "1003".
        js.toWebDetailActivity(url, 2, 1003, "健康文章", server.baseUrl + "/static/cover_1003.png", "0")
        assertEquals("1003", started("WebDetailActivity").getStringExtra("artId"))
        js.toDoWebViewActivity(url)
        assertEquals(url, started("WebViewActivity").getStringExtra("url"))
        js.toInvCodeImageActivity()
        started("InvCodeImageActivity")
        js.openSystemBrowser(url)
        FakeApps.awaitStarted().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(url, it.dataString)
        }
        js.toFeedbackActivity()
        started("FeedBackActivity")
        js.toLogin()
        started("LoginActivity")
        // The same call leads to the bind screen with type 1 when the page type is 1, and to the
        // verify screen when it is 2.
        MyApplication.userBindPhonePageType = 1
        js.toBindPhoneActivity("1", url)
        assertEquals(1, started("BindPhoneActivity").getIntExtra("type", 0))
        MyApplication.userBindPhonePageType = 2
        js.toBindPhoneActivity("1", url)
        started("VerifyPhoneActivity")
        // joinQQ reports true here and starts a view of a mqqopensdkapi link.
        assertTrue(js.joinQQ("k7Q2"))
        assertTrue(FakeApps.awaitStarted().dataString!!.startsWith("mqqopensdkapi://bizAgent/qm/qr?url="))
        // From a separate web screen, choosing a bottom tab starts the main screen with that tab
        // name and finishes the web screen. From the tab inside main, the main screen stays open.
        js.checkBottomBar("main/tabs/shoutu")
        assertEquals("main/tabs/shoutu", started("MainActivity").getStringExtra("tabName"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun webTabBridgeAnswersSharesAndBindsWeChat() {
        login("13800000032")
        FakeApps.install(FakeApps.WECHAT)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { main.findViewById<View>(R.id.rl_tab_zhuanfa_web) != null }
        main.findViewById<View>(R.id.rl_tab_zhuanfa_web).performClick()
        // Idling lets the tab switch commit, so exactly one DoWebViewFragment exists for single().
        shadowOf(Looper.getMainLooper()).idle()
        val tab = main.supportFragmentManager.findFragmentByTag(ZFFragment::class.java.name)!!
            .childFragmentManager.fragments.filterIsInstance<DoWebViewFragment>().single()
        val js = bridge(tab.webView)
        FakeApps.forgetStarted()

        // Answers are the strings "1" and "0"; an empty package name gives "0".
        assertEquals("1", js.checkAppinstall(FakeApps.WECHAT))
        assertEquals("0", js.checkAppinstall(FakeApps.QQ))
        assertEquals("0", js.checkAppinstall(""))
        assertEquals("125", js.appVerCode)
        assertEquals("1.2.5", js.appVerName)
        assertEquals(Build.BOARD, js.mobileBoard)
        assertEquals(Build.VERSION.SDK_INT.toString(), js.mobileTargetApi)

        val page = server.baseUrl + "/custom/unitprice/view"
        val inner = tab.webView.view as android.webkit.WebView
        // Loading a blank page first makes the check meaningful: refreshPage must load the tab's
        // own page again.
        inner.loadUrl("about:blank")
        js.refreshPage()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page, shadowOf(inner).lastLoadedUrl)
        js.checkBottomBar("main/tabs/mine")
        assertEquals("main/tabs/mine", started("MainActivity").getStringExtra("tabName"))
        assertFalse(main.isFinishing)

        js.share("转发赚零花", "每篇文章都有转发单价", page, server.baseUrl + "/static/cover_1001.png")
        var req = FakeApps.awaitWxRequest()
        assertEquals(WXSceneSession, req.scene)
        assertEquals(page, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // The call is made from a plain thread, as a page's bridge call would be; the dialog
        // appears only after the main looper is idled.
        Thread { js.shareWithDialog("转发赚零花", "每篇文章都有转发单价", page) }.apply { start(); join() } // the bridge's thread
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layWx_aera).performClick()
        req = FakeApps.awaitWxRequest()
        assertEquals("转发赚零花", req.message.title)
        assertEquals(page, (req.message.mediaObject as WXWebpageObject).webpageUrl)

        // The app id is encoded with the service secret key, as a page would send it. The bridge
        // launches WeChat under the decoded id and stores it, and posts the still-encoded value as
        // a sticky EventRebindWxData.
        val gzh = "wx3a9e1d0c5b7f2468"
        val encoded = PwdEncoder.encodeData(gzh, ServiceConfig.getSecretKey())
        js.toDoBindWXAuth(encoded)
        assertEquals(gzh, FakeApps.appId(FakeApps.awaitWx()))
        assertEquals(gzh, WechatSp.with(RuntimeEnvironment.getApplication()).wxAppIdValue)
        assertEquals(encoded, EventBus.getDefault().getStickyEvent(EventRebindWxData::class.java).bandWxId)
        assertEquals("正在启动微信...", ShadowToast.getTextOfLatestToast())
    }
}
