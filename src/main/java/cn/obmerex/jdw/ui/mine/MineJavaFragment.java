/*
 * Profile tab showing the nickname, the user id and a round avatar, first from values UserManager
 * saved at login and then from the server. The info is requested each time the fragment becomes
 * visible, through onResume or onHiddenChanged. A successful answer stores the bindname in
 * UserManager and redraws the header, where showUserInfo fills any empty value from UserManager.
 * Taps on the three rows open the info screen, the feedback flow or the about screen.
 */
package cn.obmerex.jdw.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.activity.AboutUsActivity;
import cn.obmerex.jdw.activity.MineInfoActivity;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BaseRequestData;
import cn.obmerex.jdw.net.response.MineInfoResponse;

import com.google.gson.Gson;
import com.zenreren.libcommon.image.JkImageLoader;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.ArticleRouter;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.UserManager;

import java.util.WeakHashMap;

/**
 * 我的: 个人中心
 */
public class MineJavaFragment extends Fragment implements View.OnClickListener {

    public ImageView headImage;
    public TextView nickNameText;
    public TextView userIdText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_java, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headImage = view.findViewById(R.id.mine_head_image);
        nickNameText = view.findViewById(R.id.mine_nick_name);
        userIdText = view.findViewById(R.id.mine_user_id);
        view.findViewById(R.id.mine_info_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_feedback_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_about_layout).setOnClickListener(this);

        // 先显示登录时保存的信息
        showUserInfo(null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden by a show/hide transaction does not request here;
        // onHiddenChanged makes the request once it is shown.
        if (!isHidden()) {
            requestMineInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide does not call onResume, so becoming visible this way has to trigger the
        // request itself.
        if (!hidden) {
            requestMineInfo();
        }
    }

    /**
     * 请求个人中心信息
     */
    public final void requestMineInfo() {
        // The body is the JSON of a plain BaseRequestData, and the sppid header is its
        // RequestSigner signature.
        BaseRequestData requestData = new BaseRequestData();
        String json = new Gson().toJson(requestData);
        String sppid = RequestSigner.sign(requestData);

        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_MINE_INFO, headers, params, new JkHttpCallback<MineInfoResponse>() {
            @Override
            public void onReqSuc(MineInfoResponse bean) {
                // Skips a null body, and also any answer arriving before the views are bound,
                // since headImage is set only in onViewCreated.
                if (bean == null || headImage == null) {
                    return;
                }
                if ("1".equals(bean.getRet_code())) {
                    // bindname is saved before the header is redrawn, but it is not shown on this
                    // screen.
                    UserManager.getInstance().setBindName(bean.getBindname());
                    // These getters return "" for missing fields, which showUserInfo then replaces
                    // with the saved values.
                    showUserInfo(bean.getNickname(), bean.getHeadimg(), bean.getUserid());
                } else if (getActivity() != null) {
                    NetActionHelper.getInstance().action(getActivity(), bean);
                }
            }

            @Override
            public void onReqFail(String msg) {
                // A network failure is only logged, and the header keeps what it already showed.
                JkLogUtils.i("TAG", "个人中心请求失败:" + msg);
            }
        });
    }

    /**
     * 空值用登录时保存的信息
     */
    public final void showUserInfo(String nickName, String headImg, String userId) {
        // Each value falls back on its own. If the server sends an empty nickname but a head
        // image, the nickname comes from UserManager and the image from the server.
        if (TextUtils.isEmpty(nickName)) {
            nickName = UserManager.getInstance().getNickName();
        }
        if (TextUtils.isEmpty(headImg)) {
            headImg = UserManager.getInstance().getHeadImg();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUserId();
        }
        // A value still empty after the fallback shows as blank text, so the id line then reads
        // just "ID：".
        nickNameText.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
        userIdText.setText("ID：" + (TextUtils.isEmpty(userId) ? "" : userId));
        JkImageLoader.getInstance().loadCircleImageNet(headImage, headImg);
    }

    @Override
    public void onClick(View v) {
        // Without an activity the fragment is detached, and the intents below need one as context.
        if (getActivity() == null) {
            return;
        }
        // Each row id maps to one destination, and any other id does nothing.
        switch (v.getId()) {
            case R.id.mine_info_layout:
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
                break;
            case R.id.mine_feedback_layout:
                // The feedback screen is opened through ArticleRouter rather than a direct intent.
                ArticleRouter.getInstance().openFeedback(getActivity());
                break;
            case R.id.mine_about_layout:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
        }
    }
}
