/*
 * Tests the "mine" tab of the home screen and the about screen. The first test binds an
 * official-account WeChat identity through a sticky EventRebindWxData and a WeChat answer. It then
 * opens home, drains the screens home started by itself, and checks the tab's nickname, avatar and
 * id and where the info, about and feedback rows lead. The second test checks the version on the
 * about screen and that its pages open WebViewActivity on server URLs; the agreement opens only
 * after a login.
 */
package cn.obmerex.jdw.activity;

import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.R;
import cn.obmerex.jdw.model.event.EventRebindWxData;
import cn.obmerex.jdw.ui.feedback.FeedBackActivity;
import cn.obmerex.jdw.ui.web.WebViewActivity;

public class MineTabTest extends AccountTest {

    @Test
    public void mineTabShowsServerUserAndOpensPages() {
        String userid = login("13812345678");
        // the user binds the official account: WeChat's answer after the web page's request
        EventBus.getDefault().postSticky(new EventRebindWxData("gzh"));
        answer(server.wxAuthCode("o-gzh", "公众号用户"), ERR_OK);
        MainActivity main = buildActivity(MainActivity.class).setup().get();
        // Each call takes one started intent off the queue; the loop ends when none are left, so
        // later started() calls see only the tab's clicks.
        while (started(main) != null) {
            // screens the start itself opened
        }
        main.findViewById(R.id.main_ll_tab1).performClick();
        // The tab's views exist only once its fragment has been created after the click.
        await(() -> main.findViewById(R.id.mine_nick_name) != null);
        TextView name = main.findViewById(R.id.mine_nick_name);
        ImageView head = main.findViewById(R.id.mine_head_image);
        // The nickname ends in the phone's last four digits, 5678; the head image loads
        // asynchronously.
        await(() -> "用户5678".equals(name.getText().toString()) && head.getDrawable() != null);
        assertEquals("ID：" + userid, main.<TextView>findViewById(R.id.mine_user_id).getText().toString());

        main.findViewById(R.id.mine_info_layout).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        // The info screen, built from the tab's intent, shows the bound official account's
        // nickname as its bind status.
        assertEquals("公众号用户", buildActivity(MineInfoActivity.class, info).setup().get().bindStatusText.getText().toString());
        main.findViewById(R.id.mine_about_layout).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(main));
        main.findViewById(R.id.mine_feedback_layout).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(main));
    }

    @Test
    public void aboutShowsVersionAndOpensServerPages() throws Exception {
        AboutUsActivity about = buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("v1.2.5", about.versionView.getText().toString());
        about.userAgreementView.performClick();
        assertNull(started(about)); // the agreement's address comes with a login
        about.serviceView.performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), "/custom/service/view", "咨询客服");

        // Logs in through WeChat. The home screen this starts is taken off the queue, so the next
        // check sees the agreement page.
        started(answer(server.wxAuthCode("o-wx-about", "微信用户"), ERR_OK));
        about.userAgreementView.performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), "/custom/agreement/view", "用户协议");
    }

    /** A web page of the back end opens, and the back end serves it. */
    private void assertPage(Intent intent, String path, String title) throws Exception {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + path, intent.getStringExtra("url"));
        // Fetching the URL from the test server proves the page is served, and the heading checks
        // that it is the right page.
        try (InputStream in = new URL(intent.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>" + title + "</h3>"));
        }
    }
}
