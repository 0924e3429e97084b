/*
 * Exception handler for share coroutines: it logs the failure, then posts a task to the main
 * looper that shows a centered toast with the exception message. The caller supplies the context
 * key it is stored under.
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
class ShareFailHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

	override fun handleException(context: CoroutineContext, exception: Throwable) {
		Log.e("TAG", "分享失败 ${exception.message}")
		Handler(Looper.getMainLooper()).post(ShareFailToastTask(exception))
	}

	class ShareFailToastTask(private val error: Throwable) : Runnable{
		override fun run() {
			JkToastUtils.showCenterToast("分享失败! ${error.message}")
		}
	}
}
