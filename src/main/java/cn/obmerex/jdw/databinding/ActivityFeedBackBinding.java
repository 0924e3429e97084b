/*
 * Binds activity_feed_back, which declares no variables. The constructor looks up the refresh
 * container and the list once by id. Every binding hook is a no-op, so setVariable rejects any
 * variable and there is never pending work to execute.
 */
package cn.obmerex.jdw.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;

import com.liaoinstan.springview.widget.SpringView;

/**
 * activity_feed_back 的绑定类 (布局没有变量)
 */
public class ActivityFeedBackBinding extends ViewDataBinding {

    @NonNull
    public final SpringView feedBackSpringView;
    @NonNull
    public final RecyclerView feedBackListView;

    public ActivityFeedBackBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero local fields, because the layout observes nothing; onFieldChange is therefore never
        // given anything to track.
        super(bindingComponent, root, 0);
        feedBackSpringView = root.findViewById(R.id.feed_back_spring_view);
        feedBackListView = root.findViewById(R.id.feed_back_list_view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
