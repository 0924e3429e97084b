/*
 * Checks the invite-image pages in two forms: InvImageCodeWXFragment in MainActivity's
 * ShouTuFragment tab and InvImageCodeQQFragment in InvCodeImageActivity. Each asks /share/stcode
 * for three background entries and shows them as tabs and pager pages. Every page shows the user's
 * invite code and a QR code of the share URL. The share button on the first page goes straight to
 * the app that page names, while the other pages open a share sheet. Each share is then recorded
 * through /share/image, and FakeApps reports the intents started for the installed target apps.
 */
package cn.obmerex.jdw.ui.inv

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.obmerex.jdw.FakeApps
import cn.obmerex.jdw.AppTest
import cn.obmerex.jdw.MainActivity
import cn.obmerex.jdw.R
import cn.obmerex.jdw.ui.black.BlackUserActivity
import cn.obmerex.jdw.ui.shoutu.ShouTuFragment
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The invite images in their WX form (收徒 tab) and QQ form (invite-code page). */
class InvImageCodeTest : AppTest() {
    /**
     * Class the QQ share must target, read from the intent wrapped inside what FakeApps saw
     * started.
     */
    private val qqShare = "com.tencent.mobileqq.activity.JumpActivity"
    /**
     * Expected app id on each WX request, compared with FakeApps.appId.
     */
    private val appId = "wx5f2d8a3c9e1b7046"

