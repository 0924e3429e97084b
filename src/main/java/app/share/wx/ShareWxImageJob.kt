/*
 * Downloads an image from a URL and shares it into a WeChat chat. run switches to the main
 * dispatcher, and send does the download and compression on the default dispatcher, returning
 * early and sending nothing when the download gives null.
 */
package app.share.wx

import android.util.Log
import cn.obmerex.jdw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareWxImageJob(private val shareImageUrl: String) {

	suspend fun run() {
		withContext(Dispatchers.Main) {
			ShareWxImageSendJob().send(shareImageUrl)
		}
	}

	class ShareWxImageSendJob {

		suspend fun send(url: String) {
			val bitmap = withContext(Dispatchers.Default) {
				WxShareHelper.downloadBitmap(url)
			} ?: return
			// 对Bitmap进行压缩,得到缩略图数据
			val thumbData = withContext(Dispatchers.Default) {
				WxShareHelper.compressToJpeg(bitmap, false)
			}
			Log.i("TAG", "协程测试:thumbData=$thumbData")
			val wxImageObject = WXImageObject(bitmap)
			val wxMediaMessage = WXMediaMessage()
			// Only a non-empty thumbnail of up to 32767 bytes is attached; empty or larger output
			// leaves thumbData unset.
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
			// The result of sendReq is ignored.
			MyApplication.getWxApi().sendReq(request)
		}
	}

}
