/*
 * Signs a user in with phone number and password. onClick validates the inputs, encrypts the
 * password with PwdEncoder and calls login. login gathers device and network details into a
 * BindPhoneRequest, signs it into the sppid header and posts its JSON. On a "1" reply it stores
 * guide flags in MyApplication, saves the phone and login data through UserManager, and restarts
 * MainActivity as a new task. Other codes go to NetActionHelper, and failures show a toast.
 */
package cn.obmerex.jdw.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BindPhoneRequest;
import cn.obmerex.jdw.net.response.UserLoginResponse;

import com.google.gson.Gson;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkMacUtil;
import com.zenreren.libcommon.utils.JkPhoneUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.NetworkUtils;
import app.base.common.utils.PwdEncoder;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.UserManager;

import lib.common.device.util.DeviceIdProvider;
import lib.common.device.util.SystemInfo;

import java.util.WeakHashMap;

/**
 * 手机号密码登录
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public TextView titleView;
    public EditText phoneInput;
    public EditText pwdInput;
    public TextView loginButton;
    public TextView forgetPwdView;

    @Override
    public int onLayoutView() {
        return R.layout.activity_phone_login;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        initViews();
    }

    /**
     * The back, title, login and forget-password views are used at once, so their ids must exist
     * in the layout returned by onLayoutView.
     */
    public final void initViews() {
        backLayout = findViewById(R.id.ll_backLayout);
        titleView = findViewById(R.id.tv_tool_bar_title);
        titleView.setText("手机号登录");
        phoneInput = findViewById(R.id.et_phone_login_phone);
        pwdInput = findViewById(R.id.et_phone_login_pwd);
        loginButton = findViewById(R.id.tv_phone_login_btn);
        forgetPwdView = findViewById(R.id.tv_phone_login_forget);

        backLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_login_btn:
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    JkToastUtils.showCenterToast("请输入手机号");
                    return;
                }
                // Only the length is checked: any 11-character input passes, such as 13812345678,
                // while 1381234567, with 10 characters, is rejected.
                if (phone.length() != 11) {
                    JkToastUtils.showCenterToast("请输入正确手机号");
                    return;
                }
                // The password is trimmed too, so leading or trailing spaces never reach the
                // server.
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    JkToastUtils.showCenterToast("请输入密码");
                    return;
                }
                try {
                    // encode throws IllegalStateException when encryption fails; the catch only
                    // prints the trace, so no request is sent and no message is shown.
                    login(phone, PwdEncoder.encode(pwd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_phone_login_forget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.ll_backLayout:
                finish();
                break;
            default:
                break;
        }
    }

    public final void login(String phone, String pwd) {
        String imei = "";
        // From API 23, READ_PHONE_STATE is a runtime permission, so the id is read only when the
        // permission is granted; otherwise an empty imei is sent. Below 23, the install-time grant
        // is relied on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = DeviceIdProvider.getImei();
            }
        } else {
            imei = DeviceIdProvider.getImei();
        }

        BindPhoneRequest loginRequest = new BindPhoneRequest();
        loginRequest.setMobile(phone);
        loginRequest.setPwd(pwd);
        loginRequest.setSysver(SystemInfo.getOsVersion());
        loginRequest.setImei(imei);
        loginRequest.setMac(JkMacUtil.get().getMac());
        loginRequest.setAndroidid(JkPhoneUtils.readAndroidId());
        loginRequest.setNetworktype(NetworkUtils.getNetworkType(AppGlobals.Companion.getApplication()));
        loginRequest.setOperator(JkPhoneUtils.getSimOperatorName());
        loginRequest.setMobilemode(JkPhoneUtils.getMobileModel());
        loginRequest.setMobilebrand(JkPhoneUtils.getMobileBrand());
        loginRequest.setSim(JkPhoneUtils.getSimOperator());
        // Body and signature both come from the same fully populated request; sign runs Gson over
        // it again instead of reusing reqJson.
        String reqJson = new Gson().toJson(loginRequest);
        String sppid = RequestSigner.sign(loginRequest);
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", reqJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_LOGIN_PHONE, headers, params, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                // Gson returns null for an empty body, which leads to the empty-user-data toast
                // below, while malformed JSON throws instead.
                UserLoginResponse loginResponse = new Gson().fromJson(response, UserLoginResponse.class);
                if (loginResponse != null) {
                    if ("1".equals(loginResponse.getRet_code())) {
                        // Guide fields are copied only when a guide item exists and its
                        // isShowGuide equals 1; otherwise the earlier MyApplication values are
                        // left unchanged.
                        if (loginResponse.getShareGuideItem() != null && 1 == loginResponse.getShareGuideItem().getIsShowGuide()) {
                            MyApplication.showArticleListGuide = loginResponse.getShareGuideItem().getIsShowGuide();
                            // Appending an empty string turns each value into text, so a getter
                            // that returns null stores the text "null".
                            MyApplication.showArticleListGuideMaskTopPic = loginResponse.getShareGuideItem().getMaskTopPic() + "";
                            MyApplication.showArticleListGuideMaskBottomPic = loginResponse.getShareGuideItem().getMaskBottomPic() + "";
                            MyApplication.showArticleListGuideUserCenterPop = loginResponse.getShareGuideItem().getUserCenterPop() + "";
                        }
                        // The phone saved is the trimmed input that passed the length check.
                        UserManager.getInstance().setPhone(phone);
                        UserManager.getInstance().saveLoginInfo(loginResponse);
                        Intent mainIntent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                        // MainActivity cannot return to the login screens.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        NetActionHelper.getInstance().action(PhoneLoginActivity.this, loginResponse);
                    }
                } else {
                    JkToastUtils.showCenterToast("登录失败:用户数据为空");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A null errorMsg shows as the text "null" after the prefix.
                JkToastUtils.showCenterToast("登录失败:" + errorMsg);
            }
        });
    }
}
