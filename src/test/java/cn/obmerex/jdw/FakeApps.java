package cn.obmerex.jdw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.obmerex.jdw.wxapi.WXEntryActivity;

/** WeChat and QQ as fake installed packages; reads back what the app hands them and plays WeChat's answers. */
public final class FakeApps {
    public static final String WECHAT = "com.tencent.mm", QQ = "com.tencent.mobileqq";

    /** WeChat gets the certificate and API level that the WeChat SDK checks before sending. */
    public static void install(String packageName) throws ReflectiveOperationException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Other packages are installed bare, because only their presence is checked.
        if (WECHAT.equals(packageName)) {
            // The signature is read from the SDK's own private field, so the fake package carries
            // whatever certificate this SDK version expects.
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) cert.get(null))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000000);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Drops the activities started so far (e.g. the main screen's permission request). */
    public static void forgetStarted() {
        // Each call removes one started intent, so the empty loop drains the queue until it
        // returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The next activity the app starts from any of its contexts. */
    public static Intent awaitStarted() throws InterruptedException {
        // A 10 s wall-clock limit. The looper is idled between polls because a start may come from
        // a posted task.
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no activity started");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return intent;
    }

    public static Intent awaitWx() throws InterruptedException {
        Intent intent = awaitStarted();
        // Requests that go through the SDK are addressed to this WeChat component. Any other start
        // fails here.
        if (!"com.tencent.mm.plugin.base.stub.WXEntryActivity".equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not a WeChat request: " + intent);
        }
        return intent;
    }

    public static SendMessageToWX.Req awaitWxRequest() throws InterruptedException {
        // Rebuilds the request object from the extras the SDK wrote.
        return new SendMessageToWX.Req(awaitWx().getExtras());
    }

    public static String appId(Intent wx) {
        // Strips the request prefix and leaves only the app id the app sent.
        return wx.getStringExtra("_mmessage_content").replace("weixin://sendreq?appid=", "");
    }

    /** The auth request the app sent to WeChat, or null when the intent is not one. */
    public static SendAuth.Req authRequest(Intent sent) {
        if (sent == null || sent.getComponent() == null || !WECHAT.equals(sent.getComponent().getPackageName())) {
            return null;
        }
        return new SendAuth.Req(sent.getExtras());
    }

    /** WeChat's answer to an auth request, as the SDK delivers it to WXEntryActivity. */
    public static Intent authAnswer(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "carjob_wx_login";
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // An answer uses sendresp and the receiving app's own package, where a request uses
        // sendreq and an app id.
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getPackageName();
        // The content, SDK level and package passed to a.a are the same values as the extras
        // below, so they must change together.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, WECHAT)
                .putExtra(ConstantsAPI.CHECK_SUM, a.a(content, Build.SDK_INT, WECHAT));
    }
}
