package app.share.wx

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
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
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WxShareHelper : ShareService {

    /**
     * These package names are used only for the installed-app checks. The QQ and QZone component
     * names below repeat them as literals.
     */
    private var wxPackageName: String = "com.tencent.mm"
    private var qqPackageName: String = "com.tencent.mobileqq"
    private var qzonePackageName: String = "com.qzone"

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
        // Every WeChat path checks for the installed package first. Without it, only a toast is
        // shown and nothing is launched.
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            // The app id and package are stored before every send, so the persisted values always
            // match the current call.
            saveWxConfig(shareWxAppId, shareWxPackageName)
            // The handler is built but this launch only runs on the dispatcher.
            ShareErrorHandler3(CoroutineExceptionHandler)
            // Nothing in this block catches an exception. A failure in `downloadThumbData` cannot
            // escape, though, because it returns an empty array instead.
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
                // The transaction is the millisecond clock. Two requests sent in the same
                // millisecond carry the same value.
                req.transaction = generateUniqueName(null)
                req.message = wxMediaMessage
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    override fun shareImageToQq(activity: Activity, bitmap: Bitmap) {
        if (JkPackageUtils.checkApkExits(qqPackageName)) {
            try {
                // `insertImage` returns null when the image cannot be stored. `Uri.parse(null)`
                // then throws and lands in the catch below.
                val valueOf = Uri.parse(
                    MediaStore.Images.Media.insertImage(
                        activity.contentResolver,
                        bitmap, generateUniqueName("img"), "分享"
                    )
                )
                // This sets the same action and extra key strings as `Intent.ACTION_SEND` and
                // `Intent.EXTRA_STREAM`.
                val intent = Intent()
                intent.action = "android.intent.action.SEND"
                intent.putExtra("android.intent.extra.STREAM", valueOf)
                // `FLAG_ACTIVITY_NEW_TASK` is set on the inner intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.type = "image/*"
                // The explicit component sends the image straight to this QQ activity rather than
                // to any app that accepts images.
                intent.component = ComponentName(
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"
                )
                // The chooser wraps the explicit intent. Any failure to start it is caught and
                // shown as a toast.
                activity.startActivity(Intent.createChooser(intent, "Share"))
            } catch (e: Exception) {
                JkToastUtils.showCenterToast("分享图片到QQ失败")
            }
        } else {
            JkToastUtils.showCenterToast("没有安装QQ!")
        }
    }

    override fun shareImageToQzone(activity: Activity, bitmap: Bitmap) {
        if (JkPackageUtils.checkApkExits(qzonePackageName)) {
            try {
                // The image is written to the shared media store under a timestamped title so
                // QZone can read it by URI.
                val valueOf = Uri.parse(
                    MediaStore.Images.Media.insertImage(
                        activity.contentResolver,
                        bitmap, generateUniqueName("img"), "分享"
                    )
                )
                val intent = Intent()
                intent.action = "android.intent.action.SEND"
                intent.putExtra("android.intent.extra.STREAM", valueOf)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.type = "image/*"
                // The explicit component targets the QZone publish screen directly.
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
            // The text is also set as the description.
            wxMediaMessage.description = shareContent
            val req = SendMessageToWX.Req()
            // Text shares set no transaction. They are also sent on the calling thread, since no
            // download is involved.
            req.message = wxMediaMessage
            req.scene = SendMessageToWX.Req.WXSceneSession
            MyApplication.getWxApi().sendReq(req)
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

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

    override fun shareImageToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareImageUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareErrorHandler2(CoroutineExceptionHandler)) {
                // The download and compression run on IO. Building and sending the request
                // continue on the launch's default dispatcher.
                var data = withContext(Dispatchers.IO) { downloadBitmap(shareImageUrl) }
                // `r` is false here because `data` is still passed to `WXImageObject` on the next
                // line.
                val themData = withContext(Dispatchers.IO) { compressToJpeg(data, false) }
                // `data` is null when the download failed. The request is then built with that
                // null bitmap.
                val wxImageObject = WXImageObject(data)
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = wxImageObject
                wxMediaMessage.thumbData = themData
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

    override fun shareImageToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareImageUrl: String
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareErrorHandler(CoroutineExceptionHandler)) {
                var data = withContext(Dispatchers.IO) { downloadBitmap(shareImageUrl) }
                val themData = withContext(Dispatchers.IO) { compressToJpeg(data, false) }
                val wxImageObject = WXImageObject(data)
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = wxImageObject
                wxMediaMessage.thumbData = themData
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

    override fun shareBitmapToWxFriends(
        shareWxAppId: String,
        shareWxPackageName: String,
        bitmap: Bitmap
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            // No dispatcher is given, so this launch runs on `Dispatchers.Default`. JPEG
            // compression happens off the calling thread.
            GlobalScope.launch(ShareFailHandler(CoroutineExceptionHandler)) {
                val wxImageObject = WXImageObject()
                // `r` is false so the caller's bitmap stays usable after sharing.
                val compressToJpeg = compressToJpeg(bitmap, false)
                // This logs the compressed size so oversized images can be spotted.
                Log.i("TAG", "分享微信2::" + compressToJpeg.size)
                wxImageObject.imageData = compressToJpeg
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

    override fun shareBitmapToWxTimeline(
        shareWxAppId: String,
        shareWxPackageName: String,
        bitmap: Bitmap
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareErrorHandlerAlt(CoroutineExceptionHandler)) {
                val wxImageObject = WXImageObject()
                val compressToJpeg = compressToJpeg(bitmap, false)
                Log.i("TAG", "分享微信2::" + compressToJpeg.size)
                wxImageObject.imageData = compressToJpeg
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
                // The web page thumbnail comes from `downloadThumbData`. An empty array means the
                // message carries no thumbnail.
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
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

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

    override fun shareLinkToWxSession(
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
                // The URL is sent as a video object, not a web page object, for this session
                // share.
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
                req.scene = SendMessageToWX.Req.WXSceneSession
                MyApplication.getWxApi().sendReq(req)
            }
        } else {
            JkToastUtils.showCenterToast("没有安装微信!")
        }
    }

    override fun shareLinkToWx(
        shareWxAppId: String,
        shareWxPackageName: String,
        shareTitle: String,
        shareContent: String,
        shareThumbUrl: String,
        shareUrl: String,
    ) {
        if (JkPackageUtils.checkApkExits(wxPackageName)) {
            saveWxConfig(shareWxAppId, shareWxPackageName)
            GlobalScope.launch(ShareExceptionHandlerPyq(CoroutineExceptionHandler)) {
                // This is the same video object build as `shareLinkToWxSession`, but it targets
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
     * This returns JPEG thumbnail bytes for `url`. If they do not fit under 32768 bytes, it falls
     * back to a smaller centre crop. It never throws, and every failure gives an empty array.
     */
    private fun downloadThumbData(url: String): ByteArray {
        var stream: InputStream? = null
        try {
            stream = URL(url).openConnection().getInputStream()
            // `decodeStream` can return null for undecodable data. Assigning that to the non-null
            // `Bitmap` type throws, and the catch below turns this into an empty array.
            val tempBitmap: Bitmap = BitmapFactory.decodeStream(stream)
            val bytes = compressToJpeg(tempBitmap, true)
            // 32768 bytes (32 KB) is the size threshold used here for thumbnail data. Data under
            // it is returned as is.
            if (bytes.size < 32768) {
                return bytes
            }
            // Too large: download again and use a 200x200 centre crop instead
            val bitmap = downloadBitmap(url)
            // This logs when the first thumbnail exceeded the size threshold.
            Log.i("TAG", "分享微信1::超大了--> $bitmap")
            if (bitmap != null) {
                val thumbBytes = compressThumbnail(bitmap, true)
                // Even the lowest quality crop can stay above 32768 bytes. In that case an empty
                // array is returned.
                if (thumbBytes.size >= 32768) {
                    // An empty array is the "no thumbnail" result. Every failure path in this
                    // method ends with one.
                    return ByteArray(0)
                }
                return thumbBytes
            }
            return ByteArray(0)
        } catch (e: Exception) {
            e.printStackTrace()
            return ByteArray(0)
        } finally {
            // This closes only the first connection's stream. `downloadBitmap` closes its own.
            stream?.close()
        }
    }

    /**
     * This returns null on any network or decode failure. The stream is closed in every case.
     */
    private fun downloadBitmap(url: String): Bitmap? {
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
     * This compresses at fixed quality 25. Any failure gives an empty array instead of throwing.
     */
    private fun compressToJpeg(bitmap: Bitmap?, r: Boolean): ByteArray {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Quality 25 trades size for detail. A null bitmap fails the `!!`, and the outer catch
            // returns an empty array.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream)
            // With `r` true, the caller's bitmap is recycled after compression and must not be
            // drawn or compressed again.
            if (r) {
                bitmap.recycle()
            }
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
     * This compresses a 200x200 centre crop, lowering quality until it fits 32768 bytes or quality
     * 20 has been tried.
     */
    private fun compressThumbnail(bitmap: Bitmap?, r: Boolean): ByteArray {
        var bitmap2: Bitmap
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // This takes a 200x200 crop around the centre. For a 1000x800 bitmap the origin is
            // (400, 300). A source smaller than 200 in either dimension makes `createBitmap`
            // throw, and the catch then returns an empty array.
            bitmap2 = Bitmap.createBitmap(
                bitmap!!,
                bitmap.width / 2 - 100,
                bitmap.height / 2 - 100,
                200,
                200,
                null as Matrix?,
                false
            )
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            var filer = 100
            // Each pass recompresses at the current quality and then lowers it by 10. The first
            // pass repeats quality 100, and later passes try 90 down to 20. The loop stops once
            // `filer` reaches 10, so the result can still exceed 32768 bytes, which the caller
            // checks again.
            while (byteArrayOutputStream.toByteArray().size > 32768) {
                if (10 == filer) {
                    break
                }
                byteArrayOutputStream.reset()
                bitmap2.compress(Bitmap.CompressFormat.JPEG, filer, byteArrayOutputStream)
                filer -= 10
            }
            // Recycling happens only when `r` is true. With `r` set, neither the input bitmap nor
            // the crop can be used after this call.
            if (r) {
                bitmap.recycle()
            }
            if (r) {
                bitmap2.recycle()
            }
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
     * The result is the optional prefix plus the current milliseconds. For example, "img" gives
     * "img1700000000000" and null gives only the digits.
     */
    private fun generateUniqueName(name: String?): String {
        return if (name == null) {
            System.currentTimeMillis().toString()
        } else name + System.currentTimeMillis()
    }

    private fun saveWxConfig(shareWxAppId: String, shareWxPackageName: String) {
        // Both values are written to the WeChat SDK's preferences through the application context.
        // Each write opens its own `WechatSp` instance.
        WechatSp.with(AppGlobals.getApplication()).putWxAppIdValue(shareWxAppId)
        WechatSp.with(AppGlobals.getApplication()).putWxAppPkgValue(shareWxPackageName)
    }

    /**
     * This handler is keyed by `CoroutineExceptionHandler`, so `launch` uses it for uncaught
     * failures. It may run on a background thread, which is why the toast is posted to the main
     * looper.
     */
    private class ShareErrorHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            // `JkToastUtils` is called from the main thread through this post, whatever thread
            // failed.
            Handler(Looper.getMainLooper()).post(ShareErrorToast(exception))
        }

        /**
         * The runnable holds the throwable only to build its message text.
         */
        private class ShareErrorToast(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! " + error.message)
            }
        }
    }

    /**
     * This does the same as `ShareErrorHandler`: it logs, then shows the message as a toast on the
     * main thread.
     */
    private class ShareErrorHandlerAlt(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post(ShareErrorToastAlt(exception))
        }

        private class ShareErrorToastAlt(private val error: Throwable) : Runnable {
            override fun run() {
                JkToastUtils.showCenterToast("分享失败! " + error.message)
            }
        }
    }

    /**
     * Like the other handlers, it logs and then posts the toast to the main looper, here as a
     * lambda.
     */
    private class ShareErrorHandler2(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    private class ShareFailHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    /**
     * This follows the same pattern as the handlers above.
     */
    private class ShareErrorHandler3(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    private class ShareMiniProgramErrorHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    private class ShareUrlPyqErrorHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

    private class ShareExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("TAG", "分享失败 " + exception.message)
            Handler(Looper.getMainLooper()).post {
                JkToastUtils.showCenterToast("分享失败! " + exception.message)
            }
        }
    }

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
