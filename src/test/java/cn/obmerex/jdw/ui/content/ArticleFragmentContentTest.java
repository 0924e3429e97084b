/*
 * Drives the first article list of the zf fragment against the test server. It covers paging by
 * pull and by reaching the last row, sharing and opening rows, the upload prompt, keeping the view
 * model across rotation, and a tap made through a layer laid over the list. Each test opens zf
 * first. firstList then waits for the type fragment to hold four child lists and for the first
 * list to show ten rows.
 */
package cn.obmerex.jdw.ui.content;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.fragment.ZfTest;
import cn.obmerex.jdw.model.ArticleModel;
import cn.obmerex.jdw.ui.zhuanfa.ZhuanFaFragment;

public class ArticleFragmentContentTest extends ZfTest {

    /** The list of the first article type (推荐: 23 articles, newest first, 10 a page). */
    private ArticleFragmentContent firstList() {
        // zf's fragment at index 0 holds the type lists. It does not have all four at once, hence
        // the wait before taking the first.
        ZhuanFaFragment types = (ZhuanFaFragment) zf.fragments.get(0);
        await(() -> types.fragments.size() == 4);
        ArticleFragmentContent list = (ArticleFragmentContent) types.fragments.get(0);
        // Both checks are needed: the view must exist and page one (issues 23 down to 14) must
        // have arrived.
        await(() -> list.getView() != null && list.listData.size() == 10);
        return list;
    }

    private static String title(ArticleFragmentContent list, int pos) {
        return ((ArticleModel) list.listData.get(pos)).getArtTitle();
    }

    @Test
    public void pagesRefreshesSharesOpensAndOffersUpload() {
        openZf();
        ArticleFragmentContent list = firstList();
        assertTrue(title(list, 0).endsWith("（第23期）"));
        assertTrue(title(list, 9).endsWith("（第14期）"));

        // The pull adds the next ten (issues 13 to 4) ahead of the first page. The list reaches 20
        // and issue 23 moves from index 0 to index 10.
        pull(list.springView, true);
        await(() -> list.listData.size() == 20);
        assertTrue(title(list, 0).endsWith("（第13期）"));
        assertTrue(title(list, 10).endsWith("（第23期）"));

        row(list.recyclerView, 19); // the last row shown loads the next page
        await(() -> list.listData.size() == 23);
        // Only three articles remain after 20, so this last page is short: 23 rows, with issue 3
        // at index 20.
        assertTrue(title(list, 20).endsWith("（第3期）"));

        ArticleModel first = (ArticleModel) list.listData.get(0);
        row(list.recyclerView, 0).findViewById(R.id.ivIconShare).performClick();
        // The quotes around the id stop a shorter id from matching inside a longer one in the
        // server's shares JSON.
        await(() -> server.user(userid).get("shares").toString().contains("\"" + first.getArtId() + "\""));
        row(list.recyclerView, 1).findViewById(R.id.rlItemContainer).performClick();
        assertEquals(((ArticleModel) list.listData.get(1)).getArtId(), openedArticle());

        assertEquals(View.VISIBLE, list.uploadTipsLayout.getVisibility());
        assertEquals("上传你喜欢的公众号文章，今日还可上传5篇", list.uploadTipsText.getText().toString());
        list.uploadTipsButton.performClick();
        // The upload button must bring zf's fragment at index 5 into view.
        await(() -> zf.fragments.get(5).isVisible());
    }

    /** After a rotation the kept view model hands failed answers to the activity now shown. */
    @Test
    public void rotatedListKeepsItsModelOnTheShownActivity() {
        openZf();
        ArticleContentViewModel model = firstList().viewModel;
        rotate();
        ZhuanFaFragment types = (ZhuanFaFragment) zf.fragments.get(0);
        // The list is looked up again through the recreated type fragment's child manager, so the
        // identity check compares the instance shown after rotation.
        ArticleFragmentContent list = (ArticleFragmentContent) types.getChildFragmentManager().getFragments().get(0);
        assertSame(model, list.viewModel);
        // main is the activity shown after rotation, so the kept model's activity reference must
        // have moved to it.
        assertSame(main, model.getActivity());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void guideOverlayOpensTheArticle() {
        // These statics switch the guide on and name its mask pictures. They are set before openZf
        // so the list sees them when it loads.
        MyApplication.showArticleListGuide = 1;
        MyApplication.showArticleListGuideMaskTopPic = "top.png";
        MyApplication.showArticleListGuideMaskBottomPic = "bottom.png";
        openZf();
        ArticleFragmentContent list = firstList();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // settle waits until the decor view's last child has the class checked here; that child
        // then receives the touches.
        settle(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof g.a.a.a.b.c);
        View overlay = decor.getChildAt(decor.getChildCount() - 1);

        // The target is two rows above the last visible one, which keeps it inside the visible
        // range.
        int pos = ((LinearLayoutManager) list.recyclerView.getLayoutManager()).findLastVisibleItemPosition() - 2;
        View target = list.recyclerView.findViewHolderForLayoutPosition(pos).itemView;
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // A down and, 50 ms later, an up at the row's centre in window coordinates go to the
        // layer, not to the list. The article opened must still be the row's.
        long t = SystemClock.uptimeMillis();
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(((ArticleModel) list.listData.get(pos)).getArtId(), openedArticle());
        // Afterwards the layer must remove itself from the window.
        settle(() -> overlay.getParent() == null);
    }
}