    /** The text a page's QR code holds. */
    private fun qrText(page: View, qrId: Int): String {
        // The QR view must hold a BitmapDrawable. Its pixels are copied row by row (stride equal
        // to width) and decoded with ZXing, so the test checks the encoded text rather than the
        // image.
        val qr = (page.findViewById<ImageView>(qrId).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Taps a share-sheet entry after checking the text under it. */
    private fun tap(label: String, entryId: Int) {
        // The sheet is the latest dialog. Each entry's second child is its label, checked before
        // the click so a mislabelled entry fails.
        val entry = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(entryId)
        assertEquals(label, (entry.getChildAt(1) as TextView).text.toString())
        entry.performClick()
    }

    /** A field of the last invite-share record the server got. */
    private fun record(field: String) =
        server.lastRequest("/share/image")?.let { JsonParser.parseString(it).asJsonObject.get(field).asString }

    /**
     * The started intent wraps another in EXTRA_INTENT, and that inner intent's component gives
     * the target class.
     */
    private fun qqTarget() = FakeApps.awaitStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.component!!.className

    /**
     * Each call builds a new InvCodeImageActivity and returns the fragment in its
     * inv_code_container.
     */
    private fun openInvitePage() = Robolectric.buildActivity(InvCodeImageActivity::class.java).setup().get()
        .supportFragmentManager.findFragmentById(R.id.inv_code_container) as InvImageCodeQQFragment

    @Test
    fun shouTuTabShowsInviteImagesAndShares() {
        // login returns the user id, and the server's record for it gives the code the pages must
        // show.
        val code = server.user(login("13800000011")).get("usercode").asString
        val shareUrl = server.baseUrl + "/custom/unitprice/view?inv=" + code
        // Only WX is installed in this test, and the sheet's QQ entry is later expected hidden.
        FakeApps.install(FakeApps.WECHAT)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_ll_tab3).performClick()
        await { main.supportFragmentManager.findFragmentByTag(ShouTuFragment::class.java.name) != null }
        val inv = main.supportFragmentManager.findFragmentByTag(ShouTuFragment::class.java.name)!!
            .childFragmentManager.findFragmentById(R.id.shoutu_container) as InvImageCodeWXFragment
        // Three tabs mean the background list has arrived. The stcode request must have named the
        // weixin target, and the pager starts on page 1.
        await { inv.mTabLayout.tabCount == 3 }
        assertTrue(server.lastRequest("/share/stcode").contains("\"shareTarget\":\"weixin\""))
        assertTrue(inv.mShareButton.isEnabled)
        assertEquals(View.GONE, inv.mLoadingBar.visibility)
        assertEquals(1, inv.mViewPager.currentItem)
        // mContentMap holds the pages created so far. Each must show the code and decode to
        // shareUrl, and each must eventually get its background.
        for (page in inv.mAdapter.mContentMap.values) {
            assertEquals("邀请码：$code", text(page, R.id.inv_code_image_code))
            assertEquals(shareUrl, qrText(page, R.id.inv_code_image_iv))
            await { page.findViewById<ImageView>(R.id.inv_code_image_bg).drawable != null }
        }

        // Two right taps from page 1 stop at page 2, and three left taps stop at page 0: the
        // arrows clamp at the ends and the tabs follow the pager.
        repeat(2) { inv.mRightArrowImage.performClick() }
        assertEquals(2, inv.mViewPager.currentItem)
        assertEquals(2, inv.mTabLayout.selectedTabPosition)
        repeat(3) { inv.mLeftArrowImage.performClick() }
        assertEquals(0, inv.mViewPager.currentItem)

        // the first image names WeChat: its picture goes there directly, with the item's app id
        FakeApps.forgetStarted()
        // forgetStarted above drops earlier starts, so awaitWx sees this share. Page 0 sends its
        // image to a chat session with a non-empty payload.
        inv.mShareButton.performClick()
        val wx = FakeApps.awaitWx()
        assertEquals(appId, FakeApps.appId(wx))
        // The request is rebuilt from the started intent's extras to read its scene and image.
        val req = SendMessageToWX.Req(wx.extras)
        assertEquals(WXSceneSession, req.scene)
        assertTrue((req.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        // The record arrives after the share starts, hence the wait. bgImgName names the page's
        // background, inv_bg_1 for page 0.
        await { record("shareTarget") == "weixin" }
        assertEquals("inv_bg_1", record("bgImgName"))
        assertEquals(shareUrl, record("shareUrl"))

        // the others open the share sheet without QQ
        inv.mRightArrowImage.performClick()
        inv.mShareButton.performClick()
        // The second page opens the sheet, where the QQ entry must be hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_qq).visibility)
        tap("朋友圈", R.id.share_wetchat)
        assertEquals(WXSceneTimeline, FakeApps.awaitWxRequest().scene)
        await { record("shareTarget") == "pyq" }
        assertEquals("inv_bg_2", record("bgImgName"))
        // Sharing the same page again with the other entry must give a chat-session scene and a
        // weixin record.
        inv.mShareButton.performClick()
        tap("微信好友", R.id.share_wetchat_moments)
        assertEquals(WXSceneSession, FakeApps.awaitWxRequest().scene)
        await { record("shareTarget") == "weixin" }
    }

    @Test
    fun invitePageSharesToQqDirectlyOrThroughTheSheet() {
        val code = server.user(login("13800000021")).get("usercode").asString
        FakeApps.install(FakeApps.WECHAT)
        FakeApps.install(FakeApps.QQ)
        val inv = openInvitePage()
        await { inv.mTabLayout.tabCount == 3 }
        // This form asks /share/stcode for the qq target, and its page uses its own view ids for
        // the code and the QR.
        assertTrue(server.lastRequest("/share/stcode").contains("\"shareTarget\":\"qq\""))
        val page = inv.mAdapter.mContentMap[1]!!
        assertEquals("邀请码：$code", text(page, R.id.inv_xybm))
        assertEquals(server.baseUrl + "/custom/unitprice/view?inv=" + code, qrText(page, R.id.inv_ivQrCode))

        // the first image names QQ
        repeat(2) { inv.mLeftArrowImage.performClick() }
        // From page 1, two left taps clamp at page 0, whose share must start QQ directly with no
        // sheet.
        assertEquals(0, inv.mViewPager.currentItem)
        inv.mShareButton.performClick()
        assertEquals(qqShare, qqTarget())
        await { record("shareTarget") == "qq" }

        // the others open the share sheet with QQ
        inv.mRightArrowImage.performClick()
        inv.mShareButton.performClick()
        tap("微信好友", R.id.share_wetchat_moments)
        // WX shares from this form carry the same app id and a chat-session scene.
        val wx = FakeApps.awaitWx()
        assertEquals(appId, FakeApps.appId(wx))
        assertEquals(WXSceneSession, SendMessageToWX.Req(wx.extras).scene)
        await { record("shareTarget") == "weixin" }
        assertEquals("inv_bg_2", record("bgImgName"))
        inv.mShareButton.performClick()
        // The sheet's QQ entry must reach the same target as the direct share.
        tap("QQ", R.id.share_qq)
        assertEquals(qqShare, qqTarget())
    }

    @Test
    fun failedLoadOrQrCodeLeavesSharingOff() {
        val userid = login("13800000022")
        val inv = openInvitePage()
        await { inv.mTabLayout.tabCount == 3 }
        // apply blanks shareUrl on the first entry itself. A one-page adapter over that entry then
        // makes QR generation fail, which must disable sharing and show the error toast.
        val noUrl = inv.mBgList[0].apply { shareUrl = "" }
        inv.mViewPager.adapter = InvImageCodeQQFragment.InvCodePagerAdapter(listOf(noUrl))
        await { !inv.mShareButton.isEnabled }
        assertEquals("生成二维码失败:请联系客服...", ShadowToast.getTextOfLatestToast())

        // After the ban a new page starts BlackUserActivity and stays without tabs and with
        // sharing off.
        server.ban(userid)
        val banned = openInvitePage()
        assertEquals(BlackUserActivity::class.java.name, FakeApps.awaitStarted().component!!.className)
        assertFalse(banned.mShareButton.isEnabled)
        assertEquals(0, banned.mTabLayout.tabCount)

        // With the server stopped, the loading bar still goes away, but no tabs appear and sharing
        // stays off.
        server.stop()
        val offline = openInvitePage()
        await { offline.mLoadingBar.visibility == View.GONE }
        assertFalse(offline.mShareButton.isEnabled)
        assertEquals(0, offline.mTabLayout.tabCount)
    }
}
