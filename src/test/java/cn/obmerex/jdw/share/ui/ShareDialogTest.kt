/*
 * Tests sharing an article from the detail screen. It covers the share dialog's WeChat entry, the
 * QQ entry with and without QQ installed, and ShareHelper.share for each answer share type. Each
 * case checks the WeChat request FakeApps captured and the /share/info request the server
 * recorded. openArticle installs WeChat and opens article 1001 with a context string that share
 * info carries as shareExtra. share calls ShareHelper directly, checks the scene and returns the
 * media object sent.
 */
package cn.obmerex.jdw.share.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import app.common.core.share.ShareHelper
import cn.obmerex.jdw.FakeApps
import cn.obmerex.jdw.AppTest
import cn.obmerex.jdw.R
import cn.obmerex.jdw.ui.black.BlackUserActivity
import cn.obmerex.jdw.ui.web.WebDetailActivity
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShareDialogTest : AppTest() {
    private val title = "推荐·今日要闻速览（第1期）"
    /**
     * A getter, so the base URL is read at each use rather than when the test object is built.
     */
    private val url get() = server.baseUrl + "/article/view?artId=1001"

    private fun openArticle(): WebDetailActivity {
        FakeApps.install(FakeApps.WECHAT)
        val start = Intent(RuntimeEnvironment.getApplication(), WebDetailActivity::class.java)
            .putExtra("artId", "1001").putExtra("ctxData", "from=list")
        return Robolectric.buildActivity(WebDetailActivity::class.java, start).setup().get()
    }

    /**
     * Reads one string field from the body of the last /share/info request.
     */
    private fun sent(field: String) =
        JsonParser.parseString(server.lastRequest("/share/info")).asJsonObject.get(field).asString

    /**
     * type is the share type and target the channel: pyq must give the timeline scene, weixin the
     * session scene.
     */
    private fun share(activity: WebDetailActivity, type: String, target: String, scene: Int): Any {
        ShareHelper.share(activity, type, target, null, null, "1001")
        return FakeApps.awaitWxRequest().also { assertEquals(scene, it.scene) }.message.mediaObject
    }

    @Test
    fun dialogEntriesShareTheArticleToWeChat() {
        login("13800000001")
        val activity = openArticle()
        activity.findViewById<View>(R.id.web_detail_share).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.layWx_aera).performClick()
        // The dialog closes as soon as an entry is tapped.
        assertFalse(dialog.isShowing)

        val wx = FakeApps.awaitWx()
        assertEquals("1001", sent("shareArtId"))
        assertEquals("weixin", sent("shareTarget"))
        assertEquals("article", sent("shareType"))
        assertEquals("from=list", sent("shareExtra"))
        assertEquals("wx5f2d8a3c9e1b7046", FakeApps.appId(wx))
        // Rebuilds the request from the launch extras to read what was sent.
        val req = SendMessageToWX.Req(wx.extras)
        assertEquals(WXSceneSession, req.scene)
        assertEquals(title, req.message.title)
        assertEquals(url, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // The thumbnail must be non-empty and at most 32767 bytes.
        assertTrue(req.message.thumbData.size in 1..32767)

    }

    @Test
    fun qqEntrySharesTheArticleImageToQq() {
        login("13800000003")
        val activity = openArticle()
        // Opens the dialog anew each time, since it closes after a tap.
        val qqEntry = {
            activity.findViewById<View>(R.id.web_detail_share).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.layqq_qzone_aera).performClick()
        }
        qqEntry()
        // Without QQ only a toast shows, yet the share is still reported with target qq.
        await { "没有安装QQ!" == ShadowToast.getTextOfLatestToast() }
        assertEquals("qq", sent("shareTarget"))

        FakeApps.install(FakeApps.QQ)
        qqEntry()
        // The started intent wraps the QQ intent in EXTRA_INTENT, aimed at QQ's JumpActivity with
        // an image stream.
        val qq = FakeApps.awaitStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.component!!.className)
        assertTrue(qq.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) != null)
    }

    @Test
    fun answerShareTypeChoosesTheMessage() {
        val userid = login("13800000002")
        val activity = openArticle()
        // Type "1" from the dialog sends an image to a chat session.
        ShareDialog(activity, "1", "1001", null).show()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layWx_aera).performClick()
        val req = FakeApps.awaitWxRequest()
        assertEquals(WXSceneSession, req.scene)
        assertTrue((req.message.mediaObject as WXImageObject).imageData.isNotEmpty())

        // By type: 6 and 1 send an image, 0 a web page, 2 text containing the title, 3 a video at
        // the article address, 4 a mini program, and 5 only a toast.
        assertTrue(share(activity, "6", "pyq", WXSceneTimeline) is WXImageObject)
        assertEquals(url, (share(activity, "0", "pyq", WXSceneTimeline) as WXWebpageObject).webpageUrl)
        assertTrue((share(activity, "2", "weixin", WXSceneSession) as WXTextObject).text.contains(title))
        assertEquals(url, (share(activity, "3", "pyq", WXSceneTimeline) as WXVideoObject).videoUrl)
        val mini = share(activity, "4", "weixin", WXSceneSession) as WXMiniProgramObject
        assertTrue(mini.userName.startsWith("gh_5e1a7c3b9d20"))
        assertTrue(mini.path.startsWith("pages/article/index"))
        assertEquals(url, mini.webpageUrl)
        ShareHelper.share(activity, "5", "weixin", null, null, "1001")
        await { "暂不支持该分享方式" == ShadowToast.getTextOfLatestToast() }

        // After the ban, sharing starts the banned screen instead of sending a WeChat request.
        server.ban(userid)
        ShareHelper.share(activity, "0", "weixin", null, null, "1001")
        assertEquals(BlackUserActivity::class.java.name, FakeApps.awaitStarted().component!!.className)
    }
}
