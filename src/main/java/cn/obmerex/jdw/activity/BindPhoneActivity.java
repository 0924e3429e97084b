/*
 * Binds a phone number to the current account with an SMS code and a password, then either opens
 * the home screen in a fresh task or posts EventRefreshTxBind, depending on the type extra.
 * Tapping the send-code control checks the number, locks the control, starts a sixty-second
 * countdown and posts a code request. Tapping submit checks the number and password, encodes the
 * password with PwdEncoder and posts a bind request that carries device details. Both requests are
 * serialized with Gson, signed by RequestSigner into an sppid header and answered through
 * IJkHttpCallback. The send, failure and destroy paths all share one countdown timer.
 */
package cn.obmerex.jdw.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.model.event.EventRefreshTxBind;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BindPhoneRequest;
import cn.obmerex.jdw.net.request.PhoneCodeRequest;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.net.response.UserLoginResponse;

import com.google.gson.Gson;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkMacUtil;
import com.zenreren.libcommon.utils.JkPhoneUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.PwdEncoder;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.NetworkUtils;
import app.base.common.utils.UserManager;

import lib.common.device.util.SystemInfo;
import lib.common.device.util.DeviceIdProvider;

import java.util.WeakHashMap;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public TextView titleView;
    public TextView sendCodeButton;
    public EditText phoneInput, codeInput, pwdInput;
    public TextView submitButton;
    public ImageView eyeIcon;
    public int type = 0;// 0：登陆后进入首页 1：绑定后通知刷新

    /**
     * Counts down sixty seconds in one-second ticks, and each tick shows whole seconds left, so
     * 45000 ms remaining shows 45S. onFinish unlocks the send-code control and restores its label,
     * and the failure path of sendPhoneCode also calls it directly.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long time) {
            sendCodeButton.setText((time / 1000) + "S");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("获取验证码");
        }
    };

    @Override
    public void onDestroy() {
        countDownTimer.cancel(); // no more ticks into the views of a screen that is gone
        super.onDestroy();
    }

    @Override
    public int onLayoutView() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        // The type extra is read before initViews, which picks the submit label from it; with no
        // extras, or no such key, type stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        initViews();
    }

    /**
     * Locks the control before starting the timer, so no second code can be requested while the
     * countdown runs; the request then goes out with the input text untrimmed, which onClick has
     * already checked.
     */
    public final void startCodeCountdown() {
        sendCodeButton.setClickable(false);
        countDownTimer.start();
        sendPhoneCode(phoneInput.getText().toString());
    }

    public final void initViews() {
        backLayout = findViewById(R.id.ll_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("绑定手机");
        sendCodeButton = findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_bind_phone);
        codeInput = findViewById(R.id.et_bind_phone_code);
        pwdInput = findViewById(R.id.et_bind_pwd);
        submitButton = findViewById(R.id.tv_bind_btn);
        eyeIcon = findViewById(R.id.img_eyes);
        submitButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Any type other than 0 gets the bind label.
        if (type == 0) {
            submitButton.setText("登陆");
        } else {
            submitButton.setText("绑定");
        }
        // The filter drops a typed space and the spaces of a pasted string.
        pwdInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // Returning null keeps the input as typed; returning the stripped text inserts that
            // instead, so pasting a b c gives abc.
            if (source.toString().contains(" ")) {
                return source.toString().replace(" ", "");
            }
            return null;
        }});

    }

    /**
     * True while the password shows as plain text; it starts false to match the hidden state.
     */
    public boolean pwdVisible = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_code:
                // The number is checked only after trimming and only for length, so exactly 11
                // characters of any kind pass.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    JkToastUtils.showCenterToast("请输入手机号");
                    return;
                }
                if (phoneInput.getText().toString().trim().length() != 11) {
                    JkToastUtils.showCenterToast("请输入正确手机号");
                    return;
                }
                startCodeCountdown();
                break;
            case R.id.tv_bind_btn:
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    JkToastUtils.showCenterToast("请输入手机号");
                    return;
                }
                if (phoneInput.getText().toString().trim().length() != 11) {
                    JkToastUtils.showCenterToast("请输入正确手机号");
                    return;
                }

                // The SMS code field is not checked here; its trimmed text is sent as it is, even
                // when empty.
                if (TextUtils.isEmpty(pwdInput.getText().toString().trim())) {
                    JkToastUtils.showCenterToast("请输入密码");
                    return;
                }

                String pwd = pwdInput.getText().toString().trim();
                String newPwd;
                // If encoding throws, the trace is printed and no request is sent, with no message
                // shown to the user.
                try {
                    newPwd = PwdEncoder.encode(pwd);
                    bindPhone(phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), newPwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.img_eyes:
                // Each tap flips between hidden and plain text, then sets the selection to the
                // text length so the cursor ends up at the end again.
                if (pwdVisible) {
                    pwdVisible = false;
                    eyeIcon.setImageResource(R.drawable.eyes_close);
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdInput.setSelection(pwdInput.getText().length());
                } else {
                    eyeIcon.setImageResource(R.drawable.eyes_open);
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisible = true;
                    pwdInput.setSelection(pwdInput.getText().length());
                }
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Fills the bind request from the session token and user id, the given phone, code and encoded
     * password, and device details, then posts it; the callback chooses between opening home,
     * posting a refresh event and handing the response to NetActionHelper.
     */
    public final void bindPhone(String phone, String code, String pwd) {
        BindPhoneRequest bindPhoneRequest = new BindPhoneRequest();
        bindPhoneRequest.setToken(UserManager.getInstance().getToken());
        bindPhoneRequest.setUserid(UserManager.getInstance().getUserId());
        String imei_def = "";
        // From Android 6.0 the IMEI is read only when READ_PHONE_STATE has been granted, otherwise
        // an empty string is sent; older versions grant the permission at install, so the IMEI is
        // read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0 动态获取权限
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei_def = DeviceIdProvider.getImei();
            }
        } else {
            imei_def = DeviceIdProvider.getImei();
        }

        bindPhoneRequest.setMobile(phone);
        bindPhoneRequest.setSmscode(code);
        bindPhoneRequest.setPwd(pwd);
        bindPhoneRequest.setSysver(SystemInfo.getOsVersion());//系统版本
        bindPhoneRequest.setImei(imei_def);
        bindPhoneRequest.setMac(JkMacUtil.get().getMac());
        bindPhoneRequest.setAndroidid(JkPhoneUtils.readAndroidId());//android id
        bindPhoneRequest.setNetworktype(NetworkUtils.getNetworkType(AppGlobals.Companion.getApplication()));// 网络类型
        bindPhoneRequest.setOperator(JkPhoneUtils.getSimOperatorName());//运营商名称
        bindPhoneRequest.setMobilemode(JkPhoneUtils.getMobileModel());//手机型号
        bindPhoneRequest.setMobilebrand(JkPhoneUtils.getMobileBrand());//手机品牌
        bindPhoneRequest.setSim(JkPhoneUtils.getSimOperator());//SIM卡运营商

        // The JSON body and the signature are both taken from the same filled request, so every
        // field has to be set before these two lines.
        String bindPhoneJson = new Gson().toJson(bindPhoneRequest);
        String sppid = RequestSigner.sign(bindPhoneRequest);

        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);

        WeakHashMap<String, String> params = new WeakHashMap<>();
        // The whole JSON body goes in under an empty-string key.
        params.put("", bindPhoneJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_BIND_PHONE, headers, params, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(final String json) {
                UserLoginResponse loginResponse = new Gson().fromJson(json, UserLoginResponse.class);
                if (loginResponse != null) {
                    // A ret_code of 1 is success; any other value, a missing one included, is
                    // passed to NetActionHelper.
                    if ("1".equals(loginResponse.getRet_code())) {
                        if (loginResponse.getShareGuideItem() != null) {
                            // Guide settings are copied into MyApplication's static fields only
                            // when isShowGuide is 1, otherwise earlier values stay; appending an
                            // empty string turns each value into text, so a null becomes the text
                            // null.
                            if (1 == loginResponse.getShareGuideItem().getIsShowGuide()) {
                                MyApplication.showArticleListGuide = loginResponse.getShareGuideItem().getIsShowGuide();
                                MyApplication.showArticleListGuideMaskTopPic = loginResponse.getShareGuideItem().getMaskTopPic() + "";
                                MyApplication.showArticleListGuideMaskBottomPic = loginResponse.getShareGuideItem().getMaskBottomPic() + "";
                                MyApplication.showArticleListGuideUserCenterPop = loginResponse.getShareGuideItem().getUserCenterPop() + "";
                            }
                        }
                        // The phone saved is the argument passed in, the trimmed input, not a
                        // value taken from the response.
                        UserManager.getInstance().setPhone(phone);
                        UserManager.getInstance().saveLoginInfo(loginResponse);
                        // Type 0 opens home in a new task, type 1 posts the event so listeners can
                        // refresh, and any other type just finishes.
                        if (type == 0) {
                            goToHomePage();
                        } else if (type == 1) {
                            JkEventBus.get().postEvent(new EventRefreshTxBind());
                        }
                        finish();
                    } else {
                        NetActionHelper.getInstance().action(BindPhoneActivity.this, loginResponse);
                    }


                } else {
                    // Reached when the body parses to null, as Gson does for an empty string.
                    JkToastUtils.showCenterToast("绑定失败:获取用户数据为空");
                }


            }

            @Override
            public void onReqFailed(String errorMsg) {
                JkToastUtils.showCenterToast("绑定失败:" + errorMsg);
            }
        });
    }

    /**
     * Opens MainActivity in a cleared task (new-task and clear-task flags), and the caller then finishes this screen.
     */
    public final void goToHomePage() {
        Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Asks the server to text a code to the given number, with codetype 1, and signs the request
     * the same way as bindPhone.
     */
    public final void sendPhoneCode(String phone) {
        PhoneCodeRequest phoneCodeRequest = new PhoneCodeRequest();
        phoneCodeRequest.setToken(UserManager.getInstance().getToken());
        phoneCodeRequest.setUserid(UserManager.getInstance().getUserId());
        phoneCodeRequest.setCodetype("1");
        phoneCodeRequest.setMobile(phone);
        String phoneCodeJson = new Gson().toJson(phoneCodeRequest);

        String sppid = RequestSigner.sign(phoneCodeRequest);

        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", phoneCodeJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_PHONE_CODE, headers, params, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(final String json) {
                BaseResponseData codeResponse = new Gson().fromJson(json, BaseResponseData.class);
                if (codeResponse != null) {
                    // Only a failing ret_code is acted on; on success, or when the parse gives
                    // null, nothing happens and the countdown keeps running.
                    if (!"1".equals(codeResponse.getRet_code())) {
                        NetActionHelper.getInstance().action(BindPhoneActivity.this, codeResponse);
                    }
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                // No code was sent: the button is offered again at once.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                JkToastUtils.showCenterToast("发送验证码失败!" + errorMsg);
            }
        });
    }
}
