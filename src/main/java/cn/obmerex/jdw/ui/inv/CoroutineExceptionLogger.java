/*
 * Acts as a coroutine exception handler that logs the failing exception's message under the tag
 * "TAG" and posts a failed EventCreateQrCodeResult on JkEventBus, which the invite fragment's
 * subscriber turns into a disabled share button.
 */
package cn.obmerex.jdw.ui.inv;

import android.util.Log;

import cn.obmerex.jdw.model.event.EventCreateQrCodeResult;

import com.zenreren.libcommon.utils.JkEventBus;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineExceptionLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public CoroutineExceptionLogger(CoroutineContext.Key<?> key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Log.i("TAG", "Throws an exception with message: " + exception.getMessage());
        JkEventBus.get().postEvent(new EventCreateQrCodeResult(false));
    }
}
