/*
 * Contract for handing an image URL, text or a possibly null Bitmap from an Activity to a share
 * destination.
 */
package app.common.base.share

import android.app.Activity
import android.graphics.Bitmap

/**
 * 通过系统分享把图片、文字、Bitmap 交给微信
 */
interface ShareTarget {

    fun shareImage(activity: Activity, shareImageUrl: String)

    fun shareText(activity: Activity, shareContent: String)

    fun shareBitmap(activity: Activity, bitmap: Bitmap?)
}
