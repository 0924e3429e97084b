/*
 * Tests the phone-binding screen in the two modes chosen by its int extra "type". With 0 the bind
 * also logs the user in and reopens home in a cleared task. With 1 it binds the number to a user
 * who is already logged in, posts one EventRefreshTxBind and starts no screen. The shared bind
 * helper drives the real send-code, fill-in and submit path against the test server. The last test
 * checks that the local checks stop requests before any reach the server.
 */
package cn.obmerex.jdw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.base.common.utils.UserManager;
import cn.obmerex.jdw.model.event.EventRefreshTxBind;

public class BindPhoneActivityTest extends AccountTest {
    private static final String PHONE = "13912345678";
    /**
     * Counts the EventRefreshTxBind events received while this test is registered on the default
     * EventBus; only the type 1 test registers.
     */
    private int refreshes;

    @Subscribe
    public void onRefresh(EventRefreshTxBind event) {
        refreshes++;
    }

    /**
     * The page reads its mode from the int extra "type"; setup() runs it through create, start and
     * resume so its views exist before the test uses them.
     */
    private static BindPhoneActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("type", type);
        return buildActivity(BindPhoneActivity.class, intent).setup().get();
    }

    /**
     * Sends a code, waits until the server has issued one for PHONE, then submits with that code
     * and a password. The page finishing marks success, after which the stored phone must be
     * PHONE.
     */
    private void bind(BindPhoneActivity page) {
        page.phoneInput.setText(PHONE);
        page.sendCodeButton.performClick();
        // Sending is asynchronous, so the code is read only after the server has recorded it.
        await(() -> server.lastSmsCode(PHONE) != null);
        assertEquals("1", sentCodetype());
        page.codeInput.setText(server.lastSmsCode(PHONE));
        page.pwdInput.setText("pwd12345");
        page.submitButton.performClick();
        await(page::isFinishing);
        assertEquals(PHONE, UserManager.getInstance().getPhone());
    }

    @Test
    public void type0BindsLogsInAndOpensMain() {
        BindPhoneActivity page = open(0);
        assertEquals("登陆", page.submitButton.getText().toString());
        bind(page);
        assertHomeInClearedTask(page);
        assertLoggedIn(PHONE);
    }

    @Test
    public void type1BindsLoggedInUserAndPostsRefresh() {
        // The logged-in user must exist before the page opens. Registration wraps only the page's
        // run, so the subscriber is removed even when an assertion fails.
        String userid = login("13812345678");
        EventBus.getDefault().register(this);
        try {
            BindPhoneActivity page = open(1);
            assertEquals("绑定", page.submitButton.getText().toString());
            bind(page);
            assertEquals(1, refreshes);
            assertNull(started(page));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(PHONE, server.user(userid).get("mobile").getAsString());
    }

    @Test
    public void checksInputsAndShowsServerMessage() {
        BindPhoneActivity page = open(0);
        page.sendCodeButton.performClick();
        assertToast("请输入手机号");
        page.phoneInput.setText("1391234567");
        page.sendCodeButton.performClick();
        assertToast("请输入正确手机号");
        // Both phone checks fail locally, so no code request reaches the server.
        assertNull(server.lastRequest("/mobile/smscode"));
        page.phoneInput.setText(PHONE);
        page.submitButton.performClick();
        assertToast("请输入密码");
        assertNull(server.lastRequest("/mobile/bind"));
        page.pwdInput.setText("pwd12345");
        // "000000" is not the code the server sent, so the server refuses, its message shows as a
        // toast and no account is created for PHONE.
        page.codeInput.setText("000000");
        page.submitButton.performClick();
        awaitToast("验证码错误");
        assertFalse(page.isFinishing());
        assertNull(server.user(PHONE));
    }
}
