/*
 * Tests binding a phone number without an SMS code. The number is typed twice and a password is
 * given, and only after the user confirms the number in a dialog does the page call
 * /mobile/bindNotVerifyCode. On success the page finishes, home starts in a cleared task, and the
 * server's login and the new password are stored. Local checks on an empty, malformed or
 * mismatched number and on an empty password stop the flow before any dialog opens.
 */
package cn.obmerex.jdw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.base.common.utils.UserManager;
import cn.obmerex.jdw.R;

public class BindPhoneNoVerifyActivityTest extends AccountTest {
    private static final String PHONE = "13912345678";

    /**
     * Presses confirm in the latest dialog shown; this is the step that sends the bind request.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
    }

    @Test
    public void confirmedNumberIsBound() {
        BindPhoneNoVerifyActivity page = buildActivity(BindPhoneNoVerifyActivity.class).setup().get();
        page.phoneInput.setText(PHONE);
        page.repeatPhoneInput.setText(PHONE);
        page.pwdInput.setText("pwd12345");
        page.submitButton.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
        assertEquals("请确认绑定的手机号:\n" + PHONE, message.getText().toString());
        // The dialog comes first, and nothing is sent before the user confirms.
        assertNull(server.lastRequest("/mobile/bindNotVerifyCode"));
        confirm();
        await(page::isFinishing);
        assertHomeInClearedTask(page);
        assertEquals(PHONE, UserManager.getInstance().getPhone());
        assertLoggedIn(PHONE);
        assertEquals("pwd12345", server.user(PHONE).get("pwd").getAsString());
    }

    @Test
    public void checksInputsAndShowsServerMessage() {
        // PHONE is already registered with another password, so the server rejects the bind at the
        // end.
        server.addUser(PHONE, "other123");
        BindPhoneNoVerifyActivity page = buildActivity(BindPhoneNoVerifyActivity.class).setup().get();
        page.submitButton.performClick();
        assertToast("请输入手机号");
        page.phoneInput.setText("1391234567");
        page.submitButton.performClick();
        assertToast("请输入正确手机号");
        page.phoneInput.setText(PHONE);
        // Differs from PHONE only in its last digit.
        page.repeatPhoneInput.setText("13912345679");
        page.submitButton.performClick();
        assertToast("两次输入的手机号不一致");
        page.repeatPhoneInput.setText(PHONE);
        page.submitButton.performClick();
        assertToast("请输入密码");
        // None of the failed checks opened the confirm dialog.
        assertNull(ShadowDialog.getLatestDialog());

        page.pwdInput.setText("pwd12345");
        page.submitButton.performClick();
        confirm();
        awaitToast("该手机号已注册，请输入正确的密码");
        assertFalse(page.isFinishing());
        // An empty user id means no login was stored.
        assertEquals("", UserManager.getInstance().getUserId());
    }
}
