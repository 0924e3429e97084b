/*
 * Resets a forgotten password by SMS code: the user types a phone number, asks for a code, then
 * submits the number, the code and a new password. Tapping send-code disables that button, starts
 * a 60-second countdown and posts the code request straight away. If that request fails, the
 * countdown is ended early so the button can be tapped again. Submitting checks each field,
 * encodes the password with PwdEncoder, and posts it with device details and a signed sppid
 * header. A reply with ret_code "1" is saved as the logged-in user and the app restarts at
 * MainActivity in a fresh task; any other code goes to NetActionHelper.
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
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BindPhoneRequest;
import cn.obmerex.jdw.net.request.PhoneCodeRequest;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.net.response.UserLoginResponse;

import com.google.gson.Gson;
import com.zenreren.libcommon.AppGlobals;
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

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public TextView titleText;

    public TextView sendCodeText;

    public EditText phoneEdit;

    public EditText codeEdit;

    public EditText pwdEdit;

    public TextView nextText;
    public ImageView pwdShowImage;

    /**
     * Shared by startCountdown, onDestroy and the code request's failure callback; the same
     * instance is restarted on each send, so only one countdown runs at a time.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {//这里传入的是总时间和间隔时间
        @Override
        public void onFinish() {
            // Only onFinish re-enables the button; onDestroy cancels the timer when the page goes.
            sendCodeText.setClickable(true);         //时间到了后将点击时间重新设置true
            sendCodeText.setText("获取验证码");                      //按钮文字恢复为“获取验证码”
        }

        @Override
        public void onTick(long millisUntilFinished) {                  // 计时过程显示
            // Integer division drops the fraction, so 45800 ms left shows as "45S" and the last
            // tick shows a small number before onFinish restores the text.
            sendCodeText.setText(millisUntilFinished /1000 +"S");
        }
    };

    @Override
    public int onLayoutView() {
        return R.layout.activity_findpassword;
    }
    @Override
    public void onCreateAfter(Bundle bundle) {
        initStatusBar(android.R.color.transparent);
        initViews();
    }

    /**
     * Must run before any click or timer tick, since onClick, the timer and the request callbacks
     * all use the view fields set here; four views are wired to this activity's onClick.
     */
    public final void initViews() {
        backLayout = findViewById(R.id.login_back);
        titleText = findViewById(R.id.tv_title_center);
        titleText.setText("忘记密码");

        sendCodeText = findViewById(R.id.fp_sendcode);
        sendCodeText.setOnClickListener(this);

        phoneEdit = findViewById(R.id.fp_phonenum);
        phoneEdit.setHint("请输入已绑定手机号");
        codeEdit = findViewById(R.id.fp_code);
        pwdEdit = findViewById(R.id.fp_pwd);
        nextText = findViewById(R.id.fp_next);

        pwdShowImage = findViewById(R.id.login_pwd_is_show);

        nextText.setOnClickListener(this);
        pwdShowImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);


        // 过滤掉空格
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            // A typed space is dropped, and pasted text loses its spaces.
            String speChat = " ";
            if (source.toString().contains(speChat)) {
                return source.toString().replace(speChat, "");
            }
            // Returning null keeps the typed text unchanged, so only input that holds a space is
            // rewritten.
            return null;
        };
        // setFilters replaces the field's whole filter list with this one filter; the phone and
        // code fields get no filter.
        pwdEdit.setFilters(new InputFilter[]{inputFilter});
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the current task first, so Back from MainActivity
     * cannot return to this page or to the login pages before it.
     */
    public final void startMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel(); // no more ticks into the views of a page that is gone
        super.onDestroy();
    }

    /**
     * False means the password field is masked; only the eye icon in onClick flips it, and the
     * icon image is switched with it.
     */
    public boolean pwdVisible = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fp_next:
                // The raw text is checked first and the trimmed text after, so a number of only
                // spaces, e.g. "   ", passes here and is refused by the next check.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    JkToastUtils.showCenterToast("请输入手机号");
                    return;
                }
                String phoneNum = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    JkToastUtils.showCenterToast("手机号不能为空");
                    return;
                }

                String inCode = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inCode)) {
                    JkToastUtils.showCenterToast("验证码不能为空");
                    return;
                }

                // The filter already strips spaces, so trim here only removes other leading or
                // trailing whitespace such as tabs or line breaks.
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    JkToastUtils.showCenterToast("密码不能为空");
                    return;
                }
                // If encoding throws, the stack trace is printed and no request is sent; the user
                // sees no message.
                try {
                    String ciphertext = PwdEncoder.encode(pwd);
                    resetPassword(phoneNum, inCode, ciphertext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.fp_sendcode:
                // Only an empty number, after trimming, is refused; the number's format is not
                // checked before the code is requested.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    JkToastUtils.showCenterToast("请输入手机号");
                    return;
                }
                startCountdown();
                break;
            case R.id.login_pwd_is_show:
                // Each tap switches between masked and plain text; setSelection then puts the
                // cursor back at the end of the password.
                if (pwdVisible) {
                    pwdVisible = false;
                    pwdShowImage.setImageResource(R.drawable.password_hide);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEdit.setSelection(pwdEdit.getText().length());
                } else {
                    pwdShowImage.setImageResource(R.drawable.password_show);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisible = true;
                    pwdEdit.setSelection(pwdEdit.getText().length());
                }

                break;
            case R.id.login_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * The button is disabled and the timer started before the request goes out, so further taps
     * cannot send a second request while the first is pending; onReqFailed undoes both.
     */
    public final void startCountdown() {
        sendCodeText.setClickable(false);         //设置不能点击
        countDownTimer.start();    //开始计时
        // The number is trimmed here as it is for the reset request.
        requestPhoneCode(phoneEdit.getText().toString().trim());
    }

    /**
     * Builds the reset request from the three checked values plus device details, signs it, and
     * posts it; a success reply logs the user in.
     */
    public final void resetPassword(String phoneNum, String smsCode, String passwd) {

        // 仅在已授予读取手机状态权限时获取IMEI
        String imei = "";
        // From Android 6.0 (M) READ_PHONE_STATE is granted at run time, so the IMEI is read only
        // once it is granted and is otherwise sent as an empty string; older versions read it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                imei = DeviceIdProvider.getImei();
            }
        } else {
            imei = DeviceIdProvider.getImei();
        }

        BindPhoneRequest bindPhoneRequest = new BindPhoneRequest();
        bindPhoneRequest.setMobile(phoneNum);
        bindPhoneRequest.setSmscode(smsCode);
        bindPhoneRequest.setPwd(passwd);
        bindPhoneRequest.setSysver(SystemInfo.getOsVersion());
        bindPhoneRequest.setImei(imei);
        bindPhoneRequest.setMac(JkMacUtil.get().getMac());
        bindPhoneRequest.setAndroidid(JkPhoneUtils.readAndroidId());
        bindPhoneRequest.setNetworktype(NetworkUtils.getNetworkType(AppGlobals.Companion.getApplication()));
        bindPhoneRequest.setOperator(JkPhoneUtils.getSimOperatorName());
        bindPhoneRequest.setMobilemode(JkPhoneUtils.getMobileModel());
        bindPhoneRequest.setMobilebrand(JkPhoneUtils.getMobileBrand());
        bindPhoneRequest.setSim(JkPhoneUtils.getSimOperator());
        // The JSON body and the sppid signature are both made from the fully filled request, so a
        // field set after this point would be neither sent nor signed.
        String reqJson = new Gson().toJson(bindPhoneRequest);
        String sppid = RequestSigner.sign(bindPhoneRequest);
        WeakHashMap urlHeader = new WeakHashMap();
        urlHeader.put("sppid", sppid);

        WeakHashMap data = new WeakHashMap();
        // The whole JSON string goes in as one value under an empty key rather than as separate
        // form fields.
        data.put("", reqJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_RESET_PWD_BY_CODE, urlHeader, data, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                // Gson returns null for an empty response, which falls through to the
                // empty-user-data toast below.
                UserLoginResponse userLoginResponse = new Gson().fromJson(response, UserLoginResponse.class);
                if (userLoginResponse != null) {
                    // Only ret_code "1" counts as success; any other code is passed with this
                    // activity to NetActionHelper, and the page stays open.
                    if ("1".equals(userLoginResponse.getRet_code())) {
                        // The guide values are copied into MyApplication's static fields only when
                        // the guide item exists and its flag equals 1; otherwise the earlier
                        // values stay. Adding "" turns each value into a String.
                        if (userLoginResponse.getShareGuideItem() != null && 1 == userLoginResponse.getShareGuideItem().getIsShowGuide()) {
                            MyApplication.showArticleListGuide = userLoginResponse.getShareGuideItem().getIsShowGuide();
                            MyApplication.showArticleListGuideMaskTopPic = userLoginResponse.getShareGuideItem().getMaskTopPic() + "";
                            MyApplication.showArticleListGuideMaskBottomPic = userLoginResponse.getShareGuideItem().getMaskBottomPic() + "";
                            MyApplication.showArticleListGuideUserCenterPop = userLoginResponse.getShareGuideItem().getUserCenterPop() + "";
                        }
                        // The phone typed on this page is stored for the user; MineInfoActivity
                        // reads it back through getPhone and masks it for display.
                        UserManager.getInstance().setPhone(phoneNum);
                        UserManager.getInstance().saveLoginInfo(userLoginResponse);
                        startMainActivity();
                        // Finishing after starting MainActivity closes this page as well, even
                        // though CLEAR_TASK has already emptied the task.
                        finish();
                    } else {
                        NetActionHelper.getInstance().action(ForgetPwdActivity.this, userLoginResponse);
                    }
                } else {
                    JkToastUtils.showCenterToast("修改密码失败:用户数据为空");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A transport failure leaves the form as typed, so the user can submit again.
                JkToastUtils.showCenterToast("修改密码失败:" + errorMsg);
            }
        });
    }


    /**
     * Sent with codetype "2" as given; it is signed and posted the same way as resetPassword's
     * request.
     */
    public final void requestPhoneCode(String phoneNum) {
        PhoneCodeRequest phoneCodeRequest = new PhoneCodeRequest();
        phoneCodeRequest.setCodetype("2");
        phoneCodeRequest.setMobile(phoneNum);
        String reqJson = new Gson().toJson(phoneCodeRequest);
        String sppid = RequestSigner.sign(phoneCodeRequest);
        WeakHashMap urlHeader = new WeakHashMap();
        urlHeader.put("sppid", sppid);

        WeakHashMap data = new WeakHashMap();
        data.put("", reqJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_PHONE_CODE, urlHeader, data, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                BaseResponseData baseResponseData = new Gson().fromJson(response, BaseResponseData.class);
                if (baseResponseData != null) {
                    // A reply other than "1" goes to NetActionHelper but leaves the countdown
                    // running; only onReqFailed ends it early.
                    if (!"1".equals(baseResponseData.getRet_code())) {
                        NetActionHelper.getInstance().action(ForgetPwdActivity.this, baseResponseData);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // No code was sent: the button is offered again at once.
                countDownTimer.cancel();
                // cancel() alone does not call onFinish, so it is called directly; onFinish is
                // what restores the button's text and lets it be tapped again.
                countDownTimer.onFinish();
                JkToastUtils.showCenterToast("发送验证码失败!" + errorMsg);
            }
        });
    }
}
