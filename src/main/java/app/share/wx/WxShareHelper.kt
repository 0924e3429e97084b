/*
 * Builds WeChat Open SDK share requests for text, images, bitmaps, web pages, mini programs and
 * videos, and passes each one to MyApplication.getWxApi().sendReq with either the session scene or
 * the timeline scene; two other methods send a bitmap to the QQ and Qzone apps through an
 * ACTION_SEND intent after inserting it into MediaStore. Each ShareService override first checks
 * that the target package is installed, and the WeChat ones then store the app id and package
 * through saveWxConfig. Most of them build the request inside a GlobalScope coroutine, usually
 * with a CoroutineExceptionHandler element; the handler classes defined here log the failure and
 * post a toast to the main Looper. The suspend shareWB entry points switch context, call private
 * send helpers and catch failures through the two shared handler fields. Thumbnail bytes come from
 * downloadThumbData, which falls back to a 200x200 centre crop when the first JPEG is 32768 bytes
 * or more, and transaction ids come from generateUniqueName.
 */
package app.share.wx

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import app.share.ShareService
import cn.obmerex.jdw.base.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.utils.WechatSp
import com.zenreren.libcommon.AppGlobals
import com.zenreren.libcommon.utils.JkPackageUtils
import com.zenreren.libcommon.utils.JkToastUtils
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WxShareHelper : ShareService {

    /**
     * This single instance is used in two roles by shareWBMiniProgram: as a context element and as
     * the handler called from its catch block. The CoroutineExceptionHandler companion object is
     * passed as the element key, so a coroutine that looks up its exception handler finds this
     * element.
     */
    private val shareMiniProgramErrorHandler = ShareMiniProgramErrorHandler(CoroutineExceptionHandler)

    /**
     * This is the shared instance for shareWBUrlToWxPyq and works like the field above.
     * shareImageLinkToWxFriends creates its own new ShareUrlPyqErrorHandler instead of reusing
     * this one.
     */
    private val shareUrlPyqErrorHandler = ShareUrlPyqErrorHandler(CoroutineExceptionHandler)

    /**
     * There is no try block here, so anything thrown by sendImageToWxPyq reaches the caller. The
     * Boolean returned by sendReq is discarded.
     */
    suspend fun shareWBImageToWxPyq(bitmap: Bitmap) {
        withContext(Dispatchers.Main) {
            sendImageToWxPyq(bitmap)
        }
    }

    /**
     * This has no error handler, unlike the mini-program and timeline variants. A failed thumbnail
     * download does not throw, because downloadThumbData returns an empty array; the web page is
     * then sent without a thumbnail.
     */
    suspend fun shareWBUrlToWx(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ) {
        // Only the download inside sendUrlToWx moves to Dispatchers.Default. Building the request
        // and calling sendReq happen on the main thread.
        withContext(Dispatchers.Main) {
            sendUrlToWx(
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
        // withContext does not use an exception handler, so a failure is handed to it here.
        try {
            // The handler element does not change the dispatcher, so the send runs on the caller's
            // dispatcher. Only the thumbnail download inside sendMiniProgramToWx moves to
            // Dispatchers.Default.
            withContext(shareMiniProgramErrorHandler) {
                sendMiniProgramToWx(
                    shareImageUrl,
                    shareUrl,
                    miniProgramId,
                    miniPath,
                    shareTitle,
                    shareContent
                )
            }
        } catch (e: Exception) {
            // coroutineContext here is the caller's context and does not contain the handler. The
            // handler ignores that argument anyway: it logs the message and posts a failure toast
            // to the main Looper.
            shareMiniProgramErrorHandler.handleException(coroutineContext, e)
        }
    }

    suspend fun shareWBUrlToWxPyq(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ) {
        // withContext does not use an exception handler, so a failure is handed to it here.
        try {
            // The timeline web page share runs on the caller's dispatcher with its thumbnail
            // download moved to Dispatchers.Default, the same pattern as shareWBMiniProgram.
            withContext(shareUrlPyqErrorHandler) {
                sendUrlToWxPyq(
                    shareImageUrl,
                    shareUrl,
                    shareTitle,
                    shareContent
                )
            }
        } catch (e: Exception) {
            // The caller's coroutineContext is passed but not read. The result is only a log line
            // and a posted toast, and nothing is rethrown to the caller.
            shareUrlPyqErrorHandler.handleException(coroutineContext, e)
        }
    }

    /**
     * 分享图片到朋友圈的协程协议体
     */
    private suspend fun sendImageToWxPyq(bitmap: Bitmap): Boolean {
        // Only the MomentsBitmapThumbJob run is moved to Dispatchers.Default. Everything inside
        // the let block runs back on the caller's dispatcher, which is Main when the call comes
        // from shareWBImageToWxPyq.
        return withContext(Dispatchers.Default) {
            MomentsBitmapThumbJob(bitmap).run()
        }.let { thumbData ->
            Log.i("TAG", "协程测试:thumbData=$thumbData")
            // The image object is created from the bitmap here, before the recycle call in the
            // apply block below.
            val img = WXImageObject(bitmap)

            val msg = WXMediaMessage()
            // The thumbnail is attached only when it holds between 1 and 32767 bytes. An empty
            // result leaves msg.thumbData unset rather than setting an empty array.
            if (thumbData.size in 1..32767) msg.thumbData = thumbData
            msg.mediaObject = img

            // Inside apply, the transaction is set first, then the caller's bitmap is recycled if
            // it is not already recycled, and then the message is attached. After this method the
            // caller's bitmap cannot be used.
            val req = SendMessageToWX.Req().apply {
                transaction = generateUniqueName("img")
                if (!bitmap.isRecycled) bitmap.recycle()
                message = msg
            }
            req.scene =
                SendMessageToWX.Req.WXSceneTimeline // 朋友圈分享，SendMessageToWX.Req.WXSceneSession 为会话分享
            // The Boolean from sendReq is the value of the let block and becomes this method's
            // result.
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
    private suspend fun sendMiniProgramToWx(
        shareImageUrl: String,
        shareUrl: String,
        miniProgramId: String,
        miniPath: String,
        shareTitle: String,
        shareContent: String
    ) {
        // The download blocks on Dispatchers.Default. Any failure yields an empty array, so the
        // share still goes ahead without a thumbnail.
        val data = withContext(Dispatchers.Default) {
            downloadThumbData(shareImageUrl)
        }
        //小程序WXMediaMessage
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = shareUrl
        // The mini program type is fixed to the release build constant. shareMiniProgramToWx does
        // not set this field at all.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        miniProgram.userName = miniProgramId // 小程序原始ID
        miniProgram.path = miniPath // 小程序页面路径
        val msg = WXMediaMessage(miniProgram)
        msg.title = shareTitle
        msg.description = shareContent
        // This uses the same 1..32767 byte check as the other send helpers, so an empty or
        // oversized array leaves the thumbnail unset.
        if (data.size in 1..32767) msg.thumbData = data
        val req = SendMessageToWX.Req().apply {
            message = msg
            transaction = generateUniqueName("miniProgram")
            scene = SendMessageToWX.Req.WXSceneSession // 分享给微信好友
        }
        // The Boolean from sendReq is discarded here; this helper returns Unit, unlike
        // sendUrlToWx.
        MyApplication.getWxApi().sendReq(req)
    }

    /**
     * 捕获协程异常，记录日志并在主线程提示
     */
    private class ShareMiniProgramErrorHandler(
        key: CoroutineContext.Key<*>
    ) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

        /**
         * The context argument is ignored. The toast is posted through a main-Looper Handler
         * because this can run on a background thread, such as the Dispatchers.Default thread of
         * shareImageLinkToWxTimeline, which also uses this class.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 ${exception.message}")
            //切换到主线程
            Handler(Looper.getMainLooper()).post(ShareMiniProgramErrorToastTask(exception))
        }

        /**
         * The Throwable is captured so its message is read when the toast actually runs on the
         * main thread.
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
    private class ShareMiniProgramToWxErrorHandler(
        key: CoroutineContext.Key<*>
    ) :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

        /**
         * This has the same behaviour as ShareMiniProgramErrorHandler: it ignores the context,
         * logs the message and posts a toast with that message to the main Looper.
         */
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
    private suspend fun sendUrlToWx(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ): Boolean {
        //获取缩略图的 Bytes 类型
        val data = withContext(Dispatchers.Default) {
            // This runs on Dispatchers.Default and yields an empty array on any download or decode
            // failure.
            downloadThumbData(shareImageUrl)
        }

        //分享3“步，1.第一步
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareTitle
        msg.description = shareContent
        // Thumbnail bytes outside 1..32767 are dropped, so the web page still shares without an
        // image.
        if (data.size in 1..32767) msg.thumbData = data
        //分享3“步，2第二步
        val req = SendMessageToWX.Req().apply {
            message = msg
            // Both web page helpers use the "webpage" prefix. Two shares in the same millisecond
            // get the same transaction string.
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
    private suspend fun sendUrlToWxPyq(
        shareImageUrl: String,
        shareUrl: String,
        shareTitle: String,
        shareContent: String
    ): Boolean {
        //获取缩略图的 Bytes 类型
        val data = withContext(Dispatchers.Default) {
            // The download is moved off the caller's dispatcher, and failures come back as an
            // empty array rather than an exception.
            downloadThumbData(shareImageUrl)
        }
        //分享3“步，1.第一步
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareTitle
        msg.description = shareContent
        // This uses the same 1..32767 byte check as sendUrlToWx.
        if (data.size in 1..32767) msg.thumbData = data
        //分享3“步，2第二步
        val req = SendMessageToWX.Req().apply {
            message = msg
            transaction = generateUniqueName("webpage")
            // This is the only line that differs from sendUrlToWx: it sends to the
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

        /**
         * This class is used twice: the shared field for shareWBUrlToWxPyq and a fresh instance in
         * shareImageLinkToWxFriends. Either way it only logs the message and posts a toast to the
         * main Looper.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 ${exception.message}")
            //切换到主线程
            Handler(Looper.getMainLooper()).post(ShareUrlPyqErrorToastTask(exception))
        }

        /**
         * The error is captured so the toast text is built on the main thread when the post runs.
         */
        private class ShareUrlPyqErrorToastTask(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! ${error.message}")
            }
        }
    }

    /**
     * These three names feed every JkPackageUtils.checkApkExits call in this object. Nothing here
     * reassigns them, and the intents below repeat the QQ and Qzone package strings literally
     * instead of reading these fields.
     */
    private var wxPackageName: String = "com.tencent.mm"
    private var qqPackageName: String = "com.tencent.mobileqq"
    private var qzonePackageName: String = "com.qzone"

    /**
     * Compared with sendMiniProgramToWx, this version sets no miniprogramType, assigns the
     * thumbnail without a size check, so an empty array is attached, and uses a bare millisecond
     * transaction. The launch returns at once, so the caller gets no result and no failure signal.
     */
    override fun shareMiniProgramToWx(
        shareWxAppId: String,
        shareWxPackageName: String,
        miniProgramId: String,
        miniPath: String,
        shareTitle: String,
        shareContent: String,
        shareImageUrl: String,
        shareUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            // The app id and package are stored before the coroutine starts, so they are already
            // written when sendReq runs.
            saveWxConfig(shareWxAppId, shareWxPackageName)
            // The handler is built but this launch only runs on the dispatcher.
            ShareMiniProgramToWxErrorHandler(CoroutineExceptionHandler)
            // Dispatchers.IO runs the blocking downloadThumbData call and also the sendReq call.
            GlobalScope.launch(Dispatchers.IO) {
                val miniProgramObject = WXMiniProgramObject()
                miniProgramObject.webpageUrl = shareUrl
                miniProgramObject.userName = miniProgramId
                miniProgramObject.path = miniPath
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = miniProgramObject
                wxMediaMessage.title = shareTitle
                wxMediaMessage.description = shareContent
                wxMediaMessage.thumbData = downloadThumbData(shareImageUrl)
                val req = SendMessageToWX.Req()
                // A null prefix makes the transaction the current millisecond count alone.
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * This runs synchronously on the caller's thread. Any exception from the MediaStore insert,
     * the URI parse or startActivity becomes the "分享图片到QQ失败" toast instead of reaching the caller.
     */
    override fun shareImageToQq(activity: Activity, bitmap: Bitmap) {
        if (JkPackageUtils.checkApkExits(qqPackageName)) {
            try {
                val imageUri = Uri.parse(
                    MediaStore.Images.Media.insertImage(
                        activity.contentResolver,
                        bitmap, generateUniqueName("img"), "分享"
                    )
                )
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.type = "image/*"
                // The explicit component targets one activity in the QQ package. The intent is
                // still wrapped in a chooser below.
                intent.component = ComponentName(
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"
                )
                // FLAG_ACTIVITY_NEW_TASK is set on the inner intent, not on the chooser intent
                // passed to startActivity.
                activity.startActivity(Intent.createChooser(intent, "Share"))
            } catch (e: Exception) {
                JkToastUtils.showCenterToast("分享图片到QQ失败")
            }
        } else {
            JkToastUtils.showCenterToast("没有安装QQ!")
        }
    }

    /**
     * This follows the same path as shareImageToQq but targets the Qzone publish activity and uses
     * Qzone-specific toasts.
     */
    override fun shareImageToQzone(activity: Activity, bitmap: Bitmap) {
        if (JkPackageUtils.checkApkExits(qzonePackageName)) {
            try {
                val imageUri = Uri.parse(
                    MediaStore.Images.Media.insertImage(
                        activity.contentResolver,
                        bitmap, generateUniqueName("img"), "分享"
                    )
                )
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.type = "image/*"
                intent.component = ComponentName(
                    "com.qzone",
                    "com.qzonex.module.operation.ui.QZonePublishMoodActivity"
                )
                activity.startActivity(Intent.createChooser(intent, "Share"))
            } catch (e: Exception) {
                JkToastUtils.showCenterToast("分享图片到QQ空间失败")
            }
        } else {
            JkToastUtils.showCenterToast("没有安装QQ空间!")
        }
    }

    /**
     * This runs synchronously on the caller's thread, with no coroutine or exception handler, so
     * an exception from sendReq reaches the caller. No transaction is set on this request.
     */
    override fun shareTextToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareContent: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            val wxTextObject = WXTextObject()
            wxTextObject.text = shareContent
            val wxMediaMessage = WXMediaMessage()
            wxMediaMessage.mediaObject = wxTextObject
            // The text is used both as the text object's content and as the message description.
            wxMediaMessage.description = shareContent
            val req = SendMessageToWX.Req()
            req.message = wxMediaMessage
            req.scene = SendMessageToWX.Req.WXSceneSession
            MyApplication.getWxApi().sendReq(req)
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * This is identical to shareTextToWxFriends except for the timeline scene.
     */
    override fun shareTextToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareContent: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            val wxTextObject = WXTextObject()
            wxTextObject.text = shareContent
            val wxMediaMessage = WXMediaMessage()
            wxMediaMessage.mediaObject = wxTextObject
            wxMediaMessage.description = shareContent
            val req = SendMessageToWX.Req()
            req.message = wxMediaMessage
            req.scene = SendMessageToWX.Req.WXSceneTimeline
            MyApplication.getWxApi().sendReq(req)
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * The image is downloaded once and used twice: the bitmap goes into WXImageObject, and a
     * quality-25 JPEG of the same bitmap becomes thumbData. The thumbnail has no size check,
     * unlike the private helpers.
     */
    override fun shareImageToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareImageUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            // This launch has no dispatcher, so the body runs on Dispatchers.Default. Only the
            // download and compression hop to Dispatchers.IO.
            GlobalScope.launch(ShareImageToWxErrorHandler(CoroutineExceptionHandler)) {
                val bitmap = withContext(Dispatchers.IO) { downloadBitmap(shareImageUrl) }
                // `recycle` is false here because `bitmap` is still passed to `WXImageObject` on
                // the next line.
                val thumbData = withContext(Dispatchers.IO) { compressToJpeg(bitmap, false) }
                // `bitmap` is null when the download failed. The request is then built with that
                // null bitmap.
                val wxImageObject = WXImageObject(bitmap)
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = wxImageObject
                wxMediaMessage.thumbData = thumbData
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * This mirrors shareImageToWxFriends but uses ShareErrorHandler and the timeline scene.
     */
    override fun shareImageToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareImageUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareErrorHandler(CoroutineExceptionHandler)) {
                val bitmap = withContext(Dispatchers.IO) { downloadBitmap(shareImageUrl) }
                // With recycle set to false, the downloaded bitmap stays valid for the
                // WXImageObject built next. A null bitmap yields an empty thumbnail.
                val thumbData = withContext(Dispatchers.IO) { compressToJpeg(bitmap, false) }
                val wxImageObject = WXImageObject(bitmap)
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = wxImageObject
                wxMediaMessage.thumbData = thumbData
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * The caller's bitmap is sent as JPEG bytes in imageData instead of through the bitmap
     * constructor. No thumbnail is attached.
     */
    override fun shareBitmapToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        bitmap: Bitmap
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareFailHandler(CoroutineExceptionHandler)) {
                val wxImageObject = WXImageObject()
                // `recycle` is false so the caller's bitmap stays usable after sharing.
                val imageData = compressToJpeg(bitmap, false)
                // This logs the compressed size. At quality 25 it is usually much smaller than the
                // raw bitmap.
                Log.i("TAG", "分享微信2::" + imageData.size)
                wxImageObject.imageData = imageData
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = wxImageObject
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * This matches shareBitmapToWxFriends except for the handler class and the timeline scene.
     */
    override fun shareBitmapToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        bitmap: Bitmap
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareBitmapToWxTimelineErrorHandler(CoroutineExceptionHandler)) {
                val wxImageObject = WXImageObject()
                // The caller's bitmap is not recycled, so it can still be shown or shared again
                // afterwards.
                val imageData = compressToJpeg(bitmap, false)
                Log.i("TAG", "分享微信2::" + imageData.size)
                wxImageObject.imageData = imageData
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = wxImageObject
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * No dispatcher is given, so the blocking downloadThumbData call runs on a Dispatchers.Default
     * thread.
     */
    override fun shareImageLinkToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareImageUrl: String,
        shareUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareUrlPyqErrorHandler(CoroutineExceptionHandler)) {
                val webpageObject = WXWebpageObject()
                webpageObject.webpageUrl = shareUrl
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = webpageObject
                wxMediaMessage.title = shareTitle
                wxMediaMessage.description = shareContent
                // The thumbnail is assigned directly, so a failed download attaches an empty
                // array.
                wxMediaMessage.thumbData = downloadThumbData(shareImageUrl)
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * This launch uses a new ShareMiniProgramErrorHandler, not the shared field, although the
     * request is a web page share to the timeline.
     */
    override fun shareImageLinkToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareImageUrl: String,
        shareUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareMiniProgramErrorHandler(CoroutineExceptionHandler)) {
                val webpageObject = WXWebpageObject()
                webpageObject.webpageUrl = shareUrl
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = webpageObject
                wxMediaMessage.title = shareTitle
                wxMediaMessage.description = shareContent
                wxMediaMessage.thumbData = downloadThumbData(shareImageUrl)
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * The video is referenced by URL only, and only the thumbnail is downloaded, on
     * Dispatchers.Default.
     */
    override fun shareVideoToWxSession(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareThumbUrl: String,
        shareUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareExceptionHandler(CoroutineExceptionHandler)) {
                val videoObject = WXVideoObject()
                videoObject.videoUrl = shareUrl
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = videoObject
                wxMediaMessage.title = shareTitle
                wxMediaMessage.description = shareContent
                // The thumbnail is assigned without the 1..32767 byte check, so it may be an empty
                // array.
                wxMediaMessage.thumbData = downloadThumbData(shareThumbUrl)
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    override fun shareVideoToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareThumbUrl: String,
        shareUrl: String,
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            // This uses its own handler class, which behaves the same as ShareExceptionHandler.
            GlobalScope.launch(ShareExceptionHandlerPyq(CoroutineExceptionHandler)) {
                // This is the same video object build as `shareVideoToWxSession`, but it targets
                // the timeline scene.
                val videoObject = WXVideoObject()
                videoObject.videoUrl = shareUrl
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = videoObject
                wxMediaMessage.title = shareTitle
                wxMediaMessage.description = shareContent
                wxMediaMessage.thumbData = downloadThumbData(shareThumbUrl)
                val req = SendMessageToWX.Req()
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    /**
     * The result is a JPEG of at most 32767 bytes, or an empty array. Example: if the first
     * quality-25 JPEG is 40000 bytes, the image is downloaded again, centre-cropped to 200x200 and
     * recompressed; if that is still 32768 bytes or more, an empty array is returned. Every caller
     * in this object runs it off the main thread.
     */
    fun downloadThumbData(url: String): ByteArray {
        var stream: InputStream? = null
        try {
            stream = URL(url).openConnection().getInputStream()
            // tempBitmap is declared non-null, so a null result from decodeStream fails here and
            // the catch returns an empty array.
            val tempBitmap: Bitmap = BitmapFactory.decodeStream(stream)
            // The temporary bitmap is recycled during compression because it is never used again.
            val bytes = compressToJpeg(tempBitmap, true)
            if (bytes.size < 32768) {
                return bytes
            }
            // Too large: download again and use a 200x200 centre crop instead
            val bitmap = downloadBitmap(url)
            Log.i("TAG", "分享微信1::超大了--> $bitmap")
            if (bitmap != null) {
                val thumbBytes = compressThumbnail(bitmap, true)
                if (thumbBytes.size >= 32768) {
                    // A crop that is still too large is discarded rather than sent, so callers
                    // only ever see arrays under 32768 bytes.
                    return ByteArray(0)
                }
                return thumbBytes
            }
            return ByteArray(0)
        } catch (e: Exception) {
            e.printStackTrace()
            return ByteArray(0)
        } finally {
            // This closes only the first stream; downloadBitmap closes its own.
            stream?.close()
        }
    }

    /**
     * The result is null either when an exception is thrown or when decodeStream cannot decode the
     * bytes.
     */
    fun downloadBitmap(url: String): Bitmap? {
        var stream: InputStream? = null
        return try {
            stream = URL(url).openConnection().getInputStream()
            BitmapFactory.decodeStream(stream)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            stream?.close()
        }
    }

    /**
     * Compression uses a fixed JPEG quality of 25. A null bitmap makes the !! throw, and the catch
     * turns that, like any other failure, into an empty array.
     */
    fun compressToJpeg(bitmap: Bitmap?, recycle: Boolean): ByteArray {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream)
            // With `recycle` true, the caller's bitmap is recycled after compression and must not
            // be drawn or compressed again.
            if (recycle) {
                bitmap.recycle()
            }
            // The bytes are copied out before the stream is closed. Closing a
            // ByteArrayOutputStream does not affect the array already taken.
            val byteArray = byteArrayOutputStream.toByteArray()
            try {
                byteArrayOutputStream.close()
            } catch (ignored: Exception) {
            }
            byteArray
        } catch (ex: Exception) {
            ByteArray(0)
        }
    }

    /**
     * The crop is a 200x200 square centred on the bitmap. Example: for a 1080x1920 bitmap, x = 540
     * - 100 = 440 and y = 960 - 100 = 860. If either side is under 200, the offset goes negative,
     * createBitmap throws, and the catch returns an empty array.
     */
    private fun compressThumbnail(bitmap: Bitmap?, recycle: Boolean): ByteArray {
        var cropped: Bitmap
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            cropped = Bitmap.createBitmap(
                bitmap!!,
                bitmap.width / 2 - 100,
                bitmap.height / 2 - 100,
                200,
                200,
                null,
                false
            )
            // This first pass at quality 100 gives the size that the loop checks.
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            var quality = 100
            // Each pass recompresses at the current quality and then lowers it by 10. The first
            // pass repeats quality 100, and later passes try 90 down to 20. The loop stops once
            // `quality` reaches 10, so the result can still exceed 32768 bytes, which the caller
            // checks again.
            while (byteArrayOutputStream.toByteArray().size > 32768) {
                // The loop exits here when the quality counter reaches 10, so the last compression
                // tried is quality 20.
                if (10 == quality) {
                    break
                }
                // reset clears the earlier output so each pass measures only the newest encoding.
                byteArrayOutputStream.reset()
                cropped.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
                quality -= 10
            }
            // Recycling happens only when `recycle` is true. With it set, neither the input bitmap
            // nor the crop can be used after this call.
            if (recycle) {
                bitmap.recycle()
            }
            if (recycle) {
                cropped.recycle()
            }
            // The bytes are read after recycling, which is fine because they are already stored in
            // the stream's buffer.
            val byteArray = byteArrayOutputStream.toByteArray()
            try {
                byteArrayOutputStream.close()
            } catch (ignored: Exception) {
            }
            byteArray
        } catch (ex: Exception) {
            ByteArray(0)
        }
    }

    /**
     * Example: the prefix "img" gives "img" followed by the current millisecond count, and null
     * gives only the digits. Two calls in the same millisecond with the same prefix return the
     * same string.
     */
    fun generateUniqueName(prefix: String?): String {
        return if (prefix == null) {
            System.currentTimeMillis().toString()
        } else prefix + System.currentTimeMillis()
    }

    /**
     * The app id and package are written as two separate calls, app id first. Every WeChat share
     * override calls this after its install check and before sending.
     */
    private fun saveWxConfig(shareWxAppId: String, shareWxPackageName: String) {
        WechatSp.with(AppGlobals.getApplication()).putWxAppIdValue(shareWxAppId)
        WechatSp.with(AppGlobals.getApplication()).putWxAppPkgValue(shareWxPackageName)
    }

    /**
     * shareImageToWxTimeline uses this handler. It logs the message and posts a toast on the main
     * Looper.
     */
    private class ShareErrorHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post(ShareErrorToast(exception))
        }

        private class ShareErrorToast(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! " + error.message)
            }
        }
    }

    /**
     * shareBitmapToWxTimeline uses this handler; its behaviour matches ShareErrorHandler.
     */
    private class ShareBitmapToWxTimelineErrorHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post(ShareBitmapToWxTimelineErrorToast(exception))
        }

        private class ShareBitmapToWxTimelineErrorToast(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! " + error.message)
            }
        }
    }

    /**
     * shareVideoToWxSession uses this handler. It posts a lambda that captures the exception
     * instead of a named Runnable class.
     */
    private class ShareExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    /**
     * shareVideoToWxTimeline uses this handler; its behaviour matches ShareExceptionHandler.
     */
    private class ShareExceptionHandlerPyq(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }
}
