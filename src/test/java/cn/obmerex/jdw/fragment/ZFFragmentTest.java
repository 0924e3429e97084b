/*
 * Tests the parent forwarding screen's top tabs. It checks the titles and indicators from the
 * scene list, and choosing children both by tap and by an EventChooseZfTab event. It also covers
 * the new-user rule icon and its dialog, and the layout's own titles when the scene request fails.
 * updateTabVisibility is then called directly with six and with seven scenes, built by scenes in a
 * fixed type order. A third test recreates the screen and checks that only one child is left
 * visible.
 */
package cn.obmerex.jdw.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkSharedPreUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.dialog.NewUserRuleDialog;
import cn.obmerex.jdw.model.ZfTopFunctionModel;
import cn.obmerex.jdw.model.event.EventChooseZfTab;

public class ZFFragmentTest extends ZfTest {

    @Test
    public void topFunctionsTitleTheTabsAndSelectChildren() {
        openZf();
        assertEquals("上传文章", zf.uploadTitle.getText().toString());
        assertEquals("分享记录", zf.shareTitle.getText().toString());
        assertEquals("网页采集", zf.webTitle.getText().toString());
        assertEquals(View.VISIBLE, zf.listIndicator.getVisibility());
        assertTrue(zf.fragments.get(0).isVisible());

        tab(R.id.rl_tab_zhuanfa_store, 3);
        assertTrue(zf.fragments.get(3).isVisible());
        assertFalse(zf.fragments.get(0).isVisible());
        assertEquals(View.VISIBLE, zf.storeIndicator.getVisibility());
        assertEquals(View.GONE, zf.listIndicator.getVisibility());

        // Here the event number is one above the index in fragments: 6 selects fragments.get(5),
        // the upload tab.
        JkEventBus.get().postEvent(new EventChooseZfTab(6));
        await(() -> zf.fragments.get(5).isVisible());
        assertEquals(View.VISIBLE, zf.uploadIndicator.getVisibility());
        assertFalse(zf.fragments.get(3).isVisible());

        // a new user: isShowRule 1 with the rules as content
        await(() -> zf.ruleIcon.getVisibility() == View.VISIBLE);
        zf.ruleIcon.performClick();
        await(() -> zf.getChildFragmentManager().findFragmentByTag("newUserRuleDialog") != null);
        NewUserRuleDialog dialog = (NewUserRuleDialog) zf.getChildFragmentManager().findFragmentByTag("newUserRuleDialog");
        String text = ((TextView) dialog.getView().findViewById(R.id.new_user_rule_content)).getText().toString();
        assertTrue(text, text.startsWith("新用户转发规则"));
    }

    @Test
    public void failedOrShortSceneListKeepsTheLayoutTabs() {
        userid = login("13800000002");
        // With the scene request failing, the layout's own titles and the list indicator stay, and
        // no rule icon appears.
        JkSharedPreUtils.setPreferenceString("sp_app_interface_domain", "http://127.0.0.1:1");
        open();
        assertEquals("上传转发", zf.uploadTitle.getText().toString());
        assertEquals(View.VISIBLE, zf.listIndicator.getVisibility());
        assertEquals(View.GONE, zf.ruleIcon.getVisibility());

        // Six scenes leave every tab as laid out.
        zf.updateTabVisibility(scenes(6));
        assertEquals(View.VISIBLE, zf.listTab.getVisibility());
        assertEquals(View.VISIBLE, zf.webTab.getVisibility());

        List<ZfTopFunctionModel> seven = scenes(7);
        seven.get(3).sceneType = "share"; // not "hot" in the hot place: that tab stays
        // With seven scenes the list and store tabs go. The web tab turns INVISIBLE rather than
        // GONE, so it keeps its layout space.
        zf.updateTabVisibility(seven);
        assertEquals(View.GONE, zf.listTab.getVisibility());
        assertEquals(View.GONE, zf.storeTab.getVisibility());
        assertEquals(View.VISIBLE, zf.hotTab.getVisibility());
        assertEquals(View.INVISIBLE, zf.webTab.getVisibility());
    }

    @Test
    public void aRecreatedScreenShowsOneChild() {
        openZf();
        tab(R.id.rl_tab_zhuanfa_store, 3);
        // The store tab was chosen before recreation, yet the first child is shown afterwards.
        // Exactly one child fragment may be non-hidden.
        rotate();
        await(() -> zf.fragments.get(0).isVisible());
        assertEquals(1, zf.getChildFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
    }

    /**
     * Gives each model the type at its position in the array and a title t0, t1 and so on. A count
     * above 7 would run past the array.
     */
    private static List<ZfTopFunctionModel> scenes(int count) {
        String[] types = {"list", "uplist", "upload", "hot", "share", "store", ""};
        List<ZfTopFunctionModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ZfTopFunctionModel m = new ZfTopFunctionModel();
            m.sceneType = types[i];
            m.title = "t" + i;
            list.add(m);
        }
        return list;
    }
}
