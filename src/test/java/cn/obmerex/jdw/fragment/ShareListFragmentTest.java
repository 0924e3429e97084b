/*
 * Checks the share-history child tab. An empty first answer shows the empty view and a no-more
 * toast. Articles shared through /share/info then appear with a date mark and a footer, and only
 * an article out of review opens its detail. A failed load-more is retried until a page 2 request
 * reaches the server. A second test calls markShareDates on a bare fragment to check that only the
 * first row of each run of equal dates shows the date.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.*;

import android.view.View;

import com.google.gson.Gson;
import com.zenreren.libcommon.utils.JkSharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.model.ArticleModel;
import cn.obmerex.jdw.net.request.ShareInfoRequest;

public class ShareListFragmentTest extends ZfTest {

    @Test
    public void sharedArticlesShowDateFooterAndOpenOnlyClickable() {
        openZf();
        ShareListFragment shares = tab(R.id.rl_tab_zhuanfa_shares, 2);
        await(() -> shares.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());

        for (String artId : new String[]{"1001", "1002"}) {
            ShareInfoRequest request = new ShareInfoRequest();
            request.shareArtId = artId;
            post("/share/info", request);
        }
        // With 1002 back under review and the newest share first, row 0 is 1002 and row 1 is 1001.
        server.setArticleStatus("1002", 0); // under review again: not clickable
        pull(shares.springView, true);
        await(() -> shares.articles.size() == 2);
        assertEquals(View.GONE, shares.emptyView.getVisibility());
        assertEquals(View.VISIBLE, shares.footerView.getVisibility());
        assertEquals("仅展示最近30天的分享记录", shares.footerText.getText().toString());
        assertEquals(View.VISIBLE, row(shares.recyclerView, 0).findViewById(R.id.tv_share_date).getVisibility());
        // Both shares fall on the same date, so only the first row shows it.
        assertEquals(View.GONE, row(shares.recyclerView, 1).findViewById(R.id.tv_share_date).getVisibility());

        row(shares.recyclerView, 0).performClick();
        // Tapping the under-review row starts no detail screen, so openedArticle finds nothing.
        assertNull(openedArticle());
        row(shares.recyclerView, 1).performClick();
        assertEquals("1001", openedArticle());

        JkSharedPreUtils.setPreferenceString("sp_app_interface_domain", "http://127.0.0.1:1");
        pull(shares.springView, false); // page 2 fails
        JkSharedPreUtils.setPreferenceString("sp_app_interface_domain", server.getBaseUrl());
        // Each try pulls again until the last list request is no longer page 1. The assert then
        // checks that it asked for page 2, so the failed page was requested again rather than
        // skipped.
        await(() -> {
            pull(shares.springView, false);
            return !server.lastRequest("/article/list").contains("\"pageNo\":1");
        });
        assertTrue(server.lastRequest("/article/list").contains("\"pageNo\":2")); // asked again
    }

    @Test
    public void dateMarksOnlyWhereTheDateChanges() {
        ShareListFragment shares = new ShareListFragment();
        // Rows 0 and 1 share a date and row 2 starts a new one, so rows 0 and 2 are marked and row
        // 1 is not.
        for (String date : new String[]{"2024-05-01", "2024-05-01", "2024-05-02"}) {
            shares.articles.add(new Gson().fromJson("{\"shareDate\":\"" + date + "\"}", ArticleModel.class));
        }
        shares.markShareDates();
        assertTrue(shares.articles.get(0).isShowShareDate());
        assertFalse(shares.articles.get(1).isShowShareDate());
        assertTrue(shares.articles.get(2).isShowShareDate());
    }
}
