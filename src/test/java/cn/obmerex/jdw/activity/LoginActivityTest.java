/*
 * Tests the login screen's two ways in. WeChat login stores the app id and package in WechatSp and
 * sends a SendAuth request to a faked WeChat app. The answer, delivered to WXEntryActivity, is
 * exchanged with the server for a login before home opens. A missing app, a denied authorization
 * and a code used twice each end in a toast. Phone login goes through PhoneLoginActivity, which
 * also links to password reset, and its local checks must stop empty or short input before
 * /login/mobile is called.
 */
package cn.obmerex.jdw.activity;

import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED;
import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.WechatSp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.base.common.utils.UserManager;
import cn.obmerex.jdw.FakeApps;
import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.R;

public class LoginActivityTest extends AccountTest {

    @Test
    public void weChatLoginOpensMain() throws Exception {
        FakeApps.install(FakeApps.WECHAT);
        // A phone number left from an earlier login; after the WeChat login it must be empty, as
        // the last assertion checks.
        UserManager.getInstance().setPhone("15900000001"); // the previous account's
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechat_login_layout).performClick();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.share_wx_app_id), WechatSp.with(app).getWxAppIdValue());
        assertEquals(app.getString(R.string.share_wx_app_package_name), WechatSp.with(app).getWxAppPkgValue());
        // authRequest reads the SendAuth request back from the intent sent to the faked WeChat
        // app.
        SendAuth.Req req = FakeApps.authRequest(shadowOf(login).getNextStartedActivity());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("carjob_wx_login", req.state);

        // The server issues an auth code tied to openid "o-wx-1"; handling the answer logs in and
        // starts MainActivity.
        assertEquals(MainActivity.class.getName(), started(answer(server.wxAuthCode("o-wx-1", "微信用户"), ERR_OK)));
        // The stored user id is used to look up the server's user, so the stored token must match
        // that user's.
        assertLoggedIn(UserManager.getInstance().getUserId());
        assertEquals("o-wx-1", server.user(UserManager.getInstance().getUserId()).get("openid").getAsString());
        assertEquals("微信用户", UserManager.getInstance().getNickName());
        assertEquals("", UserManager.getInstance().getPhone());
    }

    @Test
    public void weChatMissingRefusedOrExpired() {
        // WeChat is not installed in this test, so the click only shows a toast.
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechat_login_layout).performClick();
        assertToast("请先安装微信客户端");
        assertNull(started(login));

        // A denied answer carries no code: nothing starts and the server is never called.
        assertNull(started(answer(null, ERR_AUTH_DENIED)));
        assertToast("微信授权失败");
        assertNull(server.lastRequest("/login/wx"));

        String code = server.wxAuthCode("o-wx-2", "微信用户");
        // The first use of the code logs in. The screen it starts is taken off the queue, so the
        // next check sees only what the second answer starts.
        started(answer(code, ERR_OK));
        // Reusing the same code fails: the server answers that it has expired, and no screen
        // starts.
        assertNull(started(answer(code, ERR_OK)));
        awaitToast("微信授权已过期，请重新授权");
    }

    @Test
    public void phoneLoginOpensMainAndLinksToForgotPassword() {
        String userid = server.addUser("13812345678", "pwd123456");
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_login_layout).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The phone login screen is built from the intent the login screen sent.
        PhoneLoginActivity phone = buildActivity(PhoneLoginActivity.class, intent).setup().get();
        phone.forgetPwdView.performClick();
        assertEquals(ForgetPwdActivity.class.getName(), started(phone));

        phone.phoneInput.setText("13812345678");
        phone.pwdInput.setText("pwd123456");
        phone.loginButton.performClick();
        await(phone::isFinishing);
        assertEquals(MainActivity.class.getName(), started(phone));
        assertLoggedIn(userid);
        assertEquals("13812345678", UserManager.getInstance().getPhone());
    }

    @Test
    public void phoneLoginChecksInputsAndShowsServerMessage() {
        server.addUser("13812345678", "pwd123456");
        PhoneLoginActivity phone = buildActivity(PhoneLoginActivity.class).setup().get();
        phone.loginButton.performClick();
        assertToast("请输入手机号");
        // Ten digits, one short of a valid number.
        phone.phoneInput.setText("1381234567");
        phone.loginButton.performClick();
        assertToast("请输入正确手机号");
        phone.phoneInput.setText("13812345678");
        phone.loginButton.performClick();
        assertToast("请输入密码");
        assertNull(server.lastRequest("/login/mobile"));
        phone.pwdInput.setText("wrong123");
        phone.loginButton.performClick();
        awaitToast("手机号或密码错误");
        assertFalse(phone.isFinishing());
        assertEquals("", UserManager.getInstance().getUserId());
    }
}
