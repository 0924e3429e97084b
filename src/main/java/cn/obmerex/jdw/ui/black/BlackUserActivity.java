/*
 * Shows the activity_black_user screen under a transparent status bar, where the single button
 * opens the feedback screen through ArticleRouter. The view is looked up and wired in
 * onCreateAfter, after the base class has set the layout returned by onLayoutView.
 */
package cn.obmerex.jdw.ui.black;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;

import common.core.kit.listener.ViewClickListener;
import app.base.common.utils.ArticleRouter;

public final class BlackUserActivity extends BaseActivity {
    /**
     * Assigned in onCreateAfter; null before then.
     */
    public LinearLayout mButton;

    @Override
    public int onLayoutView() {
        return R.layout.activity_black_user;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        mButton = findViewById(R.id.black_user_to_feedback);
        mButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // BlackUserActivity.this is needed because plain this would refer to the listener.
                ArticleRouter.getInstance().openFeedback(BlackUserActivity.this);
            }
        });
    }
}
