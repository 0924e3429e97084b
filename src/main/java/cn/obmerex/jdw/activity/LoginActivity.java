/*
 * Gives two ways to log in: WeChat authorization or phone login. The WeChat path saves the share
 * app id and package name with WechatSp, checks that the WeChat client is installed, and sends a
 * SendAuth request through the API object from MyApplication. The phone path hands off to
 * ArticleRouter.
 */
package cn.obmerex.jdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.base.MyApplication;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.WechatSp;
import com.zenreren.libcommon.utils.JkPackageUtils;
import com.zenreren.libcommon.utils.JkToastUtils;

import app.base.common.utils.ArticleRouter;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout wechatLoginLayout;
    public LinearLayout phoneLoginLayout;

    @Override
    public int onLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreateAfter(Bundle bundle) {
        initStatusBar(android.R.color.transparent);
        initViews();
    }

    public final void initViews() {
        wechatLoginLayout = findViewById(R.id.wechat_login_layout);
        phoneLoginLayout = findViewById(R.id.phone_login_layout);

        wechatLoginLayout.setOnClickListener(this);
        phoneLoginLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_login_layout:
                // The app id and package name are saved before the install check, so they are
                // stored even when the WeChat client is missing.
                WechatSp.with(this).putString("wechat_share_appid_key", getString(R.string.share_wx_app_id));
                WechatSp.with(this).putString("wechat_share_pkg_key", getString(R.string.share_wx_app_package_name));
                if (JkPackageUtils.checkApkExits("com.tencent.mm")) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "carjob_wx_login";
                    // sendReq only hands the request over; this activity stays open and gets no
                    // reply in this method, so the toast only reports that WeChat is starting.
                    MyApplication.getWxApi().sendReq(req);
                    JkToastUtils.showToast("正在启动微信...");
                } else {
                    JkToastUtils.showToast("请先安装微信客户端");
                }
                break;
            case R.id.phone_login_layout:
                ArticleRouter.getInstance().toPhoneLogin(this);
                break;
            default:
                break;
        }
    }
}
