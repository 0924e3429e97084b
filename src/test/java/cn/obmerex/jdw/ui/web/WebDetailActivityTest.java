/*
 * Tests WebDetailActivity, reached from a list row or from any intent carrying artId. The page
 * asks /article/detail for the article, loads /article/view?artId=… into its web view and shows
 * the title in the toolbar. The collect button toggles the id in the user's stores list on the
 * server, and the share button opens ShareDialog. Failures show as a toast for an article under
 * review and as the login page when the token no longer works.
 */
package cn.obmerex.jdw.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obmerex.jdw.AppTest;
import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.R;
import cn.obmerex.jdw.activity.LoginActivity;
import cn.obmerex.jdw.share.ui.ShareDialog;

public class WebDetailActivityTest extends AppTest {

    /**
     * Waits for the first URL load, so callers can assert on the loaded page straight away.
     */
    private WebDetailActivity open(Intent intent) {
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        await(() -> lastUrl(detail) != null);
        return detail;
    }

    private static String lastUrl(WebDetailActivity detail) {
        // getView is cast to the platform WebView so its Robolectric shadow can report the last
        // URL loaded.
        return shadowOf((android.webkit.WebView) detail.mWebView.getView()).getLastLoadedUrl();
    }

    /** 转发 -> first article row -> article detail shows the article the row names. */
    @Test
    public void listRowOpensArticleDetail() {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // The main screen fills its list without help, so the first row is awaited. Its title is
        // kept to compare with the detail toolbar.
        await(() -> decor.findViewById(R.id.rlItemContainer) != null);
        View row = decor.findViewById(R.id.rlItemContainer);
        String title = ((TextView) row.findViewById(R.id.tvArtTitle)).getText().toString();
        row.performClick();
        // The click only records the started intent; the detail activity is then built from that
        // intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), intent.getComponent().getClassName());

        WebDetailActivity detail = open(intent);
        String artId = intent.getStringExtra("artId");
        assertTrue(server.lastRequest("/article/detail").contains("\"artId\":\"" + artId + "\""));
        // The page URL is the base URL plus /article/view with the artId extra.
        assertEquals(server.getBaseUrl() + "/article/view?artId=" + artId, lastUrl(detail));
        assertEquals(title, detail.tv_tool_bar_title.getText().toString());
        assertEquals("收藏", detail.mCollectView.getText().toString());
    }

    /** Collect and uncollect go through /article/store; a reopened article shows it collected; share opens the dialog. */
    @Test
    public void collectUncollectAndShare() {
        String userid = login("13800000002");
        // A hand-built intent with the extras the test gives an article opened directly.
        Intent intent = new Intent().putExtra("artId", "1001").putExtra("artTypeId", 1).putExtra("artClassify", 1);
        WebDetailActivity detail = open(intent);
        detail.mCollectView.performClick();
        await(() -> "已收藏".contentEquals(detail.mCollectView.getText()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server's stores array for this user holds the id after collecting and is empty after
        // the uncollect below.
        assertEquals("[\"1001\"]", server.user(userid).get("stores").toString());

        // A second activity on the same intent must read the collected state back.
        WebDetailActivity again = open(intent);
        await(() -> "已收藏".contentEquals(again.mCollectView.getText()));
        again.mCollectView.performClick();
        await(() -> "收藏".contentEquals(again.mCollectView.getText()));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", server.user(userid).get("stores").toString());

        again.mShareView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A rotation keeps the view model, which then hands failed answers to the activity now shown. */
    @Test
    public void rotatedDetailKeepsItsModelOnTheShownActivity() {
        login("13800000004");
        // The controller is kept so recreate can rebuild the activity while the view model store
        // is retained.
        ActivityController<WebDetailActivity> detail = Robolectric.buildActivity(WebDetailActivity.class,
                new Intent().putExtra("artId", "1001")).setup();
        WebDetailViewModel model = detail.get().viewModel;
        detail.recreate();
        assertSame(model, detail.get().viewModel);
        assertSame(detail.get(), model.getActivity());
    }

    /** Non-"1" answers go to NetActionHelper: an article under review toasts, collecting logged out opens login. */
    @Test
    public void failedAnswersGoToNetActionHelper() {
        String userid = login("13800000003");
        // An article with status 0, together with a token spent by a second login, drives both
        // failure paths.
        String artId = server.addArticle(1, "审核中的文章");
        server.setArticleStatus(artId, 0);
        server.login(userid); // signed in elsewhere: the app's token no longer works
        WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class,
                new Intent().putExtra("artId", artId)).setup().get();
        await(() -> "文章正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        // The detail answer fails, so the toolbar title stays empty.
        assertEquals("", detail.tv_tool_bar_title.getText().toString());

        // Collecting with the spent token starts LoginActivity and changes neither the label nor
        // the server's list.
        detail.mCollectView.performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("收藏", detail.mCollectView.getText().toString());
        assertEquals("[]", server.user(userid).get("stores").toString());
    }
}
