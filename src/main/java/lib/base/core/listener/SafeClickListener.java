/*
 * Click listener that passes a click to onSafeClick only when at least 500 ms of elapsed realtime
 * have passed since the last click it passed on.
 */
package lib.base.core.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击: 距上次有效点击不足 MIN_CLICK_INTERVAL 毫秒的点击被忽略
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Starting at -500 lets the very first click pass even when the clock is small: 100 - (-500) =
     * 600.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSafeClick(View v);

    @Override
    public final void onClick(View v) {
        // elapsedRealtime always moves forward, so changing the wall clock cannot block or release
        // clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }
}
