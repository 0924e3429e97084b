package cn.obmerex.jdw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.base.common.utils.UserManager;
import cn.obmerex.jdw.AppTest;
import cn.obmerex.jdw.FakeApps;
import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.wxapi.WXEntryActivity;

/** What the account screens' tests share: toasts, started screens, the login and WeChat's answers. */
abstract class AccountTest extends AppTest {
    /** Waits for the toast, then forgets it so the next check sees only new toasts. */
    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Unlike awaitToast, does not wait: the toast must already have been shown, as input checks do
     * before any request.
     */
    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** The class name (or action) of the next screen the activity (or the app) started, or null. */
    static String started(Activity activity) {
        // getNextStartedActivity consumes the intent, so each call reports the next start and null
        // once none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** The home screen started in a cleared task, so that the earlier screens go. */
    static void assertHomeInClearedTask(Activity activity) {
        // Throws NullPointerException when nothing was started.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two; any further flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    /** WeChat's answer delivered to WXEntryActivity, which finishes once it has handled it. */
    static WXEntryActivity answer(String code, int errCode) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, FakeApps.authAnswer(code, errCode)).setup().get();
        await(entry::isFinishing);
        return entry;
    }

    /**
     * The codetype of the last /mobile/smscode request; a code must have been requested first.
     */
    String sentCodetype() {
        return JsonParser.parseString(server.lastRequest("/mobile/smscode")).getAsJsonObject().get("codetype").getAsString();
    }

    /** The app holds the login the server gave this user (id or phone). */
    void assertLoggedIn(String user) {
        // Both the user id and the token must match what the server holds for this user.
        assertEquals(server.user(user).get("userid").getAsString(), UserManager.getInstance().getUserId());
        assertEquals(server.user(user).get("token").getAsString(), UserManager.getInstance().getToken());
    }
}
