/*
 * Reacts to a server response according to its ret_action field: sending the user to login,
 * showing the response message in a toast, or opening the banned screen. When no action is given,
 * it shows the message, or a fixed fallback text if the message is also empty. One lazily created
 * instance is shared through getInstance.
 */
package cn.obmerex.jdw.net;

import android.app.Activity;
import android.text.TextUtils;

import cn.obmerex.jdw.net.response.BaseResponseData;

import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkToastUtils;

import app.base.common.utils.ArticleRouter;

/**
 * 网络请求之后的处理文档
 */
public class NetActionHelper {
    public static NetActionHelper instance;

    /**
     * The instance is created on the first call and reused afterwards; the field is public, so
     * other code can replace or clear it.
     */
    public static NetActionHelper getInstance() {
        if (instance == null) {
            instance = new NetActionHelper();
        }
        return instance;
    }

    public void action(Activity activity, BaseResponseData responseData) {
        // A null or empty action skips the switch and goes to the message-only branch below.
        if (!TextUtils.isEmpty(responseData.getRet_action())) {
            switch (responseData.getRet_action()) {
                case "login":
                    ArticleRouter.getInstance().toLoginActivity(activity);
                    break;
                case "toast":
                    // Prefixing "" makes a null message appear as the text "null" instead of
                    // throwing.
                    JkToastUtils.showCenterToast("" + responseData.getMsg_desc());
                    break;
                case "fenghao":
                    try {
                        // A live activity launches the banned screen itself; a finishing one falls
                        // back to the application context. Routing errors are caught and only
                        // printed.
                        if (!activity.isFinishing()) {
                            JkLogUtils.i("TAG", "act not finish");
                            ArticleRouter.getInstance().toBannedActivity(activity);
                        } else {
                            JkLogUtils.i("TAG", "act finish");
                            ArticleRouter.getInstance().toBannedActivityFromContext(activity.getApplicationContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Unknown action values behave exactly like "toast".
                    JkToastUtils.showCenterToast("" + responseData.getMsg_desc());
                    break;
            }
        } else {
            if (!TextUtils.isEmpty(responseData.getMsg_desc())) {
                JkToastUtils.showCenterToast("" + responseData.getMsg_desc());
            } else {
                // Reached only when both the action and the message are empty.
                JkToastUtils.showCenterToast("获取数据失败...");
            }
        }
    }

}
