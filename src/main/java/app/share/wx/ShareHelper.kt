/*
 * Shares links, text and images to WeChat friends, WeChat moments or QQ, either by handing work to
 * WxShareHelper or by starting Android send intents aimed at WeChat activities. Link shares and
 * ready-made bitmaps for friends, moments or QQ go straight to WxShareHelper, while text goes out
 * as a plain-text intent. Image shares follow one path: a URL is loaded to a Bitmap by
 * JkImageLoader, whose callback, or shareBitmap/shareBitmapPyq for a Bitmap already in hand,
 * launches a coroutine that writes the image on the IO dispatcher with saveBitmap and then, on the
 * main dispatcher, builds a Uri and starts the share activity. Each of those coroutine paths
 * writes the same file, and any failure inside them is routed to ErrorToastTask on the main
 * looper.
 */
package app.share.wx

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.FileProvider
import com.tencent.mm.opensdk.utils.WechatSp
import com.zenreren.libcommon.AppGlobals
import com.zenreren.libcommon.image.JkImageLoader
import com.zenreren.libcommon.utils.JkLogUtils
import com.zenreren.libcommon.utils.JkPackageUtils
import com.zenreren.libcommon.utils.JkToastUtils
import app.common.base.share.ShareTarget
import app.common.base.util.ShareConfig
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShareHelper : ShareTarget {
    // 微信包名
    var wechatPackage: String = "com.tencent.mm"

    // 分享目标：QQ、微信好友、微信朋友圈
    val qqTarget: String = "qq"
    val wechatTarget: String = "weixin"
    /**
     * momentsTarget is the only target share() compares against; the other two values are not
     * checked there.
     */
    val momentsTarget: String = "pyq"

    /**
     * 网页分享链接：shareTarget 为朋友圈时分享到朋友圈，否则分享给微信好友；微信 AppId 与包名用最近保存的
     */
    fun share(
        activity: Activity,
        shareTitle: String?,
        shareContent: String?,
        shareTarget: String?,
        shareUrl: String?,
        shareImageUrl: String?
    ) {
        // WechatSp is asked for the app id and package name on every call, and both branches pass
        // the same pair to WxShareHelper.
        val wechatSp = WechatSp.with(activity)
        // Only an exact match with "pyq" goes to moments; for example "qq", "weixin" or null all
        // take the friends branch. Null arguments are turned into empty strings, so WxShareHelper
        // never receives null here.
        if (momentsTarget == shareTarget) {
            WxShareHelper.shareImageLinkToWxTimeline(
                wechatSp.getWxAppIdValue(), wechatSp.getWxAppPkgValue(),
                shareTitle ?: "", shareContent ?: "", shareImageUrl ?: "", shareUrl ?: ""
            )
        } else {
            WxShareHelper.shareImageLinkToWxFriends(
                wechatSp.getWxAppIdValue(), wechatSp.getWxAppPkgValue(),
                shareTitle ?: "", shareContent ?: "", shareImageUrl ?: "", shareUrl ?: ""
            )
        }
    }

    /**
     * Passes the caller's own app id and package name, unlike share(), which reads them from
     * WechatSp.
     */
    fun shareImageToWechat(activity: Activity, shareWxAppId: String, shareWxPackageName: String, bitmap: Bitmap) {
        WxShareHelper.shareBitmapToWxFriends(shareWxAppId, shareWxPackageName, bitmap)
    }

    fun shareImageToMoments(activity: Activity, shareWxAppId: String, shareWxPackageName: String, bitmap: Bitmap) {
        WxShareHelper.shareBitmapToWxTimeline(shareWxAppId, shareWxPackageName, bitmap)
    }

    /**
     * QQ image sharing also goes through WxShareHelper, which receives the activity here.
     */
    fun shareImageToQq(activity: Activity, bitmap: Bitmap) {
        WxShareHelper.shareImageToQq(activity, bitmap)
    }

    override fun shareImage(activity: Activity, shareImageUrl: String) {
        // Loading is asynchronous: the share happens only later in
        // ImageUrlCallback.onResourceReady, and a failed load shares nothing.
        JkImageLoader.getInstance().loadImageToBitmap(shareImageUrl, ImageUrlCallback(activity))
    }

    override fun shareText(activity: Activity, shareContent: String) {
        try {
            // When the check passes, the text goes straight to WeChat's ShareImgUI component;
            // otherwise a system chooser titled 分享 lets the user pick any app that accepts
            // text/plain.
            if (JkPackageUtils.checkApkExits(wechatPackage)) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                intent.component = comp
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, "$shareContent")
                // If this start throws, the outer catch only prints the trace; the chooser branch
                // is not tried as a fallback.
                activity.startActivity(intent)
            } else {
                try {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, shareContent)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(Intent.createChooser(intent, "分享"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun shareImagePyq(activity: Activity, shareImageUrl: String) {
        // Same flow as shareImage, but PyqUrlCallback sends the result to the moments activity.
        JkImageLoader.getInstance().loadImageToBitmap(shareImageUrl, PyqUrlCallback(activity))
    }

    override fun shareBitmap(activity: Activity, bitmap: Bitmap?) {
        // A null bitmap does nothing and shows no message. This try only sees exceptions thrown
        // while launching; failures inside the coroutine reach the CoroutineExceptionHandler
        // instead.
        try {
            bitmap?.let {
                // 开启一个协程去压缩图片 Io 线程中去读写
                GlobalScope.launch(CoroutineExceptionHandler { _, throwable ->
                    Log.e("TAG", "分享失败 ${throwable.message}")
                    // 解决 Toast 在子线程不弹出的问题
                    Handler(Looper.getMainLooper()).post(ErrorToastTask(throwable))
                }) {
                    // Running on Main keeps startActivity and the logs below on the main thread,
                    // while the file write is moved to IO and its result awaited before
                    // continuing.
                    withContext(Dispatchers.Main) {
                        // 类似于 RX 线程的切换 withContext(Dispatchers.IO/Main)
                        val data = withContext(Dispatchers.IO) {
                            saveBitmap(it)
                        }
                        Log.i("TAG", "data = ${data?.path}")
                        // A null result from saveBitmap ends the share silently, without a toast.
                        data?.let { file ->
                            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(AppGlobals.getApplication(), "cn.obmerex.jdw.ykkd_file_provider", file)
                            } else {
                                Uri.fromFile(file)
                            }
                            val t = Thread.currentThread()
                            // Because of the Main context above, this logs the main thread's name.
                            Log.d("AA","协程测试 开始执行，线程：" + t.name)
                            // The explicit component targets WeChat's image share screen; if
                            // starting it throws, for instance when that activity cannot be found,
                            // the generic chooser below is shown with the same Uri.
                            try {
                                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    FileProvider.getUriForFile(AppGlobals.getApplication(), "cn.obmerex.jdw.ykkd_file_provider", file)
                                } else {
                                    Uri.fromFile(file)
                                }
                                JkLogUtils.i("TAG", "uri = $uri")
                                val shareIntent = Intent()
                                shareIntent.type = "image/*"
                                val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                                shareIntent.component = comp
                                shareIntent.action = Intent.ACTION_SEND
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                activity.startActivity(shareIntent)
                            } catch (e: Exception) {
                                JkLogUtils.i("TAG", "error : ${e.message}")
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "image/*"
                                intent.putExtra(Intent.EXTRA_STREAM, uri)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(Intent.createChooser(intent, "分享"))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Shown only for failures before the coroutine starts; later failures are shown by
            // ErrorToastTask.
            JkToastUtils.showCenterToast("分享失败!${e.message}")
        }
    }

    /**
     * 保存bitmap到文件目录
     */
    private fun saveBitmap(bitmap: Bitmap): File? {
        // Null when anything fails, so callers never get a path to a partial or empty file.
        var file: File? = null
        try {
            // Called on the IO dispatcher by every caller in this object, so the disk write stays
            // off the main thread.
            val filePath = "${ShareConfig.savePath}"
            Log.i("TAG", "filePath = $filePath")
            val dir = File(filePath)

            // If the directory cannot be created, FileOutputStream below throws and the catch
            // returns null.
            if (!dir.exists()) dir.mkdirs()
            // A fixed name, so each share replaces the previously written image in the same
            // directory.
            file = File(dir, "shareImg.jpg")
            val fileOutputStream = FileOutputStream(file)
            // The image is written as JPEG at quality 100, the highest setting Bitmap.compress
            // accepts.
            BufferedOutputStream(fileOutputStream).use { bufferedOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)

                // The buffered stream must be flushed and closed (by use, also on a failure) before the
                // Uri is handed out. Otherwise the receiving app could read a truncated file.
                bufferedOutputStream.flush()
            }
        } catch (e: Exception) {
            file = null
        }

        return file
    }

    /**
     * Mirrors shareBitmap, but targets WeChat's timeline activity and adds a read grant to the
     * direct intent.
     */
    fun shareBitmapPyq(activity: Activity, bitmap: Bitmap?) {
        try {
            bitmap?.let {
                // 开启一个协程去压缩图片 Io 线程中去读写
                GlobalScope.launch(CoroutineExceptionHandler { _, throwable ->
                    Log.e("TAG", "分享失败 ${throwable.message}")
                    // 解决 Toast 在子线程不弹出的问题
                    Handler(Looper.getMainLooper()).post(ErrorToastTask(throwable))
                }) {
                    // As in shareBitmap, the write happens on IO and everything after it runs on
                    // the main thread.
                    withContext(Dispatchers.Main) {
                        // 类似于 RX 线程的切换 withContext(Dispatchers.IO/Main)
                        val data = withContext(Dispatchers.IO) {
                            saveBitmap(it)
                        }
                        Log.i("TAG", "data = ${data?.path}")
                        // A null file, meaning the write failed, ends the share without a message.
                        data?.let { file ->
                            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(AppGlobals.getApplication(), "cn.obmerex.jdw.ykkd_file_provider", file)
                            } else {
                                Uri.fromFile(file)
                            }
                            val t = Thread.currentThread()
                            Log.d("AA","协程测试 开始执行，线程：" + t.name)
                            // If the timeline activity cannot be started, the catch falls back to
                            // the system chooser with the outer Uri.
                            try {
                                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    FileProvider.getUriForFile(AppGlobals.getApplication(), "cn.obmerex.jdw.ykkd_file_provider", file)
                                } else {
                                    Uri.fromFile(file)
                                }
                                JkLogUtils.i("TAG", "uri = $uri")
                                val intent = Intent()
                                intent.component = ComponentName(
                                    "com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                                )
                                intent.action = Intent.ACTION_SEND
                                intent.type = "image/*"
                                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving activity read
                                // the content Uri; NEW_TASK is set together with it because the
                                // flags field is replaced, not combined.
                                intent.flags =
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra(Intent.EXTRA_STREAM, uri)
                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                JkLogUtils.i("TAG", "error : ${e.message}")
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "image/*"
                                intent.putExtra(Intent.EXTRA_STREAM, uri)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(Intent.createChooser(intent, "分享"))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            JkToastUtils.showCenterToast("分享失败!${e.message}")
        }
    }

    /**
     * Every coroutine exception handler here posts this to the main looper, so the toast is shown
     * from the main thread whichever thread failed.
     */
    private class ErrorToastTask(private val error: Throwable) : Runnable {

        override fun run() {
            JkToastUtils.showCenterToast("分享失败! ${error.message}")
        }
    }

    /**
     * Loader callback used by shareImage; it repeats the save-then-share flow of shareBitmap for
     * the image share screen.
     */
    private class ImageUrlCallback(private val activity: Activity) : JkImageLoader.IImageLoaderCallback {
        override fun onResourceReady(bitmap: Bitmap?) {
            GlobalScope.launch(CoroutineExceptionHandler { _, throwable ->
                Log.e("TAG", "分享失败 ${throwable.message}")
                // 解决 Toast 在子线程不弹出的问题
                Handler(Looper.getMainLooper()).post(ErrorToastTask(throwable))
            }) {
                withContext(Dispatchers.Main) {
                    // 类似于 RX 线程的切换 withContext(Dispatchers.IO/Main)
                    val data = withContext(Dispatchers.IO) {
                        // If the loader delivers null, this throws a NullPointerException, which
                        // reaches the exception handler above and shows the failure toast.
                        saveBitmap(bitmap!!)
                    }
                    Log.i("TAG", "data = ${data?.path}")
                    // The Uri is built only when saving succeeded; a null file ends the share
                    // silently.
                    data?.let { file ->
                        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(AppGlobals.getApplication(), "cn.obmerex.jdw.ykkd_file_provider", file)
                        } else {
                            Uri.fromFile(file)
                        }
                        val t = Thread.currentThread()
                        Log.d("AA","协程测试 开始执行，线程：" + t.name)
                        var intent: Intent
                        // intent is declared before the try so the direct attempt and the chooser
                        // fallback can both assign it.
                        try {
                            intent = Intent()
                            intent.type = "image/*"
                            val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                            intent.component = comp
                            intent.action = Intent.ACTION_SEND
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            intent = Intent(Intent.ACTION_SEND)
                            intent.type = "image/*"
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(Intent.createChooser(intent, "分享"))
                        }
                    }
                }
            }
        }

        /**
         * A failed load ends the share without any message.
         */
        override fun onLoadFailed(drawable: Drawable?) {
        }

    }

    /**
     * Loader callback used by shareImagePyq; same flow as ImageUrlCallback, but aimed at the
     * timeline activity with the read grant.
     */
    private class PyqUrlCallback(private val activity: Activity) : JkImageLoader.IImageLoaderCallback {
        override fun onResourceReady(bitmap: Bitmap?) {
            GlobalScope.launch(CoroutineExceptionHandler { _, throwable ->
                Log.e("TAG", "分享失败 ${throwable.message}")
                // 解决 Toast 在子线程不弹出的问题
                Handler(Looper.getMainLooper()).post(ErrorToastTask(throwable))
            }) {
                withContext(Dispatchers.Main) {
                    // 类似于 RX 线程的切换 withContext(Dispatchers.IO/Main)
                    val data = withContext(Dispatchers.IO) {
                        // As in ImageUrlCallback, a null bitmap throws here and the handler shows
                        // the failure toast.
                        saveBitmap(bitmap!!)
                    }
                    Log.i("TAG", "data = ${data?.path}")
                    data?.let { file ->
                        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(AppGlobals.getApplication(), "cn.obmerex.jdw.ykkd_file_provider", file)
                        } else {
                            Uri.fromFile(file)
                        }
                        val t = Thread.currentThread()
                        Log.d("AA","协程测试 开始执行，线程：" + t.name)
                        var intent: Intent
                        try {
                            intent = Intent()
                            intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                            intent.action = Intent.ACTION_SEND
                            intent.type = "image/*"
                            // The read grant lets the timeline activity open the content Uri; the
                            // chooser fallback below sets only NEW_TASK.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            intent = Intent(Intent.ACTION_SEND)
                            intent.type = "image/*"
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(Intent.createChooser(intent, "分享"))
                        }
                    }
                }
            }
        }

        /**
         * As with ImageUrlCallback, a failed load ends the moments share silently.
         */
        override fun onLoadFailed(drawable: Drawable?) {
        }

    }
}
