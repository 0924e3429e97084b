/*
 * Maps two of the app's layout ids to their generated binding classes for single-view inflation.
 * For any other layout, a multi-view root, a tag lookup or a BR id, it answers null or 0.
 */
package cn.obmerex.jdw;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obmerex.jdw.databinding.ActivityFeedBackBinding;
import cn.obmerex.jdw.databinding.FragmentArticleContentBinding;

/**
 * 应用的布局 -> 绑定类
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_feed_back) {
            return new ActivityFeedBackBinding(component, view);
        }
        if (layoutId == R.layout.fragment_article_content) {
            return new FragmentArticleContentBinding(component, view);
        }
        // Returning null lets the merged mapper in androidx.databinding try its other mappers.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
