/*
 * Shares an article in two steps. share builds a ShareInfoRequest, signs it into the sppid header
 * and posts its JSON to the share-info endpoint; the callback then routes the server's answer. A
 * code of "1" leads to shareByType, any other code goes to NetActionHelper, and a null response or
 * a failed request shows a toast. shareByType picks the QQ, moments or friends path from the
 * returned target and the payload form from the returned type. The target getters only return the
 * wx ShareHelper's constants.
 */
package app.common.core.share

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import app.base.common.utils.PwdEncoder
import app.base.common.utils.RequestSigner
import app.base.common.utils.ServiceConfig
import app.share.wx.WxShareHelper
import cn.obmerex.jdw.net.AppUrl
import cn.obmerex.jdw.net.NetActionHelper
import cn.obmerex.jdw.net.request.ShareInfoRequest
import cn.obmerex.jdw.net.response.ShareInfoResponse
import com.zenreren.libcommon.image.JkImageLoader
import com.zenreren.libcommon.utils.JkToastUtils
import com.zenreren.libnetwork.callback.JkHttpCallback
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor
import java.util.WeakHashMap

/**
 * 文章分享：先向服务端获取分享信息，再按分享类型交给微信分享
 */
object ShareHelper {

    // 文章的分享类型
    private const val ARTICLE_SHARE_TYPE = "article"

    fun articleShareType(): String = ARTICLE_SHARE_TYPE

    fun qqTarget(): String = app.share.wx.ShareHelper.qqTarget

    fun wechatTarget(): String = app.share.wx.ShareHelper.wechatTarget

    fun momentsTarget(): String = app.share.wx.ShareHelper.momentsTarget

    /**
     * @param sharePackage 为 null 时使用配置的分享包
     * @param shareExtra 文章的上下文数据或分享内容
     */
    fun share(
        activity: FragmentActivity,
        shareType: String,
        shareTarget: String,
        sharePackage: String?,
        shareExtra: String?,
        shareArtId: String
    ) {
        val request = ShareInfoRequest()
        request.setShareType(shareType)
        request.setShareTarget(shareTarget)
        // null falls back to the configured package, encrypted; an empty string passed in is sent
        // as is and does not fall back.
        request.setSharePackage(sharePackage ?: defaultSharePackage())
        request.setShareExtra(shareExtra)
        request.setShareArtId(shareArtId)

        val mapHead = WeakHashMap<String, String>()
        // The signature is taken after every field is set, because it hashes the request's JSON;
        // changing a field afterwards would make the header disagree with the body built below.
        mapHead["sppid"] = RequestSigner.sign(request)
        val map = WeakHashMap<String, String>()
        // The whole request JSON is the single body entry, keyed by an empty string, which is the
        // same form PhoneLoginActivity posts.
        map[""] = JsonConvertImpl<ShareInfoRequest>().toJson(request)
        JkHttpProcessor.getInstance().post(
            AppUrl.getHOST() + AppUrl.SHARE_INFO_GET,
            mapHead,
            map,
            object : JkHttpCallback<ShareInfoResponse>() {
                override fun onReqSuc(response: ShareInfoResponse?) {
                    if (response == null) {
                        JkToastUtils.showCenterToast("获取分享信息失败")
                    } else if ("1" == response.getRet_code()) {
                        shareByType(activity, response)
                    } else {
                        NetActionHelper.getInstance().action(activity, response)
                    }
                }

                override fun onReqFail(error: String?) {
                    JkToastUtils.showCenterToast("获取分享信息失败:$error")
                }
            })
    }

    /**
     * 分享包经 AES 加密后上传，未配置时为空
     */
    private fun defaultSharePackage(): String {
        val packageId = ServiceConfig.getSharePackageName()
        // An empty stored name is sent as an empty string without encryption. encodeData also
        // yields an empty string on any failure, so the request can carry an empty package either
        // way.
        return if ("" != packageId) PwdEncoder.encodeData(packageId, ServiceConfig.getAesKey()) else ""
    }

    /**
     * 按服务端返回的分享类型分享：分享目标为QQ时把分享图分享到QQ，为朋友圈时分享到朋友圈，否则分享给微信好友
     */
    private fun shareByType(activity: FragmentActivity, info: ShareInfoResponse) {
        // The QQ check runs before the type switch, so for a QQ target the share type is ignored;
        // the image URL is loaded into a Bitmap and shared as an image.
        if (app.share.wx.ShareHelper.qqTarget == info.getShareTarget()) {
            JkImageLoader.getInstance().loadImageToBitmap(info.getShareImageUrl(), object : JkImageLoader.IImageLoaderCallback {
                override fun onResourceReady(bitmap: Bitmap) = WxShareHelper.shareImageToQq(activity, bitmap)

                // A failed load ends the share with no message.
                override fun onLoadFailed(drawable: Drawable?) {
                }
            })
            return
        }
        val appId = info.getShareWxAppId()
        val packageName = info.getShareWxPackageName()
        // Every target that is neither QQ nor moments, including unknown ones, takes the friends
        // branches below.
        val moments = app.share.wx.ShareHelper.momentsTarget == info.getShareTarget()
        when (info.getShareType()) {
            ShareInfoResponse.SHARE_TYPE_LINK -> if (moments) {
                WxShareHelper.shareImageLinkToWxTimeline(
                    appId, packageName, info.getShareTitle(), info.getShareContent(),
                    info.getShareImageUrl(), info.getShareUrl()
                )
            } else {
                WxShareHelper.shareImageLinkToWxFriends(
                    appId, packageName, info.getShareTitle(), info.getShareContent(),
                    info.getShareImageUrl(), info.getShareUrl()
                )
            }

            // Both image types share one path that sends only the image URL, with no title or
            // link.
            ShareInfoResponse.SHARE_TYPE_IMAGE, ShareInfoResponse.SHARE_TYPE_ARTICLE_IMAGE -> if (moments) {
                WxShareHelper.shareImageToWxTimeline(appId, packageName, info.getShareImageUrl())
            } else {
                WxShareHelper.shareImageToWxFriends(appId, packageName, info.getShareImageUrl())
            }

            ShareInfoResponse.SHARE_TYPE_TEXT -> if (moments) {
                WxShareHelper.shareTextToWxTimeline(appId, packageName, info.getShareContent())
            } else {
                WxShareHelper.shareTextToWxFriends(appId, packageName, info.getShareContent())
            }

            // The video shares pass the image URL as the thumbnail parameter.
            ShareInfoResponse.SHARE_TYPE_VIDEO -> if (moments) {
                WxShareHelper.shareVideoToWxTimeline(
                    appId, packageName, info.getShareTitle(), info.getShareContent(),
                    info.getShareImageUrl(), info.getShareUrl()
                )
            } else {
                WxShareHelper.shareVideoToWxSession(
                    appId, packageName, info.getShareTitle(), info.getShareContent(),
                    info.getShareImageUrl(), info.getShareUrl()
                )
            }

            // The mini-program path has no moments variant, so the target is ignored here.
            ShareInfoResponse.SHARE_TYPE_MINIPROGRAM -> WxShareHelper.shareMiniProgramToWx(
                appId, packageName, info.getMiniProgramId(), info.getMiniProgramPath(),
                info.getShareTitle(), info.getShareContent(), info.getShareImageUrl(), info.getShareUrl()
            )

            else -> JkToastUtils.showCenterToast("暂不支持该分享方式")
        }
    }
}
