/*
 * Invite screen: sets a transparent status bar and a titled toolbar whose back area finishes the
 * activity, then hosts an InvImageCodeQQFragment in R.id.inv_code_container.
 */
package cn.obmerex.jdw.ui.inv;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;

/**
 * 邀请码图片页，内容为QQ邀请二维码
 */
public final class InvCodeImageActivity extends BaseActivity {
    public LinearLayout ll_backLayout;
    public TextView tv_tool_bar_title;

    @Override
    public int onLayoutView() {
        return R.layout.activity_inv_code_image;
    }

    @Override
    public void onCreateAfter(@Nullable Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        ll_backLayout = findViewById(R.id.ll_backLayout);
        tv_tool_bar_title = findViewById(R.id.tv_tool_bar_title);
        tv_tool_bar_title.setText("邀请好友");
        ll_backLayout.setOnClickListener(v -> finish());
        // Added only on first creation. After recreation the FragmentManager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.inv_code_container, new InvImageCodeQQFragment())
                    .commit();
        }
    }
}
