/*
 * Tests resetting a forgotten password by SMS code. The send button starts a 60-second countdown
 * that disables it. Submitting the code with a new password changes the password on the server,
 * stores the login and opens home in a cleared task. The second test walks the local checks in
 * their order (phone, code, password) and then the server's refusals for an unknown number and a
 * wrong code.
 */
package cn.obmerex.jdw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import app.base.common.utils.UserManager;

public class ForgetPwdActivityTest extends AccountTest {
    private static final String PHONE = "13812345678";

    @Test
    public void resetWithSentCodeLogsInAndOpensMain() {
        String userid = server.addUser(PHONE, "old12345");
        ForgetPwdActivity page = buildActivity(ForgetPwdActivity.class).setup().get();
        page.phoneEdit.setText(PHONE);
        page.sendCodeText.performClick();
        await(() -> server.lastSmsCode(PHONE) != null);
        // Right after sending, the button shows the start of the countdown and ignores clicks.
        assertEquals("60S", page.sendCodeText.getText().toString());
        assertFalse(page.sendCodeText.isClickable());
        assertEquals("2", sentCodetype());
        // Advancing the main looper's clock by the full 60 seconds runs the countdown to its end,
        // which restores the label and the button's clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", page.sendCodeText.getText().toString());
        assertTrue(page.sendCodeText.isClickable());

        page.codeEdit.setText(server.lastSmsCode(PHONE));
        page.pwdEdit.setText("new12345");
        page.nextText.performClick();
        await(page::isFinishing);
        assertHomeInClearedTask(page);
        assertLoggedIn(userid);
        assertEquals("new12345", server.user(userid).get("pwd").getAsString());
        assertEquals(PHONE, UserManager.getInstance().getPhone());
    }

    @Test
    public void checksInputsAndShowsServerMessages() {
        server.addUser(PHONE, "old12345");
        ForgetPwdActivity page = buildActivity(ForgetPwdActivity.class).setup().get();
        page.sendCodeText.performClick();
        assertToast("请输入手机号");
        assertNull(server.lastRequest("/mobile/smscode"));
        page.nextText.performClick();
        assertToast("请输入手机号");
        // This number is well formed, so it passes the phone check; only the server knows it is
        // not registered.
        page.phoneEdit.setText("13900000000");
        page.nextText.performClick();
        assertToast("验证码不能为空");
        page.codeEdit.setText("000000");
        page.nextText.performClick();
        assertToast("密码不能为空");
        assertNull(server.lastRequest("/mobile/resetPwd"));

        // With the code and password still filled in, the send button asks the server for a code
        // for the unregistered number.
        page.sendCodeText.performClick();
        awaitToast("该手机号未注册");
        page.phoneEdit.setText(PHONE);
        page.pwdEdit.setText("new12345");
        page.nextText.performClick();
        awaitToast("验证码错误");
        assertFalse(page.isFinishing());
        // The failed reset left the old password in place.
        assertEquals("old12345", server.user(PHONE).get("pwd").getAsString());
    }
}
