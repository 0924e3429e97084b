package cn.obmerex.jdw.activity;

import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreren.libcommon.utils.JkSharedPreUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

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
        while (started(main) != null) {
            // screens the start itself opened
        }
        main.findViewById(R.id.main_ll_tab1).performClick();
        await(() -> main.findViewById(R.id.mine_nick_name) != null);
        TextView name = main.findViewById(R.id.mine_nick_name);
        ImageView head = main.findViewById(R.id.mine_head_image);
        await(() -> "用户5678".equals(name.getText().toString()) && head.getDrawable() != null);
        assertEquals("ID：" + userid, main.<TextView>findViewById(R.id.mine_user_id).getText().toString());

        main.findViewById(R.id.mine_info_layout).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals("公众号用户", buildActivity(MineInfoActivity.class, info).setup().get().bindStatusText.getText().toString());
        main.findViewById(R.id.mine_about_layout).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(main));
        main.findViewById(R.id.mine_feedback_layout).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(main));
    }

    @Test
    public void aboutShowsVersionAndOpensLinksWhenSet() {
        AboutUsActivity about = buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("v1.2.5", about.versionView.getText().toString());
        about.userAgreementView.performClick();
        about.serviceView.performClick();
        assertNull(started(about));

        String page = server.getBaseUrl() + "/custom/unitprice/view?p=";
        JkSharedPreUtils.setPreferenceString("sp_agreement_url", page + "agreement");
        JkSharedPreUtils.setPreferenceString("sp_service_url", page + "service");
        about.userAgreementView.performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(page + "agreement", agreement.getStringExtra("url"));
        about.serviceView.performClick();
        assertEquals(page + "service", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }
}
