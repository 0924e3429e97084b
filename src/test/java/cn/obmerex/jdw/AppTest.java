package cn.obmerex.jdw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zenreren.libcommon.utils.JkSharedPreUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.api.example.BackendServer;
import app.base.common.utils.UserManager;
import cn.obmerex.jdw.net.response.UserLoginResponse;

/** Starts the back-end replacement and points the app at it through its own setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
        // Written in @Before, before any test builds a screen, so the app's first request already
        // goes to this server.
        JkSharedPreUtils.setPreferenceString("sp_app_interface_domain", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // EventBus outlives a test: a sticky event left behind would steer the next test's screens.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Logs a new user in as the login screens do; returns the user id. */
    protected String login(String mobile) {
        String userid = server.addUser(mobile, "pwd123456");
        // Each server.login call issues a new token for the user; calling it again later makes
        // this stored token stale.
        String json = "{\"userid\":\"" + userid + "\",\"token\":\"" + server.login(userid) + "\",\"username\":\"用户\"}";
        UserManager.getInstance().saveLoginInfo(new Gson().fromJson(json, UserLoginResponse.class));
        UserManager.getInstance().setPhone(mobile);
        return userid;
    }

    /** Runs the main looper until the condition holds (answers of the server arrive there). */
    protected static void await(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper();
            try {
                // The server answers on its own threads, and their callbacks only run on a later
                // idle of the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
