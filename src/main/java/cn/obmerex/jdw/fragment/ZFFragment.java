/*
 * Shows seven child screens behind a row of tabs, which a server response can show, hide or
 * retitle. onCreateView builds the child list, and onViewCreated posts a signed request for the
 * tab configuration. Every outcome of that request goes through bindTopFunctions to bindViews,
 * which looks up the tab views, applies the configuration, selects the first tab and then asks the
 * server whether to offer the new-user rule icon. Tab clicks and two event-bus events all go
 * through selectTab, which restyles the titles and calls showFragment with the tab number minus
 * one. showFragment swaps the visible child in R.id.container, tracked by currentTab.
 */
package cn.obmerex.jdw.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseFragment;
import cn.obmerex.jdw.dialog.NewUserRuleDialog;
import cn.obmerex.jdw.model.ZfTopFunctionModel;
import cn.obmerex.jdw.model.event.EventChooseZfTab;
import cn.obmerex.jdw.model.event.EventRefreshBottomBar;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.request.BaseRequestData;
import cn.obmerex.jdw.net.response.NewUserRulesResponse;
import cn.obmerex.jdw.net.response.ZfTopFunctionResponse;
import cn.obmerex.jdw.ui.zhuanfa.ZhuanFaFragment;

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
 * One click listener serves every tab and the rule icon, and onClick dispatches on the view id.
 */
