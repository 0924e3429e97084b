/*
 * Shows the current user's profile from UserManager: avatar in two views, nickname, user id, bind
 * name and phone, with the middle of a long phone number masked. refreshUserInfo runs on every
 * onResume, so returning from a bind page shows new data. It also sets phoneBound, which decides
 * whether the WeChat row opens the change-binding page or first asks the user to bind a phone.
 * Every route to a bind page picks between two pages by MyApplication.userBindPhonePageType.
 */
package cn.obmerex.jdw.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.base.MyApplication;

import com.zenreren.libcommon.image.JkImageLoader;
import com.zenreren.libcommon.utils.JkClipboardUtils;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkToastUtils;

import app.base.common.dialog.ConfirmDialog;
import app.base.common.utils.ArticleRouter;
import app.base.common.utils.UserManager;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backLayout;
    public TextView titleText;

    public ImageView avatarImage;
    public TextView nameText;
    public TextView phoneText;
    public ImageView avatarImageAlt;
    public TextView wechatBindText;
    public TextView copyButton;
    public TextView idText;
    public TextView bindStatusText;

    /**
     * Set only by refreshUserInfo; onResume runs it before the user can tap, so onClick sees the
     * state of the last refresh.
     */
    public boolean phoneBound = false;

    /**
     * Kept as a field so the listener's callbacks can dismiss it; each tap while no phone is bound
     * builds a new dialog and replaces the old one.
     */
    public ConfirmDialog dialog;

    @Override
    public int onLayoutView() {
        return R.layout.activity_mineinfo;
    }

    @Override
    public void onCreateAfter(Bundle bundle) {
        initStatusBar(android.R.color.transparent);
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateAfter picks up changes made on pages opened from
        // this one, such as a newly bound phone.
        refreshUserInfo();
    }

    public final void refreshUserInfo() {
        JkLogUtils.d("TAG", "MyApplication.userBindPhonePageType = " + MyApplication.userBindPhonePageType);

        JkImageLoader.getInstance().loadCircleImageNet(avatarImage, UserManager.getInstance().getHeadImg());
        JkImageLoader.getInstance().loadCircleImageNet(avatarImageAlt, UserManager.getInstance().getHeadImg());
        nameText.setText(UserManager.getInstance().getNickName());


        String userPhoneNum = UserManager.getInstance().getPhone();

        // An empty phone and a stored value that contains 绑定 are handled the same: both show the
        // bind link and route to a bind page.
        if (TextUtils.isEmpty(userPhoneNum)) {
            phoneBound = false;
            phoneText.setText("绑定>>");
            phoneText.setTextColor(Color.parseColor("#E4317B"));
            phoneText.setOnClickListener(view -> {
                // Type 1 opens one bind page and any other value opens the other; 2 is passed to
                // both as given.
                if (MyApplication.userBindPhonePageType == 1) {
                    ArticleRouter.getInstance().toBindPhonePage(MineInfoActivity.this, 2);
                } else {
                    ArticleRouter.getInstance().toBindPhoneNewPage(MineInfoActivity.this, 2);
                }
            });
        } else {
            if (userPhoneNum.contains("绑定")) {
                phoneBound = false;
                phoneText.setText("绑定>>");
                phoneText.setTextColor(Color.parseColor("#E4317B"));
                phoneText.setOnClickListener(view -> {
                    if (MyApplication.userBindPhonePageType == 1) {
                        ArticleRouter.getInstance().toBindPhonePage(MineInfoActivity.this, 2);
                    } else {
                        ArticleRouter.getInstance().toBindPhoneNewPage(MineInfoActivity.this, 2);
                    }
                });
            } else {
                phoneBound = true;
                // A bind listener set by an earlier unbound refresh is taken off.
                phoneText.setOnClickListener(null);
                phoneText.setTextColor(Color.parseColor("#333333"));
                // 手机号中间四位打码
                StringBuilder stringBuilder = new StringBuilder(userPhoneNum);
                String displayPhone;
                // Masking needs more than 10 characters: 13812345678 becomes 138****5678, with
                // indexes 3 to 6 replaced; shorter values are shown whole.
                if (stringBuilder.length() > 10) {
                    stringBuilder.replace(3, 7, "****");
                    displayPhone = stringBuilder.toString();
                } else {
                    displayPhone = userPhoneNum;
                }
                phoneText.setText(displayPhone);
            }
        }

        idText.setText(UserManager.getInstance().getUserId());
        // The bind name is shown only when it is non-null, non-empty and not "0"; otherwise the
        // text says 未绑定.
        if (UserManager.getInstance().getBindName() != null && !"".equals(UserManager.getInstance().getBindName()) && !"0".equals(UserManager.getInstance().getBindName())) {
            bindStatusText.setText(UserManager.getInstance().getBindName());
        } else {
            bindStatusText.setText("未绑定");
        }

        // The copy button is shown only when the user code is non-empty.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserCode())) {
            copyButton.setVisibility(View.VISIBLE);
        } else {
            copyButton.setVisibility(View.GONE);
        }

    }

    /**
     * Back, copy and the WeChat row use onClick; the phone row's listener is set in
     * refreshUserInfo because it depends on whether a phone is bound.
     */
    public final void initViews() {
        backLayout = findViewById(R.id.login_back);
        titleText = findViewById(R.id.tv_title_center);
        titleText.setText("个人信息");

        avatarImage = findViewById(R.id.minepage_header);
        nameText = findViewById(R.id.minepage_name);
        phoneText = findViewById(R.id.minepage_phone);
        avatarImageAlt = findViewById(R.id.mineinfo_userimage);
        wechatBindText = findViewById(R.id.mineinfo_wx_bind);
        copyButton = findViewById(R.id.mineinfo_copy);
        idText = findViewById(R.id.mineinfo_id);
        bindStatusText = findViewById(R.id.minepage_vip);

        backLayout.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        wechatBindText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.mineinfo_copy:
                JkClipboardUtils.get().copyStrToClipboard(UserManager.getInstance().getUserId());
                JkToastUtils.showCenterToast("复制成功");
                break;
            case R.id.mineinfo_wx_bind:
                if (phoneBound) {
                    ArticleRouter.getInstance().toChangeWechatBind(MineInfoActivity.this);
                } else {
                    // Confirming dismisses the dialog and routes to a bind page the same way as
                    // the phone row; cancelling only dismisses it.
                    dialog = new ConfirmDialog(this, "更换绑定微信需要先绑定手机号", "确认", "取消", new ConfirmDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            if (MyApplication.userBindPhonePageType == 1) {
                                ArticleRouter.getInstance().toBindPhonePage(MineInfoActivity.this, 2);
                            } else {
                                ArticleRouter.getInstance().toBindPhoneNewPage(MineInfoActivity.this, 2);
                            }
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
