/*
 * Tests the hot-articles tab. With no city chosen it shows only the national list, which pages ten
 * at a time, returns to its first page on pull-down, opens the clicked article and toasts when a
 * page comes back empty. With a city set in MyApplication, the city row appears; tapping it swaps
 * in the city list with its upload prompt, whose "more" link switches to another tab. After the
 * screen is recreated, exactly one child list is visible.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.MyApplication;

public class HotListParentFragmentTest extends ZfTest {

    @Test
    public void nationalListPagesRefreshesAndEnds() {
        openZf();
        HotListParentFragment parent = tab(R.id.rl_tab_zhuanfa_hots, 1);
        // No city type is set in this test, so the city row is hidden.
        assertEquals(View.GONE, parent.mCityLayout.getVisibility());
        HotListFragment hot = (HotListFragment) parent.mShowFragment;
        await(() -> hot.articles.size() == 10);
        assertEquals("根据全国转发热度排行，每小时更新", hot.descText.getText().toString());
        assertEquals(View.VISIBLE, hot.descText.getVisibility());
        String top = hot.articles.get(0).getArtId();

        row(hot.recyclerView, 9);
        pull(hot.springView, false);
        await(() -> hot.articles.size() == 20);
        row(hot.recyclerView, 0);
        pull(hot.springView, true);
        // A pull-down goes back to page one: ten articles, with the same article first as before.
        await(() -> hot.articles.size() == 10);
        assertEquals(top, hot.articles.get(0).getArtId());
        row(hot.recyclerView, 3).performClick();
        assertEquals(hot.articles.get(3).getArtId(), openedArticle());

        // At ten per page, 59 articles fill pages 1 to 5 and leave 9 for page 6, so page 7 is
        // empty and the list keeps its ten.
        hot.loadPage(7); // 59 articles: page 7 is empty
        await(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, hot.articles.size());
    }

    @Test
    public void cityTabShowsTheCityListAndOffersUpload() {
        // Set before openZf so that the tab finds a city when it opens.
        MyApplication.mCityTypeId = 101; // the server's first city type, 北京市
        MyApplication.mCityTypeName = "北京市";
        openZf();
        HotListParentFragment parent = tab(R.id.rl_tab_zhuanfa_hots, 1);
        assertEquals(View.VISIBLE, parent.mCityLayout.getVisibility());
        assertEquals("北京市", parent.mCityText.getText().toString());
        assertTrue(parent.mShowFragment instanceof HotListFragment);

        parent.mCityText.performClick();
        await(() -> parent.mShowFragment instanceof HotCityListFragment && parent.mShowFragment.getView() != null);
        HotCityListFragment city = (HotCityListFragment) parent.mShowFragment;
        await(() -> city.articles.size() == 10);
        assertTrue(city.articles.get(0).getArtTitle().startsWith("北京市本地"));
        assertEquals(View.VISIBLE, city.showupLayout.getVisibility());
        assertEquals("上传你喜欢的公众号文章，今日还可上传5篇", city.showupText.getText().toString());

        city.getView().findViewById(R.id.tips_more).performClick();
        // The tips link leads to the tab at index 5 of zf.fragments.
        await(() -> zf.fragments.get(5).isVisible());
    }

    @Test
    public void aRecreatedScreenShowsOneList() {
        MyApplication.mCityTypeId = 101;
        MyApplication.mCityTypeName = "北京市";
        openZf();
        HotListParentFragment parent = tab(R.id.rl_tab_zhuanfa_hots, 1);
        parent.mCityText.performClick();
        await(() -> parent.mShowFragment instanceof HotCityListFragment);

        // Recreating the activity brings the national list back in the restored parent.
        rotate();
        HotListParentFragment restored = tab(R.id.rl_tab_zhuanfa_hots, 1);
        assertTrue(restored.mShowFragment instanceof HotListFragment);
        // Counting the children that are not hidden guards against the restored list and a newly
        // added one both showing.
        assertEquals(1, restored.getChildFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
    }
}
