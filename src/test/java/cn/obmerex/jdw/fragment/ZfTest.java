package cn.obmerex.jdw.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.liaoinstan.springview.widget.SpringView;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import app.base.common.utils.RequestSigner;
import cn.obmerex.jdw.AppTest;
import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.ui.web.WebDetailActivity;

/** Launcher → 转发 tab → child tab. */
public abstract class ZfTest extends AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected ZFFragment zf;
    protected String userid;

    /** A signed-in user starts the launcher (转发 is its first tab); waits for the top functions. */
    protected void openZf() {
        userid = login("13800000001");
        open();
    }

    protected void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown();
    }

    /** Recreates the launcher as a rotation does; waits for the new screen's top functions. */
    protected void rotate() {
        controller.recreate();
        shown();
    }

    private void shown() {
        main = controller.get();
        // The launcher adds ZFFragment under its class name as the tag.
        zf = (ZFFragment) main.getSupportFragmentManager().findFragmentByTag(ZFFragment.class.getName());
        await(() -> zf.listTitle != null);
    }

    /** Taps a child tab; returns its fragment (index in ZFFragment.fragments) once its view is up. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(int tabId, int index) {
        // index counts positions in ZFFragment.fragments, not the order of the tabs on screen.
        zf.getView().findViewById(tabId).performClick();
        await(() -> zf.fragments.get(index).getView() != null);
        return (T) zf.fragments.get(index);
    }

    @After
    public void closeMain() {
        if (controller != null) {
            // The activity is torn down after each test, and the MyApplication statics are reset,
            // since statics outlive a single test.
            controller.pause().stop().destroy();
        }
        MyApplication.showArticleListGuide = 0;
        MyApplication.mCityTypeId = -1;
        MyApplication.mCityTypeName = "";
    }

    /** Like await, with the clock moving (for delayed posts). */
    protected static void settle(BooleanSupplier condition) {
        await(() -> {
            // Each round moves the main looper clock by 50 ms, so delayed posts get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A finger drag: down refreshes (list at its top), up loads more (list at its end). */
    protected static void pull(SpringView view, boolean down) {
        // A down drag goes from y 50 to 650 in ten moves of 60. An up drag goes from 600 to 0.
        float y = down ? 50 : 600;
        // Event times are in ms: moves at 10 to 100, release at 200.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            y += down ? 60 : -60;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** The row at an adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int pos) {
        // Rows off screen have no view holder, so the list is scrolled first and the holder is
        // awaited.
        list.scrollToPosition(pos);
        await(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The last activity of this type the app started, or null. */
    protected Intent started(Class<?> type) {
        Intent found = null;
        // Drains the whole started-activity queue and keeps the last match. Other intents in it
        // are consumed.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** The artId of the last article detail the app opened, or null. */
    protected String openedArticle() {
        Intent detail = started(WebDetailActivity.class);
        return detail == null ? null : detail.getStringExtra("artId");
    }

    /** Arranges server state with a signed request, as the app sends it; returns the answer. */
    protected String post(String path, Object request) {
        String[] answer = {null};
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        // The sppid header carries the request's signature.
        headers.put("sppid", RequestSigner.sign(request));
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", new Gson().toJson(request));
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + path, headers, params, new IJkHttpCallback() {
            public void onReqSuccess(String data) {
                answer[0] = data;
            }

            public void onReqFailed(String error) {
                // A failure answers "" so the wait ends. Callers tell it apart from a real answer.
                answer[0] = "";
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }
}
