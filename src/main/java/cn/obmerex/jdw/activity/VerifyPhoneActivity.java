/*
 * Lets a signed-in user confirm the phone number stored in UserManager by SMS code, then start
 * WeChat authorization to rebind their WeChat account. The send-code click checks the typed
 * number, locks the button behind a 60-second countdown and posts a signed request for a code. The
 * rebind click posts the entered code. A ret_code of "1" in the reply leads to startWxLogin, which
 * launches the WeChat authorization. The result of the rebinding arrives later through the two
 * @Subscribe handlers, which are active after onCreateAfter registers this activity and until
 * onDestroy unregisters it.
 */
package cn.obmerex.jdw.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.model.event.EventChangeWxData;
import cn.obmerex.jdw.model.event.EventUserChangeWxFail;
import cn.obmerex.jdw.model.event.EventUserChangeWxSuc;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.request.ChangeWXVerifyRequest;
import cn.obmerex.jdw.net.request.PhoneCodeRequest;
import cn.obmerex.jdw.net.response.BaseResponseData;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkPackageUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.common.core.log.AppLogger;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.UserManager;

import java.util.Objects;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class VerifyPhoneActivity extends BaseActivity {

    public LinearLayout backLayout;
    public TextView navTitleView;

    public EditText verifyPhoneInput;
    public TextView sendVerifyCodeView;
    public EditText verifyCodeInput;
    public TextView rebindWxButton;

    /**
     * One timer instance serves every send-code click. It is only started after the button has
     * been made unclickable, and only onFinish makes the button clickable again.
     */
    public final SendCodeTimer countDownTimer = new SendCodeTimer();

    /**
     * Counts down 60000 ms in 1000 ms steps, so the send-code label shows the remaining whole
     * seconds until the countdown ends.
     */
    private final class SendCodeTimer extends CountDownTimer {
        SendCodeTimer() {
            super(60000, 1000);
        }

        @Override
        public void onFinish() {
            sendVerifyCodeView.setClickable(true);
            sendVerifyCodeView.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows "59S" and 900 ms left shows "0S".
            sendVerifyCodeView.setText(millisUntilFinished / 1000 + "S");
        }
    }

    @Override
    public int onLayoutView() {
        return R.layout.activity_verify_phone;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        // Registration happens before the views are set up, so the rebind result handlers are live
        // for the whole lifetime of the screen.
        JkEventBus.get().registerEvent(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to sendVerifyCodeView after the screen is
        // gone. Any Throwable is swallowed so destruction is never interrupted.
        try {
            JkEventBus.get().unRegisterEvent(this);
            countDownTimer.cancel();
        } catch (Throwable e) {
            // ignore
        }
    }


    public final void initViews() {
        backLayout = findViewById(R.id.ll_backLayout);
        navTitleView = findViewById(R.id.tv_tool_bar_title);

        verifyPhoneInput = findViewById(R.id.et_verify_phone);
        sendVerifyCodeView = findViewById(R.id.tv_verify_sendCode);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        rebindWxButton = findViewById(R.id.tv_verify_bind);

        navTitleView.setText("手机号验证");

        backLayout.setOnClickListener(v -> finish());

        // A code is only requested when the typed number has exactly 11 characters and equals the
        // stored phone. The button is locked and the timer started before the request is sent, so
        // even a failed request keeps the button locked for the full 60 seconds.
        sendVerifyCodeView.setOnClickListener(v -> {
            String verifyPhone = verifyPhoneInput.getText().toString();
            UserManager userManager = UserManager.getInstance();
            String userPhone = userManager.getPhone();
            if (verifyPhone.length() > 0 && 11 == verifyPhone.length() && Objects.equals(userPhone, verifyPhone)) {
                sendVerifyCodeView.setClickable(false);
                countDownTimer.start();
                sendVerifyCode(verifyPhone);
            } else {
                JkToastUtils.showCenterToast("输入的手机号不是绑定的手机号，请重新输入");
            }
        });

        // The phone field can still be edited after a code was sent, so it is compared with the
        // stored phone again before the code is submitted. An empty code is rejected before that
        // comparison.
        rebindWxButton.setOnClickListener(v -> {
            String verifyCode = verifyCodeInput.getText().toString();
            if (verifyCode.length() == 0) {
                JkToastUtils.showCenterToast("请输入短信验证码");
            } else {
                String inputPhone = String.valueOf(verifyPhoneInput.getText());
                UserManager userManager = UserManager.getInstance();
                String userPhone = userManager.getPhone();
                if (Objects.equals(inputPhone, userPhone)) {
                    requestChangeWx(verifyCode);
                } else {
                    JkToastUtils.showCenterToast("输入的手机号不是绑定的手机号，请重新输入");
                }
            }
        });
    }


    /**
     * Serialises the request with Gson and signs the same request object with RequestSigner. The
     * signature goes into the "sppid" header, and the JSON string is the only body entry.
     */
    public final void sendVerifyCode(String mobile) {
        PhoneCodeRequest request = new PhoneCodeRequest();
        request.setCodetype("4");
        request.setMobile(mobile);
        UserManager userManager = UserManager.getInstance();
        request.setToken(userManager.getToken());
        request.setUserid(userManager.getUserId());
        Gson gson = new Gson();
        String bodyData = gson.toJson(request);
        String sppid = RequestSigner.sign(request);
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> body = new WeakHashMap<>();
        body.put("", bodyData);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_PHONE_CODE, headers, body, new JkHttpCallback<String>() {
            @Override
            public void onReqSuc(String result) {
                AppLogger.log(VerifyPhoneActivity.this, "TAG", "发送验证吗成功: " + result);
                if (null != result) {
                    // A null result or a null parse gives no toast at all. A ret_code other than
                    // "1" shows msg_desc, and String.valueOf turns a missing description into the
                    // text "null".
                    BaseResponseData responseData = new Gson().fromJson(result, BaseResponseData.class);
                    if (null != responseData) {
                        if ("1".equals(responseData.getRet_code())) {
                            JkToastUtils.showCenterToast("发送验证码成功!");
                        } else {
                            JkToastUtils.showCenterToast(String.valueOf(responseData.getMsg_desc()));
                        }
                    }
                }
            }

            @Override
            public void onReqFail(String errMsg) {
                AppLogger.log(VerifyPhoneActivity.this, "TAG", "发送验证吗失败: " + errMsg);
                JkToastUtils.showCenterToast("发送验证码失败!" + errMsg);
            }
        });
    }


    /**
     * Sends the stored phone rather than the field text. The click handler has already checked
     * that the two are equal.
     */
    public final void requestChangeWx(String code) {
        UserManager userManager = UserManager.getInstance();
        String userPhone = userManager.getPhone();
        ChangeWXVerifyRequest reqData = new ChangeWXVerifyRequest(code, userPhone);
        Gson gson = new Gson();
        String bodyData = gson.toJson(reqData);
        String sppid = RequestSigner.sign(reqData);
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> body = new WeakHashMap<>();
        body.put("", bodyData);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_CHANGE_WX_VERIFY, headers, body, new JkHttpCallback<String>() {
            @Override
            public void onReqSuc(String result) {
                AppLogger.log(VerifyPhoneActivity.this, "TAG", "更换微信短信验证成功: " + result);
                if (null != result) {
                    // Only ret_code "1" moves on to the WeChat step. Every other outcome,
                    // including a null body or a null parse, ends with a failure toast.
                    BaseResponseData resultDataBean = new Gson().fromJson(result, BaseResponseData.class);
                    if (null != resultDataBean) {
                        if ("1".equals(resultDataBean.getRet_code())) {
                            startWxLogin();
                        } else {
                            JkToastUtils.showCenterToast("更换微信短信验证失败:" + resultDataBean.getMsg_desc());
                        }
                    } else {
                        JkToastUtils.showCenterToast("更换微信短信验证失败:" + "数据解析失败");
                    }
                } else {
                    JkToastUtils.showCenterToast("更换微信短信验证失败:" + "数据解析失败");
                }
            }

            @Override
            public void onReqFail(String errMsg) {
                AppLogger.log(VerifyPhoneActivity.this, "TAG", "更换微信短信验证失败: " + errMsg);
                JkToastUtils.showCenterToast("更换微信短信验证失败:" + errMsg);
            }
        });
    }

    /**
     * The app id and package are written to WechatSp even when WeChat turns out not to be
     * installed. The authorization request is only sent if the "com.tencent.mm" package exists.
     */
    public final void startWxLogin() {
        String wechatAppId = getString(R.string.string_login_wx_id);
        String wxPkg = getString(R.string.string_login_wx_pkg);
        WechatSp.with(AppGlobals.Companion.getApplication()).putString("wechat_share_appid_key", wechatAppId);
        WechatSp.with(AppGlobals.Companion.getApplication()).putString("wechat_share_pkg_key", wxPkg);
        if (JkPackageUtils.checkApkExits("com.tencent.mm")) {
            // postSticky keeps this event held by EventBus, so subscribers that register after
            // this point still receive it.
            EventBus.getDefault().postSticky(new EventChangeWxData());
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the snsapi_userinfo scope with a fixed state string, which the
            // authorization response will carry back.
            req.scope = "snsapi_userinfo";
            req.state = "carjob_wx_login";
            MyApplication.getWxApi().sendReq(req);
            JkToastUtils.showToast("正在启动微信...");
        } else {
            JkToastUtils.showToast("请先安装微信客户端");
        }
    }

    /**
     * Delivered on the main thread, so the toast is shown directly. The screen stays open so the
     * user can retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void userChangeWxFail(EventUserChangeWxFail event) {
        JkToastUtils.showCenterToast("换绑失败:" + event.getMsg());
    }

    /**
     * A successful rebinding ends the flow by closing this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void userChangeWxSuc(EventUserChangeWxSuc event) {
        JkToastUtils.showCenterToast("换绑成功");
        finish();
    }
}