public class ZFFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Holds the children in the order ZhuanFa, HotListParent, Share, Collect, MyUpload, Upload,
     * DoWebView, so tab number k in selectTab shows the child at position k-1; initFragments may
     * swap entries for instances the child manager already holds.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * The child fragment manager, set in initFragments; it is null until the first onCreateView,
     * which showNewUserRuleDialog checks for.
     */
    public FragmentManager fragmentManager;

    public RelativeLayout listTab;//列表
    public RelativeLayout hotTab;//热点
    public RelativeLayout shareTab;//分享
    public RelativeLayout storeTab;//收藏
    public RelativeLayout uploadListTab;//上传列表
    public RelativeLayout uploadTab;//上传
    public RelativeLayout webTab;//网页采集

    public TextView listTitle;
    public TextView hotTitle;
    public TextView shareTitle;
    public TextView storeTitle;
    public TextView uploadListTitle;
    public TextView uploadTitle;
    public TextView webTitle;

    public View listIndicator;
    public View hotIndicator;
    public View shareIndicator;
    public View storeIndicator;
    public View uploadListIndicator;
    public View uploadIndicator;
    public View webIndicator;

    /**
     * Assigned in bindViews, and the rule callback writes to it, which is why requestNewUserRule
     * is only started from bindViews.
     */
    public ImageView ruleIcon;//新用户规则图标

    /**
     * Position in fragments of the child now shown, or -1 when none is; showFragment compares
     * against it to hide the old child and skip repeat selections.
     */
    public int currentTab = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view is
        // bound; selectTab returns early in that case.
        JkEventBus.get().registerEvent(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zf, container, false);
        // Runs on every view creation, so a recreated view resets currentTab and reuses the
        // children the manager already holds.
        initFragments();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JkEventBus.get().unRegisterEvent(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tabs are only bound once this request answers, and the root view is passed along so
        // the callback binds into it.
        requestTopFunctions(view);

    }


    /**
     * 请求顶部功能
     */
    public final void requestTopFunctions(final View view) {

        //请求头部功能配置
        BaseRequestData requestData = new BaseRequestData();

        // The same request object is serialized as the body and signed, and the signature travels
        // in the "sppid" header.
        Gson gson = new Gson();
        String json = gson.toJson(requestData);//转成json字符串
        String sppid = RequestSigner.sign(requestData);//请求配置

        //请求头
        WeakHashMap<String, String> headers = new WeakHashMap();
        headers.put("sppid", sppid);
        //参数
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", json);//{"key":"value"}
        // Each branch of both callbacks ends in bindTopFunctions, so the tabs are bound whether
        // the request succeeds or fails, with null meaning the layout defaults stay.
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ZF_FUNCTION, headers, params, new JkHttpCallback<ZfTopFunctionResponse>() {
            @Override
            public void onReqSuc(ZfTopFunctionResponse bean) {

                if (bean != null) {

                    // Only a ret_code of "1" counts as success; any other code binds with no
                    // configuration.
                    if ("1".equals(bean.getRet_code())){

                        bindTopFunctions(view, bean.getSceneList());

                    }else {
                        bindTopFunctions(view,null);
                    }
                } else {
                    bindTopFunctions(view,null);
                }
            }

            @Override
            public void onReqFail(String msg) {
                JkLogUtils.i("TAG", "请求顶部功能失败:" + msg);
                bindTopFunctions(view,null);
            }
        });

    }

    /**
     * 加载顶部功能
     */
    public final void bindTopFunctions(View view, List<ZfTopFunctionModel> list) {

        // An empty list is treated the same as null, so updateTabVisibility never gets an empty
        // list.
        if (list != null && list.size() != 0) {
            bindViews(view, list);
        } else {
            bindViews(view, null);
        }
    }


    /**
     * 请求新用户规则
     */
    public final void requestNewUserRule() {

        //请求新用户规则
        BaseRequestData requestData = new BaseRequestData();

        // Built and signed the same way as the top-function request, against the new-user rule
        // URL.
        Gson gson = new Gson();
        String json = gson.toJson(requestData);//转成json字符串
        String sppid = RequestSigner.sign(requestData);//请求配置

        //请求头
        WeakHashMap<String, String> headers = new WeakHashMap();
        headers.put("sppid", sppid);
        //参数
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", json);//{"key":"value"}
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.NEW_USER_RULE, headers, params, new JkHttpCallback<NewUserRulesResponse>() {
            @Override
            public void onReqSuc(NewUserRulesResponse bean) {

                if (bean != null){

                    if ("1".equals(bean.getRet_code())){

                        // The icon is shown only when isShowRule is 1 and contents is non-empty,
                        // and ruleContent is written only in that case; for example isShowRule 1
                        // with empty contents hides the icon.
                        if (bean.getIsShowRule() == 1){//显示规则

                            if (!TextUtils.isEmpty(bean.getContents())){

                                // Making the icon visible is what lets a tap reach
                                // showNewUserRuleDialog with the content stored on the next line.
                                ruleIcon.setVisibility(View.VISIBLE);
                                ruleContent = bean.getContents();

                            }else {
                                ruleIcon.setVisibility(View.GONE);
                            }

                        }else {//不显示规则
                            ruleIcon.setVisibility(View.GONE);
                        }

                    }else {
                        ruleIcon.setVisibility(View.GONE);
                    }

                }else {
                    ruleIcon.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReqFail(String msg) {
                JkLogUtils.i("TAG", "新用户规则请求失败 = " + msg);
                // A failed request hides the icon, the same as a negative answer.
                ruleIcon.setVisibility(View.GONE);
            }
        });
    }


    public final void initFragments() {
        // Cleared first so that repeated calls, one per view creation, don't append a second set
        // of seven.
        fragments.clear();
        fragments.add(new ZhuanFaFragment());
        fragments.add(new HotListParentFragment());
        fragments.add(new ShareListFragment());
        fragments.add(new CollectListFragment());
        fragments.add(new MyUploadFragment());
        fragments.add(new UploadFragment());
        fragments.add(new DoWebViewFragment());
        fragmentManager = this.getChildFragmentManager();
        // Children that the manager kept or restored (a new view, a rotation) take the place of new ones, hidden
        // until a tab is chosen again.
        currentTab = -1;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment child : fragmentManager.getFragments()) {
            for (int i = 0; i < fragments.size(); i++) {
                // Matching is by exact class, so each kept child takes the list position of the
                // new instance of its own class.
                if (fragments.get(i).getClass() == child.getClass()) {
                    fragments.set(i, child);
                    transaction.hide(child);
                }
            }
        }
        // commitAllowingStateLoss lets this run even after the host's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Expects initFragments to have run and index to be 0 to 6; selectTab is the only caller and
     * passes its tab number minus one.
     */
    public final void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Selecting the shown child again commits nothing.
        if (currentTab != index) {
            if (currentTab != -1) {
                transaction.hide(fragments.get(currentTab));
            }
            // A child is added to R.id.container the first time it is shown and afterwards only
            // hidden and shown, so each keeps its own state between tab switches.
            if (!fragments.get(index).isAdded()) {
                transaction.add(R.id.container, fragments.get(index)).show(fragments.get(index)).commitAllowingStateLoss();
            } else {
                transaction.show(fragments.get(index)).commitAllowingStateLoss();
            }
            // Recorded after committing, so the next call knows which child to hide.
            currentTab = index;
        }

    }

    /**
     * Called once per top-function response with the view from onViewCreated; after the lookups it
     * applies the configuration, which also selects tab 1, and only then requests the rule,
     * because that callback uses ruleIcon.
     */
    public final void bindViews(View view, List<ZfTopFunctionModel> list) {

        ruleIcon = view.findViewById(R.id.iv_icon_sz_banner);
        ruleIcon.setOnClickListener(this);

        listTab = view.findViewById(R.id.rl_tab_zhuanfa_list);
        hotTab = view.findViewById(R.id.rl_tab_zhuanfa_hots);
        shareTab = view.findViewById(R.id.rl_tab_zhuanfa_shares);
        storeTab = view.findViewById(R.id.rl_tab_zhuanfa_store);
        uploadListTab = view.findViewById(R.id.rl_tab_zhuanfa_upload_list);
        uploadTab = view.findViewById(R.id.rl_tab_zhuanfa_upload);
        webTab = view.findViewById(R.id.rl_tab_zhuanfa_web);

        listTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);
        storeTab.setOnClickListener(this);
        uploadListTab.setOnClickListener(this);
        uploadTab.setOnClickListener(this);
        webTab.setOnClickListener(this);

        listTitle = view.findViewById(R.id.tv_zhuanfa_tab_list);
        hotTitle = view.findViewById(R.id.tv_zhuanfa_tab_hot);
        shareTitle = view.findViewById(R.id.tv_zhuanfa_tab_share);
        storeTitle = view.findViewById(R.id.tv_zhuanfa_tab_store);
        uploadListTitle = view.findViewById(R.id.tv_zhuanfa_tab_upload_list);
        uploadTitle = view.findViewById(R.id.tv_zhuanfa_tab_upload);
        webTitle = view.findViewById(R.id.tv_zhuanfa_tab_web);

        listIndicator = view.findViewById(R.id.v_zhuanfa_list_indicator);
        hotIndicator = view.findViewById(R.id.v_zhuanfa_hots_indicator);
        shareIndicator = view.findViewById(R.id.v_zhuanfa_shares_indicator);
        storeIndicator = view.findViewById(R.id.v_zhuanfa_store_indicator);
        uploadListIndicator = view.findViewById(R.id.v_zhuanfa_upload_list_indicator);
        uploadIndicator = view.findViewById(R.id.v_zhuanfa_upload_indicator);
        webIndicator = view.findViewById(R.id.v_zhuanfa_web_indicator);

        //修改显示
        updateTabVisibility(list);

        //请求新用户规则
        requestNewUserRule();

    }

    /**
     * 更新显示tab
     */
    public final void updateTabVisibility(List<ZfTopFunctionModel> list) {

        // With fewer than seven entries every tab keeps its layout visibility and title. Entries
        // are read by position, in an order unlike the tab row: 0 list, 1 uplist, 2 upload, 3 hot,
        // 4 share, 5 store, 6 web. An entry whose scene type differs from the expected one leaves
        // that tab untouched.
        if (list != null && list.size() >= 7) {

            ZfTopFunctionModel listModel = list.get(0);
            ZfTopFunctionModel uploadListModel = list.get(1);
            ZfTopFunctionModel uploadModel = list.get(2);
            ZfTopFunctionModel hotModel = list.get(3);
            ZfTopFunctionModel shareModel = list.get(4);
            ZfTopFunctionModel storeModel = list.get(5);
            ZfTopFunctionModel webModel = list.get(6);


            if ("list".equals(listModel.getSceneType())) {

                // A show value of 1 makes the tab visible with the server title; any other value
                // removes it with GONE.
                if (1 == listModel.getShow()) {//显示

                    listTab.setVisibility(View.VISIBLE);
                    listTitle.setText("" + listModel.getTitle());

                } else {
                    listTab.setVisibility(View.GONE);
                }
            }
            if ("uplist".equals(uploadListModel.getSceneType())) {

                if (1 == uploadListModel.getShow()) {//显示

                    uploadListTab.setVisibility(View.VISIBLE);
                    uploadListTitle.setText("" + uploadListModel.getTitle());

                } else {
                    uploadListTab.setVisibility(View.GONE);
                }

            }
            if ("upload".equals(uploadModel.getSceneType())) {

                if (1 == uploadModel.getShow()) {//显示

                    uploadTab.setVisibility(View.VISIBLE);
                    uploadTitle.setText("" + uploadModel.getTitle());

                } else {
                    uploadTab.setVisibility(View.GONE);
                }

            }
            if ("hot".equals(hotModel.getSceneType())) {

                if (1 == hotModel.getShow()) {//显示

                    hotTab.setVisibility(View.VISIBLE);
                    hotTitle.setText("" + hotModel.getTitle());

                } else {
                    hotTab.setVisibility(View.GONE);
                }

            }
            if ("share".equals(shareModel.getSceneType())) {

                if (1 == shareModel.getShow()) {//显示

                    shareTab.setVisibility(View.VISIBLE);
                    shareTitle.setText("" + shareModel.getTitle());

                } else {
                    shareTab.setVisibility(View.GONE);
                }

            }
            if ("store".equals(storeModel.getSceneType())) {

                if (1 == storeModel.getShow()) {//显示

                    storeTab.setVisibility(View.VISIBLE);
                    storeTitle.setText("" + storeModel.getTitle());

                } else {
                    storeTab.setVisibility(View.GONE);
                }

            }
            if ("".equals(webModel.getSceneType())) {

                if (1 == webModel.getShow()) {//显示

                    webTab.setVisibility(View.VISIBLE);
                    webTitle.setText("" + webModel.getTitle());

                } else {
                    // The web tab is hidden with INVISIBLE, so it keeps its space in the row,
                    // unlike the other tabs.
                    webTab.setVisibility(View.INVISIBLE);
                }

            }
        }

        //选中默认的tab
        selectTab(1);

    }

    @Override
    public void onClick(View v) {

        // Each tab id maps to its 1-based tab number; the upload list is tab 5 and upload is tab
        // 6, matching selectTab and the child order.
        switch (v.getId()) {

            case R.id.iv_icon_sz_banner:
                showNewUserRuleDialog();
                break;

            case R.id.rl_tab_zhuanfa_list:

                //列表转发
                selectTab(1);
                break;
            case R.id.rl_tab_zhuanfa_hots:

                //精选热点
                selectTab(2);

                break;
            case R.id.rl_tab_zhuanfa_shares:

                //分享转发
                selectTab(3);
                break;
            case R.id.rl_tab_zhuanfa_store:

                //收藏转发
                selectTab(4);
                break;
            case R.id.rl_tab_zhuanfa_upload_list:

                selectTab(5);
                break;

            case R.id.rl_tab_zhuanfa_upload:

                //上传转发
                selectTab(6);
                break;
            case R.id.rl_tab_zhuanfa_web:

                //网页采集
                selectTab(7);
                break;
        }
    }

    /**
     * 选中tab
     */
    public final void selectTab(int index) {
        // The tabs are bound once the top-function request has returned; before that there is nothing to select.
        if (listTitle == null) {
            return;
        }

        //设置默认状态
        listTitle.setTextSize(16);
        hotTitle.setTextSize(16);
        shareTitle.setTextSize(16);
        storeTitle.setTextSize(16);
        uploadListTitle.setTextSize(16);
        uploadTitle.setTextSize(16);
        webTitle.setTextSize(16);

        listTitle.getPaint().setFakeBoldText(false);
        hotTitle.getPaint().setFakeBoldText(false);
        shareTitle.getPaint().setFakeBoldText(false);
        storeTitle.getPaint().setFakeBoldText(false);
        uploadListTitle.getPaint().setFakeBoldText(false);
        uploadTitle.getPaint().setFakeBoldText(false);
        webTitle.getPaint().setFakeBoldText(false);

        // Every title and indicator is reset before the chosen one is styled, so a number outside
        // 1 to 7 leaves all tabs unselected and the shown child unchanged.
        listIndicator.setVisibility(View.GONE);
        hotIndicator.setVisibility(View.GONE);
        shareIndicator.setVisibility(View.GONE);
        storeIndicator.setVisibility(View.GONE);
        uploadListIndicator.setVisibility(View.GONE);
        uploadIndicator.setVisibility(View.GONE);
        webIndicator.setVisibility(View.GONE);

        // For example, selectTab(5) sets uploadListTitle to 18 and bold, shows its indicator and
        // calls showFragment(4), which shows MyUploadFragment.
        switch (index) {

            case 1:

                listTitle.setTextSize(18);
                listTitle.getPaint().setFakeBoldText(true);
                listIndicator.setVisibility(View.VISIBLE);
                showFragment(0);
                break;
            case 2:

                hotTitle.setTextSize(18);
                hotTitle.getPaint().setFakeBoldText(true);
                hotIndicator.setVisibility(View.VISIBLE);
                showFragment(1);
                break;
            case 3:

                shareTitle.setTextSize(18);
                shareTitle.getPaint().setFakeBoldText(true);
                shareIndicator.setVisibility(View.VISIBLE);
                showFragment(2);
                break;
            case 4:

                storeTitle.setTextSize(18);
                storeTitle.getPaint().setFakeBoldText(true);
                storeIndicator.setVisibility(View.VISIBLE);
                showFragment(3);
                break;
            case 5:

                uploadListTitle.setTextSize(18);
                uploadListTitle.getPaint().setFakeBoldText(true);
                uploadListIndicator.setVisibility(View.VISIBLE);
                showFragment(4);
                break;
            case 6:

                uploadTitle.setTextSize(18);
                uploadTitle.getPaint().setFakeBoldText(true);
                uploadIndicator.setVisibility(View.VISIBLE);
                showFragment(5);
                break;
            case 7:

                webTitle.setTextSize(18);
                webTitle.getPaint().setFakeBoldText(true);
                webIndicator.setVisibility(View.VISIBLE);
                showFragment(6);
                break;

        }

    }

    /**
     * 设置选中的tab，接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseEventTab(EventChooseZfTab event) {

        // The event position is passed straight through as a 1-based tab number, and it is dropped
        // if the tabs aren't bound yet.
        selectTab(event.getPosition());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventRefresh(EventRefreshBottomBar event){

        // Logs whether the fragment is user-visible, then always returns to tab 1.
        JkLogUtils.d("TAG","eventRefresh==> "+getUserVisibleHint());

        selectTab(1);
    }

    /**
     * Written by the rule callback and read by showNewUserRuleDialog; it stays null until a
     * response asks for the rule with content.
     */
    public String ruleContent = null;//弹窗内容

    /**
     * 弹出新用户转发规则
     */
    public final void showNewUserRuleDialog(){

        // Anything thrown while building or adding the dialog is printed and swallowed, so a tap
        // on the icon never propagates an error.
        try {

            // With no stored content the tap does nothing.
            if (!TextUtils.isEmpty(ruleContent)){

                Fragment fragment = new NewUserRuleDialog();

                Bundle args = new Bundle();
                // The rule text reaches the dialog as the "content" argument.
                args.putString("content",ruleContent);
                fragment.setArguments(args);

                if (fragmentManager != null){

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Added through the child manager without a container view, under the tag
                    // "newUserRuleDialog".
                    fragmentTransaction.add(fragment,"newUserRuleDialog");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }


    }

}
