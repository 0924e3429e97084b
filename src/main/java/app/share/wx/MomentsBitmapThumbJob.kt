/*
 * Runs WxShareHelper.compressToJpeg on the given bitmap on the calling thread.
 */
package app.share.wx

import android.graphics.Bitmap

class MomentsBitmapThumbJob(private val bitmap: Bitmap) {
	fun run() = WxShareHelper.compressToJpeg(bitmap, false)
}
