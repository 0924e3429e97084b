/*
 * Exercises the feedback list and its editor against the test server. FeedBackActivity shows the
 * logged-in user's issues. When there are none, it starts the editor with pid "-1" and finishes; a
 * row instead starts the editor with that issue's id. The same editor serves as a new-issue form
 * and as a reply thread, and it checks its fields by toast before sending. Each test logs in a
 * different phone number.
 */
package cn.obmerex.jdw.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.obmerex.jdw.AppTest;
import cn.obmerex.jdw.R;

public class FeedBackActivityTest extends AppTest {

    private Intent nextStarted(Activity activity) {
        // The start can come after the list's load, hence the wait. getNextStartedActivity then
        // removes the intent, so each call consumes one start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackEditorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Fills in the editor opened with this intent and sends it; the editor closes on success. */
    private FeedbackEditorActivity send(Intent intent, String title, String content) {
        // A fresh editor is built from the given intent on each call, so the intent's pid decides
        // whether it creates an issue or replies.
        FeedbackEditorActivity editor = Robolectric.buildActivity(FeedbackEditorActivity.class, intent).setup().get();
        editor.titleInput.setText(title);
        editor.contentInput.setText(content);
        editor.submitButton.performClick();
        // Success is seen as the editor finishing, and the latest toast must be the success text.
        await(editor::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        return editor;
    }

    private static Intent newIssue() {
        // "-1" is the pid the list itself sends for a new issue (checked in the tests), so an
        // editor built from this intent creates one.
        return new Intent().putExtra("pid", "-1");
    }

    private static String title(FeedBackActivity list, int row) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so only rows on
        // screen can be read.
        View item = list.recyclerView.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.tv_feed_back_title)).getText().toString();
    }

    /** An empty list goes straight to the editor; it checks its fields, sends the issue, and the list shows it. */
    @Test
    public void emptyListOpensEditorAndNewIssueShows() {
        login("13800000021");
        FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Intent intent = nextStarted(list);
        assertEquals("-1", intent.getStringExtra("pid"));
        // With nothing to show, the list hands off to the editor and finishes itself.
        assertTrue(list.isFinishing());

        FeedbackEditorActivity editor = Robolectric.buildActivity(FeedbackEditorActivity.class, intent).setup().get();
        assertEquals("新建问题", editor.titleView.getText().toString());
        // With both fields empty the title is reported first; with only the title set the
        // description is reported. The title is therefore checked before the content.
        editor.submitButton.performClick();
        assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());
        editor.titleInput.setText("无法分享");
        editor.submitButton.performClick();
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        send(intent, "无法分享", "点击分享没有反应");

        // A second list now has one issue, so it stays open and starts nothing.
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        await(() -> again.listData.size() == 1);
        assertEquals("无法分享", title(again, 0));
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
    }

    /** 新建问题 opens the editor and the new issue shows on return; pulling the list down reloads it. */
    @Test
    public void newIssueFromMenuAndPullDownRefresh() {
        login("13800000022");
        send(newIssue(), "第一个问题", "内容一");
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity list = controller.get();
        await(() -> list.listData.size() == 1);

        list.rightMenu.performClick();
        Intent intent = nextStarted(list);
        assertEquals("-1", intent.getStringExtra("pid"));
        send(intent, "第二个问题", "内容二");
        // Pause then resume stands for returning from the editor. The list must reload and put the
        // newest issue at row 0.
        controller.pause().resume();
        await(() -> list.listData.size() == 2);
        assertEquals("第二个问题", title(list, 0));

        // The third issue is sent without the list being resumed, so only the pull-down below can
        // bring it in.
        send(newIssue(), "第三个问题", "内容三");
        long t = SystemClock.uptimeMillis();
        // A down at y 100, moves in steps of 20 to y 500, and an up form a 400-pixel downward drag
        // on the spring view, which must reload the list.
        list.springView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            list.springView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.springView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        await(() -> list.listData.size() == 3);
        assertEquals("第三个问题", title(list, 0));
    }

    /** A row opens its thread with the support team's answer; a reply is sent and shows in the thread. */
    @Test
    public void rowOpensThreadAndReplies() {
        login("13800000023");
        send(newIssue(), "提现问题", "提现一直没到账");
        // The answer is added to issue "1", the id the row's intent carries below, so the thread
        // shows two messages.
        server.replyFeedback("1", "已为您处理，请查收");
        FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        await(() -> list.listData.size() == 1);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted(list);
        assertEquals("1", intent.getStringExtra("pid"));

        FeedbackEditorActivity thread = Robolectric.buildActivity(FeedbackEditorActivity.class, intent).setup().get();
        assertEquals("反馈详情", thread.titleView.getText().toString());
        await(() -> thread.msgListLayout.getChildCount() == 2);
        // The answer sits at index 1 and begins with 客服回复.
        assertTrue(((TextView) thread.msgListLayout.getChildAt(1)).getText().toString().startsWith("客服回复"));
        thread.submitButton.performClick();
        // In a thread only the follow-up text is checked, so send is later called with an empty
        // title.
        assertEquals("请输入追问内容", ShadowToast.getTextOfLatestToast());
        send(intent, "", "还是没有到账");

        FeedbackEditorActivity reopened = Robolectric.buildActivity(FeedbackEditorActivity.class, intent).setup().get();
        await(() -> reopened.msgListLayout.getChildCount() == 3);
        // The reply becomes the third message, its text ending with the reply after a line break.
        assertTrue(((TextView) reopened.msgListLayout.getChildAt(2)).getText().toString().endsWith("\n还是没有到账"));
    }
}
