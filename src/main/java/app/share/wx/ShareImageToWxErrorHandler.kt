/*
 * Handles exceptions from share coroutines by logging the message at error level and posting a
 * Runnable to the main looper, so the centered failure toast is shown on the main thread whichever
 * thread calls the handler. The caller chooses the context key.
 */
package app.share.wx

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zenreren.libcommon.utils.JkToastUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 分享协程的异常处理,记录日志并在主线程提示分享失败
 */
class ShareImageToWxErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

	override fun handleException(context: CoroutineContext, exception: Throwable) {
		Log.e("TAG", "分享失败 ${exception.message}")
		Handler(Looper.getMainLooper()).post(ShareErrorToastTask(exception))
	}

	class ShareErrorToastTask(private val error: Throwable) : Runnable{
		override fun run() {
			JkToastUtils.showCenterToast("分享失败! ${error.message}")
		}
	}
}
