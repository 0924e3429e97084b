/*
 * Shows the about screen: a fixed title and version label, a back control that closes the screen,
 * and two taps that open the agreement and service pages through ArticleRouter, using URLs read
 * from ServiceConfig.
 */
package cn.obmerex.jdw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;

import app.base.common.utils.ArticleRouter;
import app.base.common.utils.ServiceConfig;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    public TextView  titleView;
    public LinearLayout backLayout;

    public TextView userAgreementView;
    public TextView versionView;
    public TextView serviceView;

    @Override
    public int onLayoutView() {
        return R.layout.activity_about;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        initViews();
    }

    /**
     * Looks up the views, sets the title and routes the back, agreement and service taps to this
     * activity's onClick; each view is used with no null check, so the layout from onLayoutView
     * must hold all five ids.
     */
    public final void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("关于我们");
        userAgreementView = findViewById(R.id.tv_agreement);
        serviceView = findViewById(R.id.tv_service);
        userAgreementView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        versionView = findViewById(R.id.tv_version);
        // The version is a fixed literal with a leading v, giving v1.2.5; it is not read from the
        // installed package.
        versionView.setText(String.format("v%s", "1.2.5"));
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_agreement:
                String url = ServiceConfig.getAgreementUrl();
                // A null or empty URL from ServiceConfig makes the tap do nothing instead of
                // opening an empty page.
                if (!TextUtils.isEmpty(url)) {
                    ArticleRouter.getInstance().openUrl(this, url);
                }
                break;
            case R.id.tv_service://咨询客服
                String url_service = ServiceConfig.getServiceUrl();
                if (!TextUtils.isEmpty(url_service)) {
                    ArticleRouter.getInstance().openUrl(this, url_service);
                }
                break;
        }
    }

}
