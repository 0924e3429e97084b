/*
 * Runs the upload-list child tab against the test server. It uploads three articles through signed
 * posts and gives each a review status. It then checks what tapping each row does, and how refresh
 * and load-more page through the list. Switching the interface domain preference to a closed local
 * port makes one refresh fail, so the test can check that a failed request keeps the rows and the
 * page counter. settle moves the main looper clock for delayed posts, while await only polls.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.*;

import android.view.View;

import com.google.gson.JsonParser;
import com.zenreren.libcommon.utils.JkSharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.net.request.UploadArticleRequest;

public class MyUploadFragmentTest extends ZfTest {

    @Test
    public void uploadsShowReviewStatesRefreshAndPage() {
        openZf();
        MyUploadFragment uploads = tab(R.id.rl_tab_zhuanfa_upload_list, 4);
        // A freshly signed-in user has no uploads, so the empty layout must show before anything
        // is posted.
        settle(() -> uploads.emptyLayout.getVisibility() == View.VISIBLE);

        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            String answer = post("/article/upload", new UploadArticleRequest("https://mp.weixin.qq.com/s/up" + i));
            ids[i] = JsonParser.parseString(answer).getAsJsonObject().get("artId").getAsString();
        }
        server.setArticleStatus(ids[0], 1);
        server.setArticleStatus(ids[1], 2); // ids[2] stays under review (0)
        // Tapping the empty layout reloads the list and hides the layout at once, before the three
        // rows arrive.
        uploads.emptyLayout.performClick();
        assertEquals(View.GONE, uploads.emptyLayout.getVisibility());
        settle(() -> uploads.articles.size() == 3); // newest first

        // Newest first puts ids[2] (status 0) at row 0, ids[1] (status 2) at row 1 and ids[0]
        // (status 1) at row 2. Only the last of these opens a detail screen.
        row(uploads.recyclerView, 0).performClick();
        assertEquals("文章正在审核中...", ShadowToast.getTextOfLatestToast());
        row(uploads.recyclerView, 1).performClick();
        assertEquals("文章审核失败", ShadowToast.getTextOfLatestToast());
        row(uploads.recyclerView, 2).performClick();
        assertEquals(ids[0], openedArticle());

        // A pull up loads more: it asks for page 2, and the refresh flag in the live data turns
        // false.
        pull(uploads.springView, false);
        await(() -> !uploads.viewModel.getListLiveData().getValue().isRefresh());
        assertTrue(server.lastRequest("/article/list").contains("\"pageNo\":2"));
        row(uploads.recyclerView, 0);
        pull(uploads.springView, true);
        await(() -> server.lastRequest("/article/list").contains("\"pageNo\":1"));
        settle(() -> uploads.pageNo == 2);
        assertEquals(3, uploads.articles.size());
        assertTrue(server.lastRequest("/article/list").contains("\"pullAction\":\"up\""));

        // A closed local port makes the next request fail without reaching the server.
        JkSharedPreUtils.setPreferenceString("sp_app_interface_domain", "http://127.0.0.1:1");
        pull(uploads.springView, true); // the refresh fails: its rows stay
        JkSharedPreUtils.setPreferenceString("sp_app_interface_domain", server.getBaseUrl());
        row(uploads.recyclerView, 2);
        // The drag is repeated until the server records a down pull action, so the test does not
        // hang on one gesture being taken.
        settle(() -> {
            pull(uploads.springView, false);
            return server.lastRequest("/article/list").contains("\"pullAction\":\"down\"");
        });
        // The failed refresh left the page counter past page 1, so load-more still asks for page
        // 2.
        assertTrue(server.lastRequest("/article/list").contains("\"pageNo\":2")); // not page 1 again
        settle(() -> !uploads.viewModel.getListLiveData().getValue().isRefresh());
        assertEquals(3, uploads.articles.size());
    }
}
