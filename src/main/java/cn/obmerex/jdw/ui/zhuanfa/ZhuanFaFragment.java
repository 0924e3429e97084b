/*
 * Builds one tab per article type. After the view is created, it posts a signed request for the
 * type list. bindArtTypes then fills the parallel lists types, titles and fragments, which
 * ArtTypePagerAdapter reads by position. The local type (isbendi 1) takes the located place name
 * as its title when one exists and is recorded in MyApplication's city fields. An
 * EventChangeBenDiArtType repeats the request, and the adapter's type-id keyed id and position
 * methods keep unchanged tabs while swapping a tab whose type id changed.
 */
package cn.obmerex.jdw.ui.zhuanfa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseFragment;
import cn.obmerex.jdw.base.MyApplication;
import cn.obmerex.jdw.model.event.EventChangeBenDiArtType;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BaseRequestData;
import cn.obmerex.jdw.net.response.ArtTypeListResponse;
import cn.obmerex.jdw.ui.content.ArticleFragmentContent;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.RequestSigner;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表转发: 每个文章类型一个tab
 */
public class ZhuanFaFragment extends BaseFragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ArtTypePagerAdapter pagerAdapter;

    /**
     * The three lists stay the same length and index-aligned: entry i of each describes tab i.
     * Only bindArtTypes clears and refills them, and it always does so together.
     */
    public List<ArtTypeListResponse.ArtTypeModel> types = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    // 当前选中的typeId
    public int currentTypeId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onViewCreated keeps the fragment listening from creation
        // until onDestroy, independent of its view.
        JkEventBus.get().registerEvent(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhuan_fa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.zhuanfa_tab_layout);
        viewPager = view.findViewById(R.id.zhuanfa_view_pager);

        // The child fragment manager owns the article list fragments. The adapter starts with no
        // pages until the type list arrives, and setupWithViewPager makes the tabs take their text
        // from getPageTitle.
        pagerAdapter = new ArtTypePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The check guards against a position beyond the current types.
                if (types.size() > position) {
                    currentTypeId = types.get(position).getTypeid();
                }
            }
        });

        // The request is repeated each time a view is created, so a recreated view rebuilds all
        // tabs from the server.
        requestArtTypes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JkEventBus.get().unRegisterEvent(this);
    }

    /**
     * 请求文章类型
     */
    public final void requestArtTypes() {
        // The request carries only the base fields. Its JSON and signature are sent in the same
        // sppid-header and single-param shape as the other posts.
        BaseRequestData requestData = new BaseRequestData();
        String json = new Gson().toJson(requestData);
        String sppid = RequestSigner.sign(requestData);

        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ARTICLE_TYPE_GET, headers, params, new JkHttpCallback<ArtTypeListResponse>() {
            @Override
            public void onReqSuc(ArtTypeListResponse bean) {
                if (bean == null) {
                    return;
                }
                // Tabs are rebuilt only for ret_code "1" with a non-null typelist. Other codes go
                // to NetActionHelper, and only while an activity is attached. A null bean or a
                // network failure leaves the existing tabs untouched.
                if ("1".equals(bean.getRet_code())) {
                    if (bean.getTypelist() != null) {
                        bindArtTypes(bean.getTypelist());
                    }
                } else if (getActivity() != null) {
                    NetActionHelper.getInstance().action(getActivity(), bean);
                }
            }

            @Override
            public void onReqFail(String msg) {
                JkLogUtils.i("TAG", "文章类型请求失败:" + msg);
            }
        });
    }

    /**
     * 每个类型一个文章列表
     */
    public final void bindArtTypes(List<ArtTypeListResponse.ArtTypeModel> list) {
        // Returns early when no view exists yet, as when the change event arrives between onCreate
        // and onViewCreated.
        if (viewPager == null) {
            return;
        }
        types.clear();
        fragments.clear();
        titles.clear();
        for (int i = 0; i < list.size(); i++) {
            ArtTypeListResponse.ArtTypeModel model = list.get(i);
            String title = model.getTypename();
            // For the local type, the title is mGPSLocationInfo when non-empty, otherwise the
            // server typename. Either way MyApplication's city id and name are overwritten with
            // this type. If several types are marked local, the last one wins.
            if (1 == model.getIsbendi()) {
                // 本地类型: 已定位则显示定位得到的名称
                if (!TextUtils.isEmpty(MyApplication.mGPSLocationInfo)) {
                    title = MyApplication.mGPSLocationInfo;
                }
                MyApplication.mCityTypeId = model.getTypeid();
                MyApplication.mCityTypeName = title;
            }
            types.add(model);
            titles.add(title);
            // A new fragment is built for every type on each bind. FragmentPagerAdapter calls
            // getItem only for item ids it has no fragment for, so unchanged types keep their old
            // list.
            fragments.add(ArticleFragmentContent.Companion.newInstance(model.getTypeid(), model.getClassify()));
        }
        pagerAdapter.notifyDataSetChanged();
        // currentTypeId is set directly because setCurrentItem fires no page-selected callback
        // when the pager is already on page 0. A rebind therefore always returns to the first tab.
        if (types.size() > 0) {
            viewPager.setCurrentItem(0, false);
            currentTypeId = types.get(0).getTypeid();
        }
    }

    /**
     * 定位后本地类型变了: 重新请求文章类型, 本地tab、列表和MyApplication都取服务器的新本地类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeBenDiArtType(EventChangeBenDiArtType event) {
        // The event's contents are not read; any such event triggers a full refresh of the type
        // list.
        requestArtTypes();
    }

    public final class ArtTypePagerAdapter extends FragmentPagerAdapter {

        /**
         * The deprecated single-argument FragmentPagerAdapter constructor is used, which the
         * suppression acknowledges.
         */
        @SuppressWarnings("deprecation")
        public ArtTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The manager asks for an item only when it holds no fragment tagged with that
            // position's item id.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // 以typeId区分页面, 本地类型换了城市时换新的列表, 其他类型的列表保留
        @Override
        public long getItemId(int position) {
            // The type id becomes the fragment's tag key. Example: if the local type id changes
            // from 5 to 8 while the others stay, only the local tab calls getItem and receives the
            // new list.
            return types.get(position).getTypeid();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Existing pages are matched by the type their ArticleFragmentContent carries. A page
            // whose type still exists moves to its new index, and one whose type vanished returns
            // POSITION_NONE and is removed. The cast holds because bindArtTypes only adds
            // ArticleFragmentContent pages.
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).getTypeid() == ((ArticleFragmentContent) object).getArtType()) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
