/*
 * Shares an image from a URL to WeChat Moments. run moves to the main dispatcher, and
 * ShareMomentsSendJob downloads and compresses the bitmap on the default dispatcher before
 * building and sending the request through the app's WeChat API. If the download yields null, send
 * returns and nothing is sent.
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

class ShareMomentsUrlJob(private val shareImageUrl: String) {

	suspend fun run() {
		withContext(Dispatchers.Main) {
			ShareMomentsSendJob().send(shareImageUrl)
		}
	}

	class ShareMomentsSendJob {

		suspend fun send(url: String) {
			// 根据地址进行下载
			val srcBitmap = withContext(Dispatchers.Default) { MomentsUrlDataJob(url).run() } ?: return
			// 对Bitmap进行压缩,得到缩略图数据
			val thumbData = withContext(Dispatchers.Default) { MomentsThumbDataJob(srcBitmap).run() }
			Log.i("TAG", "协程测试:thumbData=$thumbData")

			val wxImageObject = WXImageObject(srcBitmap)
			val wxMediaMessage = WXMediaMessage()
			// The compressed bytes become the thumbnail only if their size is between 1 and 32767;
			// otherwise the message carries no thumbnail.
			if (thumbData.size in (1..32767)) {
				wxMediaMessage.thumbData = thumbData
			}
			wxMediaMessage.mediaObject = wxImageObject
			val request = SendMessageToWX.Req().apply {
				transaction = WxShareHelper.generateUniqueName("img")
				if (!srcBitmap.isRecycled) {
					srcBitmap.recycle()
				}
				message = wxMediaMessage
				// WXSceneTimeline targets Moments rather than a chat.
				scene = SendMessageToWX.Req.WXSceneTimeline
			}
			MyApplication.getWxApi().sendReq(request)
		}

		class MomentsUrlDataJob(private val url: String) {
			fun run() = WxShareHelper.downloadBitmap(url)
		}

		class MomentsThumbDataJob(private val bitmap: Bitmap) {
			fun run() = WxShareHelper.compressToJpeg(bitmap, false)
		}

	}

}
