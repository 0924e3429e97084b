/*
 * Feeds NetActionHelper failed answers parsed into BaseResponseData and checks what each
 * ret_action does. login opens the login screen and fenghao opens the banned screen. toast, other
 * or missing actions show msg_desc or a fallback text. The first test gets fenghao from a real
 * collect request after the server bans the user, then follows the banned screen's button to
 * feedback, whose list loads and starts the editor. started waits for and removes the next screen
 * an activity started, then checks its class.
 */
package cn.obmerex.jdw.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.obmerex.jdw.AppTest;
import cn.obmerex.jdw.activity.LoginActivity;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.test.TestActivity;
import cn.obmerex.jdw.ui.black.BlackUserActivity;
import cn.obmerex.jdw.ui.feedback.FeedBackActivity;
import cn.obmerex.jdw.ui.web.WebDetailActivity;

public class NetActionHelperTest extends AppTest {

    /**
     * Peeking waits without consuming; getNextStartedActivity then removes the intent, so the
     * following call sees the next start.
     */
    private static Intent started(Activity activity, Class<?> type) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void act(Activity activity, String answer) {
        NetActionHelper.getInstance().action(activity, new Gson().fromJson(answer, BaseResponseData.class));
    }

    /** A banned user's collect answers fenghao: the banned screen opens, and its button opens feedback, which loads. */
    @Test
    public void bannedUserGetsBannedScreenThenFeedback() {
        String userid = login("13800000031");
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class,
                new Intent().putExtra("artId", "1001")).setup().get();
        // Waits until the detail page shows the uncollected label and its title, so the collect
        // tap goes to a loaded page.
        await(() -> "收藏".contentEquals(detail.mCollectView.getText()) && detail.tv_tool_bar_title.length() > 0);
        // The ban is set after loading, so only the collect request meets it.
        server.ban(userid);
        detail.mCollectView.performClick();
        Intent banned = started(detail, BlackUserActivity.class);

        BlackUserActivity black = Robolectric.buildActivity(BlackUserActivity.class, banned).setup().get();
        black.mButton.performClick();
        FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class,
                started(black, FeedBackActivity.class)).setup().get();
        // Both the list request and a started screen are awaited; the started screen must be the
        // feedback editor.
        await(() -> server.lastRequest("/feedback/list") != null && shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("cn.obmerex.jdw.ui.feedback.FeedbackEditorActivity",
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** login opens login; toast, an unknown action and no action toast msg_desc, or 获取数据失败... without one. */
    @Test
    public void actionsOfFailedAnswers() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        act(activity, "{\"ret_code\":\"0\",\"ret_action\":\"login\",\"msg_desc\":\"请先登录\"}");
        started(activity, LoginActivity.class);

        act(activity, "{\"ret_code\":\"0\",\"ret_action\":\"toast\",\"msg_desc\":\"签名错误\"}");
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        // upgrade gets no screen of its own here and falls back to the msg_desc toast.
        act(activity, "{\"ret_code\":\"0\",\"ret_action\":\"upgrade\",\"msg_desc\":\"请升级\"}");
        assertEquals("请升级", ShadowToast.getTextOfLatestToast());
        act(activity, "{\"ret_code\":\"0\",\"msg_desc\":\"参数错误\"}");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        act(activity, "{\"ret_code\":\"0\",\"ret_action\":\"\"}");
        assertEquals("获取数据失败...", ShadowToast.getTextOfLatestToast());
        // Only the login answer started a screen, and started() already removed it, so none is
        // left.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    /** fenghao from a closing screen opens the banned screen as a new task from the application. */
    @Test
    public void bannedFromFinishingScreen() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The activity is finished before the action, so the banned screen is started from the
        // application. Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        activity.finish();
        act(activity, "{\"ret_code\":\"0\",\"ret_action\":\"fenghao\",\"msg_desc\":\"账号已被封禁\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlackUserActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
