/*
 * Robolectric tests for the sharing helpers: they install fake apps, trigger shares, and check the
 * intents or WeChat SDK requests that come out. chosen unwraps a chooser to the intent inside it,
 * started checks a direct launch of a WeChat tools screen by class name, and sharedBytes reads
 * back the image an intent points at. Share jobs run on GlobalScope while the test blocks on
 * FakeApps.awaitWxRequest for the request they send. Native graphics mode gives real bitmap
 * drawing and compression, so byte sizes are meaningful.
 */
package app.share.wx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import cn.obmerex.jdw.AppTest
import cn.obmerex.jdw.FakeApps
import cn.obmerex.jdw.share.utils.ShareWbWBUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.File
import java.util.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WxShareHelperTest : AppTest() {
    /**
     * Built lazily on first use in each test; setup() drives the activity through create, start
     * and resume.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Fails unless the started intent is a chooser, then returns the target intent it wraps.
     */
    private fun chosen(): Intent = FakeApps.awaitStarted().let {
        assertEquals(Intent.ACTION_CHOOSER, it.action)
        it.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /**
     * The screen's short name is appended to the WeChat tools package, e.g. "ShareImgUI".
     */
    private fun started(screen: String): Intent =
        FakeApps.awaitStarted().also { assertEquals("com.tencent.mm.ui.tools.$screen", it.component!!.className) }

    /** Size of the image an intent hands over through the app's file provider. */
    private fun sharedBytes(intent: Intent): Int {
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image must be shared as a content URI under the app's file provider authority.
        assertEquals("cn.obmerex.jdw.ykkd_file_provider", uri.authority)
        // More than zero readable bytes shows the image file was written before the launch.
        return activity.contentResolver.openInputStream(uri)!!.use { it.readBytes().size }
    }

    @Test
    fun qqAndQzoneGetTheImageAndMissingAppsAreToldOf() {
        val bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        // Without the target app installed, each helper only toasts a notice, checked one by one
        // here.
        WxShareHelper.shareTextToWxFriends("wx5f2d8a3c9e1b7046", "cn.obmerex.jdw", "你好")
        assertEquals("没有安装微信!", ShadowToast.getTextOfLatestToast())
        WxShareHelper.shareImageToQq(activity, bitmap)
        assertEquals("没有安装QQ!", ShadowToast.getTextOfLatestToast())
        WxShareHelper.shareImageToQzone(activity, bitmap)
        assertEquals("没有安装QQ空间!", ShadowToast.getTextOfLatestToast())

        // Once QQ and the Qzone package are installed, the same image shares open a chooser aimed
        // at their screens.
        FakeApps.install(FakeApps.QQ)
        FakeApps.install("com.qzone")
        WxShareHelper.shareImageToQq(activity, bitmap)
        val qq = chosen()
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.component!!.className)
        // The QQ share must carry an image MIME type and a stream URI.
        assertEquals("image/*", qq.type)
        assertTrue(qq.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) != null)
        WxShareHelper.shareImageToQzone(activity, bitmap)
        assertEquals("com.qzonex.module.operation.ui.QZonePublishMoodActivity", chosen().component!!.className)
    }

    @Test
    fun shareHelperHandsImagesAndTextToWeChatScreens() {
        // Without WeChat, text goes to a system chooser; after install it opens ShareImgUI
        // directly.
        ShareHelper.shareText(activity, "一起来转发")
        assertEquals("一起来转发", chosen().getStringExtra(Intent.EXTRA_TEXT))
        FakeApps.install(FakeApps.WECHAT)
        ShareHelper.shareText(activity, "一起来转发")
        assertEquals("一起来转发", started("ShareImgUI").getStringExtra(Intent.EXTRA_TEXT))
        // An image given as a URL is fetched and written out before WeChat is started.
        ShareHelper.shareImage(activity, server.baseUrl + "/static/inv_bg_1.png")
        assertTrue(sharedBytes(started("ShareImgUI")) > 0)
        ShareHelper.shareBitmapPyq(activity, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888))
        val moments = started("ShareToTimeLineUI")
        // The moments intent must grant read permission on its content URI for the receiver to
        // open the image.
        assertTrue(moments.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(sharedBytes(moments) > 0)
    }

    @Test
    fun jobsSendImagesToWeChat() {
        FakeApps.install(FakeApps.WECHAT)
        val url = server.baseUrl + "/static/inv_bg_2.png"
        // Checks each request: the expected scene, a transaction starting with "img", non-empty
        // image data and a thumbnail of 1 to 32767 bytes.
        fun image(scene: Int) = FakeApps.awaitWxRequest().let {
            assertEquals(scene, it.scene)
            assertTrue(it.transaction.startsWith("img"))
            assertTrue((it.message.mediaObject as WXImageObject).imageData.isNotEmpty())
            assertTrue(it.message.thumbData.size in 1..32767)
        }
        val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)
        GlobalScope.launch { ShareBitmapJob(bitmap).run() }
        image(WXSceneSession)
        // ShareBitmapJob recycles the bitmap it was given once the request is sent.
        assertTrue(bitmap.isRecycled)
        GlobalScope.launch { ShareWxImageJob(url).run() }
        image(WXSceneSession)
        GlobalScope.launch { ShareMomentsUrlJob(url).run() }
        image(WXSceneTimeline)
        GlobalScope.launch { WxShareHelper.shareWBImageToWxPyq(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)) }
        image(WXSceneTimeline)

        var done = false // an image that cannot be loaded sends nothing
        GlobalScope.launch { ShareWxImageJob(server.baseUrl + "/static/none.jpg").run(); done = true }
        // Waits for the job to finish, then checks that no activity was started for it.
        await { done }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun thumbnailsStayUnder32KBOrAreLeftOff() {
        FakeApps.install(FakeApps.WECHAT)
        // Seed 7 makes the noise repeatable; OR with -0x1000000, i.e. 0xFF000000, makes every
        // pixel fully opaque across the 640000 pixels.
        val pixels = Random(7).ints(800 * 800).map { it or -0x1000000 }.toArray()
        val noise = Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888)
        val file = File(activity.cacheDir, "noise.png")
        file.outputStream().use { noise.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Random noise barely compresses, so this JPEG is at least 32768 bytes and the helpers
        // must shrink it further to fit a thumbnail.
        assertTrue(WxShareHelper.compressToJpeg(noise, true).size >= 32768)
        val page = server.baseUrl + "/custom/unitprice/view"

        // The local file URI serves as the thumbnail source and the page URL becomes the webpage
        // link.
        ShareWbWBUtils.shareWBUrlToWxPyq(file.toURI().toString(), page, "转发赚零花", "每篇文章都有转发单价")
        var req = FakeApps.awaitWxRequest()
        assertEquals(WXSceneTimeline, req.scene)
        assertEquals(page, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // Even from the incompressible source, the thumbnail must end up under 32 KB.
        assertTrue(req.message.thumbData.size in 1..32767)
        ShareWbWBUtils.shareWBVideoToWx(server.baseUrl + "/static/missing.jpg", page, "视频", "看看")
        req = FakeApps.awaitWxRequest()
        assertEquals(WXSceneSession, req.scene)
        assertEquals(page, (req.message.mediaObject as WXVideoObject).videoUrl)
        // An image that cannot be loaded still sends the video share, but with no thumbnail.
        assertNull(req.message.thumbData)
    }
}
