/*
 * Declares one method for each pairing of destination and payload: WeChat friends or session,
 * WeChat timeline, QQ and QQ zone, with text, image URL, Bitmap, image link, video or mini-program
 * content. The WeChat methods take the app id and package name to share under. The QQ methods
 * instead take an Activity and an already decoded Bitmap in place of a URL. Every parameter is
 * non-null, so callers must resolve missing values before calling.
 */
package app.share

import android.app.Activity
import android.graphics.Bitmap

/**
 * 分享到微信、QQ、QQ空间的各种方式
 */
interface ShareService {

    /**
     * The only WeChat method with no timeline variant; it takes a mini-program id and path and
     * also a share URL.
     */
    fun shareMiniProgramToWx(
        shareWxAppId: String,
        shareWxPackageName: String,
        miniProgramId: String,
        miniPath: String,
        shareTitle: String,
        shareContent: String,
        shareImageUrl: String,
        shareUrl: String
    )

    fun shareImageToQq(activity: Activity, bitmap: Bitmap)

    fun shareImageToQzone(activity: Activity, bitmap: Bitmap)

    fun shareTextToWxFriends(shareWxAppId: String, shareWxPackageName: String, shareContent: String)

    fun shareTextToWxTimeline(shareWxAppId: String, shareWxPackageName: String, shareContent: String)

    fun shareImageToWxFriends(shareWxAppId: String, shareWxPackageName: String, shareImageUrl: String)

    fun shareImageToWxTimeline(shareWxAppId: String, shareWxPackageName: String, shareImageUrl: String)

    fun shareBitmapToWxFriends(shareWxAppId: String, shareWxPackageName: String, bitmap: Bitmap)

    fun shareBitmapToWxTimeline(shareWxAppId: String, shareWxPackageName: String, bitmap: Bitmap)

    fun shareImageLinkToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareImageUrl: String,
        shareUrl: String
    )

    fun shareImageLinkToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareImageUrl: String,
        shareUrl: String
    )

    fun shareVideoToWxSession(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareThumbUrl: String,
        shareUrl: String
    )

    fun shareVideoToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareThumbUrl: String,
        shareUrl: String
    )
}
