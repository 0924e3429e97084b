/*
 * Hosts two ranking lists in one child container and switches between them with hide and show
 * transactions. The city tab row appears only when MyApplication holds a city id other than -1 and
 * a non-empty city name; otherwise it is hidden. Either way the national list, HotListFragment, is
 * shown first. A tab click recolors both labels and calls switchFragment with the target class
 * name, which is also the fragment tag, so each list is created once and reused later.
 */
package cn.obmerex.jdw.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.MyApplication;

import com.zenreren.libcommon.utils.JkToastUtils;

/**
 * 热文父Fragment  用于切换全国榜单和城市榜单
 */
public final class HotListParentFragment extends Fragment {


    public LinearLayout mCityLayout;
    public TextView mCountryText, mCityText;
    /**
     * The child list shown last; switchFragment hides it before showing another.
     */
    public Fragment mShowFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.hot_list_fragment_layout, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCityLayout = view.findViewById(R.id.hot_article_list_city_layout);
        mCountryText = view.findViewById(R.id.hot_article_list_country_text);
        mCityText = view.findViewById(R.id.hot_article_list_city_text);

        // Both a city id and a city name are needed before the city tab is offered, since the name
        // becomes the tab label.
        if (-1 != MyApplication.mCityTypeId && MyApplication.mCityTypeName.length() > 0) {
            mCityLayout.setVisibility(View.VISIBLE);
            mCityText.setText("" + MyApplication.mCityTypeName);
            mCountryText.setText("全国排行");
            switchFragment(HotListFragment.class.getName());
        } else {
            showDefaultTab();
            mCityLayout.setVisibility(View.GONE);
        }

        mCountryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The selected tab gets red text on white and the other grey text on light grey;
                // the city handler below applies the opposite colors.
                mCountryText.setTextColor(Color.parseColor("#FF3432"));
                mCountryText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                mCityText.setTextColor(Color.parseColor("#666666"));
                mCityText.setBackgroundColor(Color.parseColor("#F3F0F0"));
                switchFragment(HotListFragment.class.getName());
            }
        });
        mCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                mCountryText.setTextColor(Color.parseColor("#666666"));
                mCountryText.setBackgroundColor(Color.parseColor("#F3F0F0"));
                mCityText.setTextColor(Color.parseColor("#FF3432"));
                mCityText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                switchFragment(HotCityListFragment.class.getName());
            }
        });
    }


    public final void showDefaultTab() {
        switchFragment(HotListFragment.class.getName());
    }

    /**
     * The tag doubles as a fully qualified class name, used both to find an existing child and to
     * build a new one by reflection.
     */
    public final void switchFragment(String tag) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (mShowFragment != null) {
                transaction.hide(mShowFragment);
            }
            // A list that the child manager restored (after a rotation or process restore) is hidden as well.
            for (Fragment child : getChildFragmentManager().getFragments()) {
                transaction.hide(child);
            }
            // Finding the child by the tag it was added with means a list keeps its loaded rows;
            // showing it again triggers its onHiddenChanged.
            mShowFragment = getChildFragmentManager().findFragmentByTag(tag);
            if (mShowFragment != null) {
                transaction.show(mShowFragment);
                // commitAllowingStateLoss lets the switch go through even after the state has been
                // saved, at the cost of not restoring that switch later.
                transaction.commitAllowingStateLoss();
                return;
            }
            // Reflection needs a public no-argument constructor; a class that is not a Fragment
            // leaves mShowFragment null and only a toast is shown.
            Object newInstance = Class.forName(tag).newInstance();
            mShowFragment = newInstance instanceof Fragment ? (Fragment) newInstance : null;
            if (mShowFragment != null) {
                transaction.add(R.id.hot_article_container_view, mShowFragment, tag);
            } else {
                JkToastUtils.showCenterToast("获取页面失败...请重新打开app");
            }
            // Commits even when nothing was added, so the hides above still take effect.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure, such as ClassNotFoundException for a bad tag, is only printed and the
            // view keeps its previous state.
            e.printStackTrace();
        }
    }


}
