/*
 * Binds a phone number without an SMS code: the user types the number twice and adds a password,
 * confirms the number in a ConfirmDialog, and then the bind request goes out with both numbers,
 * the encoded password and device details. The type extra is read before the views are set up, and
 * it picks both the submit label and what happens on success: 0 opens the home screen in a fresh
 * task, 1 posts EventRefreshTxBind. The request is serialized with Gson, signed by RequestSigner
 * into an sppid header and posted through JkHttpProcessor, and a non-success code goes to
 * NetActionHelper.
 */
package cn.obmerex.jdw.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import cn.obmerex.jdw.net.request.BindPhoneNoVerifyRequest;
import cn.obmerex.jdw.net.response.UserLoginResponse;

import com.google.gson.Gson;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkMacUtil;
import com.zenreren.libcommon.utils.JkPhoneUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.dialog.ConfirmDialog;
import app.base.common.utils.PwdEncoder;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.NetworkUtils;
import app.base.common.utils.UserManager;

import lib.common.device.util.SystemInfo;
import lib.common.device.util.DeviceIdProvider;

import java.util.WeakHashMap;

public class BindPhoneNoVerifyActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public TextView titleView;
    public EditText phoneInput, repeatPhoneInput, pwdInput;
    public TextView submitButton;
    public ImageView eyeIcon;
    public int type = 0;// 0：登陆后进入首页 1：绑定后通知刷新
    
    @Override
    public int onLayoutView() {
        return R.layout.activity_bind_phone_no_verify;
    }
    
    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        // Read before initViews, which sets the submit label from type; missing extras leave it at
        // 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        initViews();
    }
    
    public final void initViews() {
        backLayout = findViewById(R.id.ll_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("绑定手机");
        phoneInput = findViewById(R.id.et_no_verify_phone);
        repeatPhoneInput = findViewById(R.id.et_no_verify_phone_repeat);
        pwdInput = findViewById(R.id.et_no_verify_pwd);
        submitButton = findViewById(R.id.tv_no_verify_btn);
        eyeIcon = findViewById(R.id.img_no_verify_eyes);
        submitButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Any type other than 0 gets the bind label.
        if (type == 0) {
            submitButton.setText("登陆");
        } else {
            submitButton.setText("绑定");
        }
        // A typed space is rejected, and pasted text loses its spaces.
        pwdInput.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // Returning null keeps what was typed; otherwise the text minus its spaces is
            // inserted, so pasting a b gives ab.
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
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_no_verify_btn:
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    JkToastUtils.showCenterToast("请输入手机号");
                    return;
                }
                // Only the trimmed length is checked, so 11 characters of any kind pass.
                if (phoneInput.getText().toString().trim().length() != 11) {
                    JkToastUtils.showCenterToast("请输入正确手机号");
                    return;
                }
                // The two fields are compared untrimmed and exactly, so a space in only one of
                // them fails here even though the trimmed length check passed.
                if (!TextUtils.equals(phoneInput.getText().toString(), repeatPhoneInput.getText().toString())) {
                    JkToastUtils.showCenterToast("两次输入的手机号不一致");
                    return;
                }
                
                if (TextUtils.isEmpty(pwdInput.getText().toString().trim())) {
                    JkToastUtils.showCenterToast("请输入密码");
                    return;
                }
                
                String pwd = pwdInput.getText().toString().trim();
                String newPwd;
                // The password is encoded once, before the dialog opens; if encoding throws, the
                // trace is printed, no dialog appears and nothing is sent.
                try {
                    newPwd = PwdEncoder.encode(pwd);
                    String phone = phoneInput.getText().toString().trim();
                    // The dialog shows the trimmed number. On confirm, both phone fields are read
                    // again at that moment, the second one untrimmed, while the encoded password
                    // keeps the value from the tap.
                    new ConfirmDialog(this, phone, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            bindPhone(phoneInput.getText().toString().trim(), repeatPhoneInput.getText().toString(), newPwd);
                        }
                        
                        // Cancelling sends nothing and leaves the inputs as they are.
                        @Override
                        public void onCancel() {
                        
                        }
                    }).show();
                    
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;
            case R.id.img_no_verify_eyes:
                // Each tap flips the password between hidden and plain text, then moves the cursor
                // back to the end of the text.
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
        }
    }
    
    /**
     * Fills and posts the bind request; unlike the code-based bind, it carries the repeated number
     * and a fixed codetype of 1 in place of an SMS code.
     */
    public final void bindPhone(String phone, String repeatPhone, String pwd) {
        BindPhoneNoVerifyRequest bindPhoneNoVerifyRequest = new BindPhoneNoVerifyRequest();
        bindPhoneNoVerifyRequest.setToken(UserManager.getInstance().getToken());
        bindPhoneNoVerifyRequest.setUserid(UserManager.getInstance().getUserId());
        String imei_def = "";
        // From Android 6.0 the IMEI is read only when READ_PHONE_STATE has been granted, otherwise
        // an empty string is sent; older versions grant the permission at install, so it is read
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0 动态获取权限
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei_def = DeviceIdProvider.getImei();
            }
        } else {
            imei_def = DeviceIdProvider.getImei();
        }
        
        bindPhoneNoVerifyRequest.setMobile(phone);
        bindPhoneNoVerifyRequest.setRepeatMobile(repeatPhone);
        bindPhoneNoVerifyRequest.setCodetype("1");
        bindPhoneNoVerifyRequest.setPwd(pwd);
        bindPhoneNoVerifyRequest.setSysver(SystemInfo.getOsVersion());//系统版本
        bindPhoneNoVerifyRequest.setImei(imei_def);
        bindPhoneNoVerifyRequest.setMac(JkMacUtil.get().getMac());
        bindPhoneNoVerifyRequest.setAndroidid(JkPhoneUtils.readAndroidId());//android id
        bindPhoneNoVerifyRequest.setNetworktype(NetworkUtils.getNetworkType(AppGlobals.Companion.getApplication()));// 网络类型
        bindPhoneNoVerifyRequest.setOperator(JkPhoneUtils.getSimOperatorName());//运营商名称
        bindPhoneNoVerifyRequest.setMobilemode(JkPhoneUtils.getMobileModel());//手机型号
        bindPhoneNoVerifyRequest.setMobilebrand(JkPhoneUtils.getMobileBrand());//手机品牌
        bindPhoneNoVerifyRequest.setSim(JkPhoneUtils.getSimOperator());//SIM卡运营商
        
        // The body and the signature are both taken from the same filled request, so a field set
        // after these lines would be missing from both.
        String json = new Gson().toJson(bindPhoneNoVerifyRequest);
        String sppid = RequestSigner.sign(bindPhoneNoVerifyRequest);
        
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        
        WeakHashMap<String, String> params = new WeakHashMap<>();
        // The JSON body goes in under an empty-string key.
        params.put("", json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_BIND_PHONE_NO_VERIFY, headers, params, new IJkHttpCallback() {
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
                            // empty string makes each value text, so a null becomes the text null.
                            if (1 == loginResponse.getShareGuideItem().getIsShowGuide()) {
                                MyApplication.showArticleListGuide = loginResponse.getShareGuideItem().getIsShowGuide();
                                MyApplication.showArticleListGuideMaskTopPic = loginResponse.getShareGuideItem().getMaskTopPic() + "";
                                MyApplication.showArticleListGuideMaskBottomPic = loginResponse.getShareGuideItem().getMaskBottomPic() + "";
                                MyApplication.showArticleListGuideUserCenterPop = loginResponse.getShareGuideItem().getUserCenterPop() + "";
                            }
                        }
                        // Saves the phone argument, the trimmed first field, and then the login
                        // data from the response.
                        UserManager.getInstance().setPhone(phone);
                        UserManager.getInstance().saveLoginInfo(loginResponse);
                        // Type 0 opens home in a new task, type 1 posts the refresh event, and any
                        // other type just finishes.
                        if (type == 0) {
                            goToHomePage();
                        } else if (type == 1) {
                            JkEventBus.get().postEvent(new EventRefreshTxBind());
                        }
                        finish();
                    } else {
                        NetActionHelper.getInstance().action(BindPhoneNoVerifyActivity.this, loginResponse);
                    }
                    
                    
                } else {
                    // Reached when the body parses to null, as Gson does for an empty string.
                    JkToastUtils.showCenterToast("绑定失败:获取用户数据为空");
                }
                
                
            }
            
            @Override
            public void onReqFailed(String errorMsg) {
                // A network failure only shows a toast; the screen stays open with its inputs, so
                // the user can tap again.
                JkToastUtils.showCenterToast("绑定失败:" + errorMsg);
            }
        });
    }
    
    /**
     * Starts MainActivity with the new-task and clear-task flags so earlier screens are dropped;
     * the success path finishes this activity right after.
     */
    public final void goToHomePage() {
        Intent intent = new Intent(BindPhoneNoVerifyActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    
}
