/*
 * Tests the profile screen of a logged-in user: the name, masked phone, id and WeChat bind status
 * it shows, copying the id to the clipboard, and where the WeChat and phone links lead. With a
 * phone bound, changing WeChat starts VerifyPhoneActivity. Without one, a dialog asks the user to
 * bind a phone first, and its confirm opens the no-verify bind page.
 * MyApplication.userBindPhonePageType is static, so it is set per step and reset after each test.
 */
package cn.obmerex.jdw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.common.utils.UserManager;
import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.MyApplication;

public class MineInfoActivityTest extends AccountTest {

    @After
    public void resetPageType() {
        // Static state outlives a test in the same process; without this reset, a later test would
        // still see the value 1 set below.
        MyApplication.userBindPhonePageType = 0;
    }

    @Test
    public void showsUserAndCopiesId() {
        String userid = login("13812345678");
        MineInfoActivity page = buildActivity(MineInfoActivity.class).setup().get();
        // Both avatar images load asynchronously.
        await(() -> page.avatarImage.getDrawable() != null && page.avatarImageAlt.getDrawable() != null);
        assertEquals("用户", page.nameText.getText().toString());
        // The middle four digits are masked: 13812345678 shows as 138****5678.
        assertEquals("138****5678", page.phoneText.getText().toString());
        assertEquals(userid, page.idText.getText().toString());
        assertEquals("未绑定", page.bindStatusText.getText().toString());

        page.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertToast("复制成功");
        page.wechatBindText.performClick();
        assertEquals(VerifyPhoneActivity.class.getName(), started(page));
    }

    @Test
    public void withoutPhoneBindLinksLeadToBindPage() {
        login("13812345678");
        // Clearing the stored phone makes the page show its bind link instead of a number.
        UserManager.getInstance().setPhone("");
        MineInfoActivity page = buildActivity(MineInfoActivity.class).setup().get();
        assertEquals("绑定>>", page.phoneText.getText().toString());

        MyApplication.userBindPhonePageType = 0;
        page.wechatBindText.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
        assertEquals("更换绑定微信需要先绑定手机号", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BindPhoneNoVerifyActivity.class.getName(), intent.getComponent().getClassName());
        // The no-verify bind page opened from this dialog gets type 2.
        assertEquals(2, intent.getIntExtra("type", -1));

        // With this field at 1, the phone link opens BindPhoneActivity.
        MyApplication.userBindPhonePageType = 1;
        page.phoneText.performClick();
        assertEquals(BindPhoneActivity.class.getName(), started(page));
    }
}
