package cn.obmerex.jdw.share.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.share.wx.WxShareHelper.downloadThumbData
import app.share.wx.WxShareHelper.generateUniqueName
import cn.obmerex.jdw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zenreren.libcommon.utils.JkToastUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Each public method starts a fire-and-forget coroutine in GlobalScope and returns at once. The
 * sender it runs loads the thumbnail on the IO dispatcher, then builds a WXMediaMessage and passes
 * a SendMessageToWX request to the shared API from MyApplication on the main thread.
 */
object ShareWbWBUtils {


    /**
     * 分享网页-朋友圈方法
     * */
    fun shareWBUrlToWxPyq(shareImageUrl: String, shareUrl: String, shareTitle: String, shareContent: String) {
        // Passing CoroutineExceptionHandler.Key makes this element the scope's exception handler,
        // so a failing download or send ends in a log line and a toast instead of an uncaught
        // crash. The Boolean returned by the sender is dropped, so callers never learn whether
        // sendReq succeeded.
        GlobalScope.launch(ShareExceptionHandler(CoroutineExceptionHandler.Key)) {
            // The sender starts on Main, so only the thumbnail load inside it moves to IO, and the
            // request is built and sent back on the main thread.
            withContext(Dispatchers.Main) {
                shareUrlToWxPyqSender(shareImageUrl, shareUrl, shareTitle, shareContent)
            }
        }
    }

    private suspend fun shareUrlToWxPyqSender(shareImageUrl: String,
                                              shareUrl: String,
                                              shareTitle: String,
                                              shareContent: String): Boolean {
        // 加载缩略图
        val shareThumbData = withContext(Dispatchers.IO) {
            thumbDataLoader(shareImageUrl)
        }

        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl // 网页地址

        val msg = WXMediaMessage(webpage)//将数据包装进 WXMediaMessage
        msg.title = shareTitle
        msg.description = shareContent
        // The range also rejects an empty array, so a thumbnail load that yields no bytes leaves
        // thumbData unset. For example, a 40,000-byte image is above 32,767, so the page is shared
        // without a thumbnail rather than failing.
        if (shareThumbData.size in 1..32767) { // 缩略图，大小不能超过32k
            msg.thumbData = shareThumbData
        }

        val req = SendMessageToWX.Req()
        req.transaction = generateUniqueName("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline // 场景值：微信朋友圈

        // 调用api接口，发送数据到微信
        return MyApplication.getWxApi().sendReq(req)
    }

    /**
     * 分享视频到微信好友
     */
    fun shareWBVideoToWx(shareThumbUrl: String, shareUrl: String, shareTitle: String, shareContent: String) {
        // Uses the Pyq handler class, whose handleException is identical to
        // ShareExceptionHandler's, so a failure here gives the user the same log and toast.
        GlobalScope.launch(ShareExceptionHandlerPyq(CoroutineExceptionHandler.Key)) {
            withContext(Dispatchers.Main) {
                shareVideoToWxSender(shareThumbUrl, shareUrl, shareTitle, shareContent)
            }
        }
    }

    /**
     * The only difference from shareVideoToWxPyqSender is the scene: WXSceneSession targets a
     * single chat instead of the timeline.
     */
    private suspend fun shareVideoToWxSender(shareThumbUrl: String,
                                             shareUrl: String,
                                             shareTitle: String,
                                             shareContent: String): Boolean {
        // 加载缩略图
        val shareThumbData = withContext(Dispatchers.IO) {
            thumbDataLoader(shareThumbUrl)
        }

        val video = WXVideoObject()
        video.videoUrl = shareUrl // 视频地址

        val msg = WXMediaMessage(video)//将数据包装进 WXMediaMessage
        msg.title = shareTitle
        msg.description = shareContent
        if (shareThumbData.size in 1..32767) { // 缩略图，大小不能超过32k
            msg.thumbData = shareThumbData
        }

        val req = SendMessageToWX.Req()
        req.transaction = generateUniqueName("video")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 场景值：微信好友

        // 调用api接口，发送数据到微信
        return MyApplication.getWxApi().sendReq(req)
    }

    /**
     * 分享视频到微信朋友圈
     */
    fun shareWBVideoToWxPyq(shareThumbUrl: String, shareUrl: String, shareTitle: String, shareContent: String) {
        GlobalScope.launch(ShareExceptionHandlerPyq(CoroutineExceptionHandler.Key)) {
            withContext(Dispatchers.Main) {
                shareVideoToWxPyqSender(shareThumbUrl, shareUrl, shareTitle, shareContent)
            }
        }
    }

    /**
     * Same steps as shareVideoToWxSender, including the 1..32767 thumbnail check, with the
     * timeline scene set below.
     */
    private suspend fun shareVideoToWxPyqSender(shareThumbUrl: String,
                                             shareUrl: String,
                                             shareTitle: String,
                                             shareContent: String): Boolean {
        // 加载缩略图
        val shareThumbData = withContext(Dispatchers.IO) {
            thumbDataLoader(shareThumbUrl)
        }

        val video = WXVideoObject()
        video.videoUrl = shareUrl // 视频地址

        val msg = WXMediaMessage(video)//将数据包装进 WXMediaMessage
        msg.title = shareTitle
        msg.description = shareContent
        if (shareThumbData.size in 1..32767) { // 缩略图，大小不能超过32k
            msg.thumbData = shareThumbData
        }

        val req = SendMessageToWX.Req()
        req.transaction = generateUniqueName("video")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline // 场景值：微信朋友圈

        // 调用api接口，发送数据到微信
        return MyApplication.getWxApi().sendReq(req)
    }




    /**
     * 加载封面图
     */
    private fun thumbDataLoader(shareThumbUrl: String): ByteArray {
        // Runs synchronously on the caller's thread. Every caller here wraps it in Dispatchers.IO,
        // so a new caller must also keep it off the main thread.
        return downloadThumbData(shareThumbUrl)
    }


    /**
     * Error path for the share coroutines: the exception message is logged, then the toast is
     * posted to the main looper. This is needed because handleException can run on whichever
     * thread the coroutine failed on, such as an IO worker.
     */
    private class ShareExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    /**
     * Same log-and-toast behaviour as ShareExceptionHandler, so either class can be passed to a
     * launch with identical results.
     */
    private class ShareExceptionHandlerPyq(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }
}
