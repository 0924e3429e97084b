/*
 * Tests changing the bound WeChat account after proving the bound phone with an SMS code. open
 * fakes an installed WeChat, logs in and builds the page. verify sends the code and submits it, so
 * the page starts a new SendAuth request, and answer then delivers WeChat's reply. Success stores
 * the new openid and nickname on the server and finishes the page. The failure test checks that a
 * wrong number, a missing or wrong code, a cancelled authorization and a WeChat account held by
 * another user each end in a toast and leave the openid null.
 */
package cn.obmerex.jdw.activity;

import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
import static com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.obmerex.jdw.FakeApps;

public class VerifyPhoneActivityTest extends AccountTest {
    private static final String PHONE = "13812345678";
    /**
     * Kept so the After method can destroy the page each test opened; both tests call open, which
     * sets it.
     */
    private ActivityController<VerifyPhoneActivity> controller;
    private VerifyPhoneActivity page;
    private String userid;

    private void open() throws Exception {
        FakeApps.install(FakeApps.WECHAT);
        userid = login(PHONE);
        controller = Robolectric.buildActivity(VerifyPhoneActivity.class).setup();
        page = controller.get();
    }

    @After
    public void close() {
        // Takes the page through its destroy callbacks, ending its lifecycle after each test.
        controller.destroy();
    }

    /** Sends the code to the bound number and enters it: WeChat is asked for a new authorization. */
    private void verify() {
        page.verifyPhoneInput.setText(PHONE);
        page.sendVerifyCodeView.performClick();
        awaitToast("发送验证码成功!");
        page.verifyCodeInput.setText(server.lastSmsCode(PHONE));
        page.rebindWxButton.performClick();
        // The authorization request starts only after the server accepts the code, so the test
        // waits for it.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        SendAuth.Req req = FakeApps.authRequest(shadowOf(page).getNextStartedActivity());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("carjob_wx_login", req.state);
    }

    @Test
    public void verifiedPhoneChangesWeChat() throws Exception {
        open();
        verify();
        // The codetype this page sends with its code request is "4".
        assertEquals("4", sentCodetype());
        answer(server.wxAuthCode("o-new", "新微信"), ERR_OK);
        await(page::isFinishing);
        awaitToast("换绑成功");
        assertEquals("o-new", server.user(userid).get("openid").getAsString());
        assertEquals("新微信", server.user(userid).get("nickname").getAsString());
    }

    @Test
    public void onlyBoundNumberGetsCodeAndFailuresToast() throws Exception {
        // another account has signed in with the WeChat account "o-taken"
        started(answer(server.wxAuthCode("o-taken", "旧微信"), ERR_OK));
        // The WeChat login above ran before open, so a separate account holds "o-taken"; open then
        // logs in as PHONE.
        open();
        page.verifyPhoneInput.setText("13900000000");
        page.sendVerifyCodeView.performClick();
        assertToast("输入的手机号不是绑定的手机号，请重新输入");
        // A refused number leaves the send button clickable.
        assertTrue(page.sendVerifyCodeView.isClickable());
        assertNull(server.lastRequest("/mobile/smscode"));
        page.rebindWxButton.performClick();
        assertToast("请输入短信验证码");
        page.verifyCodeInput.setText("000000");
        page.rebindWxButton.performClick();
        // With a code entered, the number is still checked locally before the server is asked.
        assertToast("输入的手机号不是绑定的手机号，请重新输入");
        page.verifyPhoneInput.setText(PHONE);
        page.rebindWxButton.performClick();
        // The server rejects "000000". The page prefixes the server's message in the toast and
        // starts no WeChat request.
        awaitToast("更换微信短信验证失败:验证码错误");
        assertNull(shadowOf(page).getNextStartedActivity());

        // Each verify sends and enters a fresh code, so the page accepts a new attempt after the
        // authorization fails.
        verify();
        answer(null, ERR_USER_CANCEL);
        awaitToast("换绑失败:微信授权失败");
        verify();
        // "o-taken" belongs to the account made at the start, so the server refuses the rebind.
        answer(server.wxAuthCode("o-taken", "旧微信"), ERR_OK);
        awaitToast("换绑失败:该微信已绑定其他账号");
        assertFalse(page.isFinishing());
        // The failed attempts left this user's openid unset.
        assertTrue(server.user(userid).get("openid").isJsonNull());
    }
}
