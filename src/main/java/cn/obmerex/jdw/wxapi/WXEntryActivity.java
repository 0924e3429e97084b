/*
 * Receives WeChat SDK callbacks through MyApplication's API object in both onCreate and
 * onNewIntent. Requests and non-auth responses finish at once. An auth response is routed by
 * sticky EventBus events posted before WeChat was opened: EventRebindWxData selects
 * official-account binding, EventChangeWxData selects changing the bound WeChat, and neither
 * selects login. Both sticky events are removed on each auth response, success or not, so a later
 * auth cannot reuse them. Each branch posts through the shared post helper and finishes once its
 * callback reports.
 */
package cn.obmerex.jdw.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.obmerex.jdw.MainActivity;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.model.event.EventChangeWxData;
import cn.obmerex.jdw.model.event.EventRebindWxData;
import cn.obmerex.jdw.model.event.EventUserChangeWxFail;
import cn.obmerex.jdw.model.event.EventUserChangeWxSuc;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BindGZHRequest;
import cn.obmerex.jdw.net.request.BindWXRequest;
import cn.obmerex.jdw.net.request.UserChangeWXRequest;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.net.response.UserLoginResponse;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.zenreren.libcommon.AppGlobals;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkMacUtil;
import com.zenreren.libcommon.utils.JkPhoneUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.NetworkUtils;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.UserManager;

import lib.common.device.util.DeviceIdProvider;
import lib.common.device.util.SystemInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.WeakHashMap;

