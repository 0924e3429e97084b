/*
 * Activity that only shows the activity_test layout; its post-creation hook does nothing.
 */
package cn.obmerex.jdw.test;

import android.os.Bundle;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;

public final class TestActivity extends BaseActivity {

    @Override
    public int onLayoutView() {
        return R.layout.activity_test;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
    }
}
