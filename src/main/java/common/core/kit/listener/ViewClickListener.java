/*
 * Click listener base class that forwards each onClick unchanged to the abstract onViewClick.
 */
package common.core.kit.listener;

import android.view.View;

/**
 * 点击监听, 子类实现 onViewClick
 */
public abstract class ViewClickListener implements View.OnClickListener {

    public abstract void onViewClick(View view);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
