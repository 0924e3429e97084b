/*
 * Tests the collected-articles tab. It starts empty; after twelve articles are collected through
 * /article/store, a pull-down refresh loads the first ten, newest first, and a pull-up loads the
 * last two, the oldest at the end. Clicking a row opens that article.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.net.request.CollectArtRequest;

public class CollectListFragmentTest extends ZfTest {

    @Test
    public void collectedArticlesPageAndOpen() {
        openZf();
        CollectListFragment store = tab(R.id.rl_tab_zhuanfa_store, 3);
        await(() -> store.emptyImage.getVisibility() == View.VISIBLE);

        // Ids 1001 to 1012 make twelve articles, two more than the first page of ten holds.
        for (int id = 1001; id < 1013; id++) {
            CollectArtRequest request = new CollectArtRequest();
            request.artId = String.valueOf(id);
            request.store = 1;
            post("/article/store", request);
        }
        pull(store.springView, true);
        await(() -> store.articles.size() == 10);
        assertEquals(View.GONE, store.emptyImage.getVisibility());
        assertEquals("1012", store.articles.get(0).getArtId()); // last collected first

        // Row 9 is the last row of the first page.
        row(store.recyclerView, 9);
        pull(store.springView, false);
        await(() -> store.articles.size() == 12);
        assertEquals("1001", store.articles.get(11).getArtId());
        row(store.recyclerView, 11).performClick();
        assertEquals("1001", openedArticle());
    }
}