/**
 * 微信回调: 授权登录、更换绑定微信、绑定公众号, 分享结果直接关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when this activity is reused.
        setIntent(intent);
        MyApplication.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (!(baseResp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // 绑定公众号: AndroidJsUtils在拉起微信前发出粘性事件
        EventRebindWxData rebindWxData = EventBus.getDefault().getStickyEvent(EventRebindWxData.class);
        if (rebindWxData != null) {
            EventBus.getDefault().removeStickyEvent(rebindWxData);
        }
        // 更换微信: VerifyPhoneActivity在拉起微信前发出粘性事件
        boolean changeWx = EventBus.getDefault().removeStickyEvent(EventChangeWxData.class) != null;
        // On failure, only the change flow without a binding reports through EventUserChangeWxFail
        // for its subscriber. Binding and login failures show a toast instead.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (rebindWxData == null && changeWx) {
                JkEventBus.get().postEvent(new EventUserChangeWxFail("微信授权失败"));
            } else {
                JkToastUtils.showCenterToast("微信授权失败");
            }
            finish();
            return;
        }
        String code = ((SendAuth.Resp) baseResp).code;
        // Binding wins when both sticky events were present. With neither present, the code is
        // treated as a login.
        if (rebindWxData != null) {
            bindGzh(code);
        } else if (changeWx) {
            changeWx(code);
        } else {
            wxLogin(code);
        }
    }

    public final void wxLogin(String code) {
        // From API 23, READ_PHONE_STATE is a runtime permission, so the IMEI is read only when it
        // has been granted. Below that it is read directly; otherwise it stays empty.
        String imei = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imei = DeviceIdProvider.getImei();
            }
        } else {
            imei = DeviceIdProvider.getImei();
        }
        BindWXRequest loginRequest = new BindWXRequest();
        loginRequest.setWxcode(code);
        loginRequest.setSysver(SystemInfo.getOsVersion());
        loginRequest.setImei(imei);
        loginRequest.setMac(JkMacUtil.get().getMac());
        loginRequest.setAndroidid(JkPhoneUtils.readAndroidId());
        loginRequest.setNetworktype(NetworkUtils.getNetworkType(AppGlobals.Companion.getApplication()));
        loginRequest.setOperator(JkPhoneUtils.getSimOperatorName());
        loginRequest.setMobilemode(JkPhoneUtils.getMobileModel());
        loginRequest.setMobilebrand(JkPhoneUtils.getMobileBrand());
        loginRequest.setSim(JkPhoneUtils.getSimOperator());
        post(AppUrl.APP_LOGIN_WX, new Gson().toJson(loginRequest), RequestSigner.sign(loginRequest), new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                UserLoginResponse loginResponse = new Gson().fromJson(response, UserLoginResponse.class);
                if (loginResponse != null) {
                    if ("1".equals(loginResponse.getRet_code())) {
                        // The guide fields in MyApplication are written only when the response
                        // asks for the guide (isShowGuide 1). Otherwise the earlier values stay.
                        if (loginResponse.getShareGuideItem() != null && 1 == loginResponse.getShareGuideItem().getIsShowGuide()) {
                            MyApplication.showArticleListGuide = loginResponse.getShareGuideItem().getIsShowGuide();
                            MyApplication.showArticleListGuideMaskTopPic = loginResponse.getShareGuideItem().getMaskTopPic() + "";
                            MyApplication.showArticleListGuideMaskBottomPic = loginResponse.getShareGuideItem().getMaskBottomPic() + "";
                            MyApplication.showArticleListGuideUserCenterPop = loginResponse.getShareGuideItem().getUserCenterPop() + "";
                        }
                        // 微信登录的返回里没有手机号, 不留上一个账号的
                        UserManager.getInstance().setPhone("");
                        UserManager.getInstance().saveLoginInfo(loginResponse);
                        Intent mainIntent = new Intent(WXEntryActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK discards the existing task, so MainActivity
                        // starts fresh under the new login and back cannot return to earlier
                        // screens.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    } else {
                        NetActionHelper.getInstance().action(WXEntryActivity.this, loginResponse);
                    }
                } else {
                    JkToastUtils.showCenterToast("登录失败:用户数据为空");
                }
                // finish runs for success, server error and null parse alike.
                finish();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                JkToastUtils.showCenterToast("登录失败:" + errorMsg);
                finish();
            }
        });
    }

    public final void changeWx(String code) {
        // The app id comes from WechatSp, the same source bindGzh uses.
        UserChangeWXRequest changeRequest = new UserChangeWXRequest(WechatSp.with(this).getWxAppIdValue(), code);
        post(AppUrl.APP_USER_CHANGE_WX, new Gson().toJson(changeRequest), RequestSigner.sign(changeRequest), new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                UserLoginResponse changeResponse = new Gson().fromJson(response, UserLoginResponse.class);
                // Success needs a parsed response with ret_code "1", and it passes the new picture
                // and name on in the event. Every other outcome posts EventUserChangeWxFail with
                // the server message, a fixed parse-failure text, or the network error. This flow
                // shows no toast itself.
                if (changeResponse != null && "1".equals(changeResponse.getRet_code())) {
                    JkEventBus.get().postEvent(new EventUserChangeWxSuc(changeResponse.getUserpic(), changeResponse.getUsername()));
                } else {
                    JkEventBus.get().postEvent(new EventUserChangeWxFail(changeResponse != null ? changeResponse.getMsg_desc() : "数据解析失败"));
                }
                finish();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                JkEventBus.get().postEvent(new EventUserChangeWxFail(errorMsg));
                finish();
            }
        });
    }

    public final void bindGzh(String code) {
        BindGZHRequest bindRequest = new BindGZHRequest();
        bindRequest.setWxappid(WechatSp.with(this).getWxAppIdValue());
        bindRequest.setWxcode(code);
        post(AppUrl.APP_BIND_GZH, new Gson().toJson(bindRequest), RequestSigner.sign(bindRequest), new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                BaseResponseData responseData = new Gson().fromJson(response, BaseResponseData.class);
                // A null parse result closes the screen silently, with no toast.
                if (responseData != null) {
                    if ("1".equals(responseData.getRet_code())) {
                        JkToastUtils.showCenterToast("绑定成功");
                    } else {
                        NetActionHelper.getInstance().action(WXEntryActivity.this, responseData);
                    }
                }
                finish();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                JkToastUtils.showCenterToast("绑定失败:" + errorMsg);
                finish();
            }
        });
    }

    /**
     * Shared by all three flows. The signature goes in the sppid header, the JSON body is the only
     * params entry, and the URL is AppUrl.getHOST() plus path.
     */
    public final void post(String path, String reqJson, String sppid, IJkHttpCallback callback) {
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", reqJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + path, headers, params, callback);
    }
}
