package app.share.wx

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.obmerex.jdw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zenreren.libcommon.utils.JkToastUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WxShareHelper {

    /**
     * The element is keyed with CoroutineExceptionHandler's companion Key, so the context treats
     * it as that context's exception handler.
     */
    private val shareMiniProgramErrorHandler = ShareMiniProgramErrorHandler(CoroutineExceptionHandler)

    private val shareUrlPyqErrorHandler = ShareUrlPyqErrorHandler(CoroutineExceptionHandler)

    suspend fun shareWBImageToWxPyq(bitmap: Bitmap) {
        // The image share runs on the main dispatcher, so sendReq is always called from the main
        // thread.
        withContext(Dispatchers.Main) {
            shareImagePyqSendContinuation(bitmap)
        }
    }

    suspend fun shareWBUrlToWx(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ) {
        // sendReq is called on the main thread here too. Its Boolean result is discarded by this
        // public wrapper.
        withContext(Dispatchers.Main) {
            shareUrlSendContinuation(
                shareImageUrl,
                shareUrl,
                shareTitle,
                shareContent
            )
        }
    }

    suspend fun shareWBMiniProgram(
        shareImageUrl: String,
        shareUrl: String,
        miniProgramId: String,
        miniPath: String,
        shareTitle: String,
        shareContent: String
    ) {
        withContext(shareMiniProgramErrorHandler) {
            shareMiniProgramCoroutine(
                shareImageUrl,
                shareUrl,
                miniProgramId,
                miniPath,
                shareTitle,
                shareContent
            )
        }
    }

    suspend fun shareWBUrlToWxPyq(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ) {
        withContext(shareUrlPyqErrorHandler) {
            shareUrlPyqSendContinuation(
                shareImageUrl,
                shareUrl,
                shareTitle,
                shareContent
            )
        }
    }

    /**
     * 分享图片到朋友圈的协程协议体
     */
    private suspend fun shareImagePyqSendContinuation(bitmap: Bitmap): Boolean {
        // The thumbnail bytes are built on Dispatchers.Default, so this work stays off the main
        // thread. The rest of the send then continues on the caller's main context.
        return withContext(Dispatchers.Default) {
            MomentsBitmapThemeJob(bitmap)
        }.let { themData ->
            Log.i("TAG", "协程测试:themData=$themData")
            val img = WXImageObject(bitmap)

            val msg = WXMediaMessage()
            // The thumbnail is attached only when it has 1 to 32767 bytes. An empty array is
            // skipped, and so is a 40,000-byte one. In both cases the image is still sent, just
            // without a thumbnail.
            if (themData.size in 1..32767) msg.thumbData = themData
            msg.mediaObject = img

            val req = SendMessageToWX.Req().apply {
                // The prefix passed to generateUniqueName sets each share type apart in the
                // request's transaction value.
                transaction = generateUniqueName("img")
                // The bitmap is recycled only after WXImageObject was built from it, so this call
                // must stay after that constructor. The isRecycled check keeps a bitmap that the
                // caller already recycled from being recycled twice.
                if (!bitmap.isRecycled) bitmap.recycle()
                message = msg
            }
            // The scene is set after apply, so this request goes to the timeline and not to a chat
            // session.
            req.scene =
                SendMessageToWX.Req.WXSceneTimeline // 朋友圈分享，SendMessageToWX.Req.WXSceneSession 为会话分享
            MyApplication.getWxApi().sendReq(req)
        }
    }

    /**
     * 微信小程序分享
     *
     * @param shareImageUrl 分享图标
     * @param shareUrl 分享消息展示的链接地址
     * @param miniProgramId 分享小程序原始ID
     * @param miniPath 分享要跳转的小程序页面地址
     * @param shareTitle 分享标题
     * @param shareContent 分享内容描述
     */
    private suspend fun shareMiniProgramCoroutine(
        shareImageUrl: String,
        shareUrl: String,
        miniProgramId: String,
        miniPath: String,
        shareTitle: String,
        shareContent: String
    ) {
        // The thumbnail fetch by URL runs on Dispatchers.Default. Building the message and calling
        // sendReq follow only after it returns.
        val data = withContext(Dispatchers.Default) {
            fetchThumbnailBytes(shareImageUrl)
        }
        //小程序WXMediaMessage
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = shareUrl
        // 0 selects the release build of the mini program and 1 the development build, as the
        // inline note says.
        miniProgram.miniprogramType = 0 //0代表正式版,1开发版
        miniProgram.userName = miniProgramId // 小程序原始ID
        miniProgram.path = miniPath // 小程序页面路径
        val msg = WXMediaMessage(miniProgram)
        msg.title = shareTitle
        msg.description = shareContent
        // The same 1 to 32767 byte rule as for images applies here. A thumbnail outside that range
        // is dropped, and the share still goes out.
        if (data.size in 1..32767) msg.thumbData = data
        val req = SendMessageToWX.Req().apply {
            message = msg
            transaction = generateUniqueName("miniProgram")
            scene = SendMessageToWX.Req.WXSceneSession // 分享给微信好友
        }
        MyApplication.getWxApi().sendReq(req)
    }

    /**
     * 捕获协程异常，记录日志并在主线程提示
     */
    private class ShareMiniProgramErrorHandler(
        key: CoroutineContext.Key<*>
    ) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // This method may be called on any thread, so the toast is posted to the main looper
            // and the log line is written right away.
            Log.e("TAG", "分享失败 ${exception.message}")
            //切换到主线程
            Handler(Looper.getMainLooper()).post(ShareMiniProgramErrorToastTask(exception))
        }

        /**
         * The throwable is held until the main thread runs the task, and its message is shown in
         * the toast.
         */
        private class ShareMiniProgramErrorToastTask(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! ${error.message}")
            }
        }
    }

    /**
     * 捕获协程异常，记录日志并在主线程提示
     */
    private class ShareErrorHandler3(
        key: CoroutineContext.Key<*>
    ) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 ${exception.message}")
            //切换到主线程
            Handler(Looper.getMainLooper()).post(ShareErrorToastTask(exception))
        }

        private class ShareErrorToastTask(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! ${error.message}")
            }
        }
    }

    /**
     * 分享网页的协议体
     * @param shareImageUrl 分享图标
     * @param shareUrl 分享的链接地址
     * @param shareTitle 分享标题
     * @param shareContent 分享内容描述
     */
    private suspend fun shareUrlSendContinuation(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ): Boolean {
        //获取缩略图的 Bytes 类型
        val data = withContext(Dispatchers.Default) {
            fetchThumbnailBytes(shareImageUrl)
        }

        //分享3“步，1.第一步
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareTitle
        msg.description = shareContent
        // An empty or oversized thumbnail leaves thumbData unset. The link card is still sent.
        if (data.size in 1..32767) msg.thumbData = data
        //分享3“步，2第二步
        val req = SendMessageToWX.Req().apply {
            message = msg
            transaction = generateUniqueName("webpage")
            scene = SendMessageToWX.Req.WXSceneSession // 分享给微信好友
        }
        //分享3“步，3.第三步
        return MyApplication.getWxApi().sendReq(req)
    }

    /**
     * 分享网页到朋友圈
     *
     * @param shareImageUrl 分享图标
     * @param shareUrl 分享的链接地址
     * @param shareTitle 分享标题
     * @param shareContent 分享内容描述
     * @return SendReq.send  true正常拉起//false失败
     */
    private suspend fun shareUrlPyqSendContinuation(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ): Boolean {
        //获取缩略图的 Bytes 类型
        val data = withContext(Dispatchers.Default) {
            fetchThumbnailBytes(shareImageUrl)
        }
        //分享3“步，1.第一步
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareTitle
        msg.description = shareContent
        if (data.size in 1..32767) msg.thumbData = data
        //分享3“步，2第二步
        val req = SendMessageToWX.Req().apply {
            message = msg
            // This uses the same "webpage" prefix as the session share, so the transaction prefix
            // alone does not tell the two scenes apart.
            transaction = generateUniqueName("webpage")
            // This is the only line that differs from shareUrlSendContinuation: it sends to the
            // timeline instead of a session.
            scene = SendMessageToWX.Req.WXSceneTimeline // 分享到朋友圈
        }
        //分享3“步，3.第三步
        return MyApplication.getWxApi().sendReq(req)
    }
    /**
     * 捕获协程异常，记录日志并在主线程提示
     */
    private class ShareUrlPyqErrorHandler(
        key: CoroutineContext.Key<*>
    ) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 ${exception.message}")
            //切换到主线程
            Handler(Looper.getMainLooper()).post(ShareUrlPyqErrorToastTask(exception))
        }

        private class ShareUrlPyqErrorToastTask(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! ${error.message}")
            }
        }
    }
}
