/*
 * Shares an in-memory bitmap as an image into a WeChat chat. run switches to the main dispatcher
 * and hands the bitmap to ShareBitmapSendJob, which compresses it on the default dispatcher,
 * builds the media message and sends it through the app's WeChat API.
 */
package app.share.wx

import android.graphics.Bitmap
import android.util.Log
import cn.obmerex.jdw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareBitmapJob(private val bitmap: Bitmap) {

	suspend fun run() {
		withContext(Dispatchers.Main) {
			ShareBitmapSendJob().send(bitmap)
		}
	}

	class ShareBitmapSendJob {

		suspend fun send(bitmap: Bitmap): Boolean {
			// 对Bitmap进行压缩,得到缩略图数据
			val thumbData = withContext(Dispatchers.Default) { BitmapThumbDataJob(bitmap).run() }
			Log.i("TAG", "协程测试:thumbData=$thumbData")
			val wxImageObject = WXImageObject(bitmap)
			val wxMediaMessage = WXMediaMessage()
			// A thumbnail is attached only when the compressed bytes are non-empty and at most
			// 32767 long, so 0 or 40000 bytes leaves it unset.
			if (thumbData.size in (1..32767)) {
				wxMediaMessage.thumbData = thumbData
			}
			wxMediaMessage.mediaObject = wxImageObject
			val request = SendMessageToWX.Req().apply {
				transaction = WxShareHelper.generateUniqueName("img")
				if (!bitmap.isRecycled) {
					bitmap.recycle()
				}
				message = wxMediaMessage
				scene = SendMessageToWX.Req.WXSceneSession
			}
			// Returns the result of sendReq, which run discards.
			return MyApplication.getWxApi().sendReq(request)
		}

		class BitmapThumbDataJob(private val bitmap: Bitmap) {
			fun run() = WxShareHelper.compressToJpeg(bitmap, false)
		}

	}

}
