package cn.obmerex.jdw.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.obmerex.jdw.wxapi.WXEntryActivity;

/** The WeChat app as the SDK sees it: an installed com.tencent.mm with WeChat's signature, and its answers. */
final class FakeWeChat {
    static final String PKG = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;

    static void install() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The auth request the app sent to WeChat, or null when the intent is not one. */
    static SendAuth.Req authRequest(Intent sent) {
        if (sent == null || sent.getComponent() == null || !PKG.equals(sent.getComponent().getPackageName())) {
            return null;
        }
        return new SendAuth.Req(sent.getExtras());
    }

    /** WeChat's answer to an auth request, as the SDK delivers it to WXEntryActivity. */
    static Intent authAnswer(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "carjob_wx_login";
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getPackageName();
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, PKG)
                .putExtra(ConstantsAPI.CHECK_SUM, a.a(content, Build.SDK_INT, PKG));
    }
}
