/*
 * Lists the user's feedback entries in a pull-to-refresh RecyclerView and routes to the detail or
 * editor screens. onCreateAfter builds the data-bound layout, toolbar, refresh widget and adapter
 * around the shared listData, but loads nothing; loading starts in onResume and again on each
 * pull. loadFeedbackList posts a signed request, then replaces listData and notifies the adapter
 * on success. An empty result sends the user straight to the editor and closes this screen. Every
 * response path except a null-free success ends by stopping the refresh animation, which the
 * success path also does.
 */
package cn.obmerex.jdw.ui.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.databinding.ActivityFeedBackBinding;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.BaseRequestData;
import cn.obmerex.jdw.net.response.FeedbackListResponse;
import cn.obmerex.jdw.ui.feedback.adapter.FeedBackListAdapter;

import com.liaoinstan.springview.widget.SpringView;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.convert.impl.JsonConvertImpl;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import common.core.kit.listener.OnItemClickListener;
import app.common.core.log.AppLogger;
import app.base.common.utils.RequestSigner;
import app.base.common.utils.ArticleRouter;

import refresh.widget.style.container.RefreshFooter;
import refresh.widget.style.container.RefreshHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class FeedBackActivity extends BaseActivity implements SpringView.OnFreshListener, OnItemClickListener {
    public ActivityFeedBackBinding binding;
    public LinearLayout backLayout;
    public TextView titleView;
    public TextView rightMenu;

    public SpringView springView;
    public RecyclerView recyclerView;
    public List<FeedbackListResponse.FeedbackBean> listData;
    public FeedBackListAdapter adapter;


    @Override
    public int onLayoutView() {
        // The layout is set by DataBindingUtil in onCreateAfter instead of through this value.
        return -1;
    }

    @Override
    public void onCreateAfter(Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        listData = new ArrayList<>();
        // The toolbar views are found by id on the binding root because they are not exposed as
        // binding fields.
        binding = DataBindingUtil.setContentView(FeedBackActivity.this, R.layout.activity_feed_back);
        backLayout = binding.getRoot().findViewById(R.id.ll_backLayout);
        titleView = binding.getRoot().findViewById(R.id.tv_tool_bar_title);
        rightMenu = binding.getRoot().findViewById(R.id.text_tool_bar_menu2);
        rightMenu.setVisibility(View.VISIBLE);
        titleView.setText("意见反馈");

        //右侧新建问题
        rightMenu.setText("新建问题");

        backLayout.setOnClickListener((v) -> {
            finish();
        });
        rightMenu.setOnClickListener((v) -> {
            //新建问题页面
            ArticleRouter.getInstance().openFeedbackEditor(this, "-1");
        });
        springView = binding.feedBackSpringView;
        recyclerView = binding.feedBackListView;


        //设置刷新样式
        //刷新控件
        springView.setFooter(new RefreshFooter(this));
        springView.setHeader(new RefreshHeader(this));
        springView.setType(SpringView.Type.FOLLOW);
        // Only top pull-down refresh is enabled; the footer is set but disabled, so onLoadmore is
        // never expected to fire.
        springView.setGive(SpringView.Give.TOP);
        springView.setEnableFooter(false);
        //刷新监听
        springView.setListener(this);
        //列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        recyclerView.addItemDecoration(itemDecoration);

        // listData is the list the adapter is built with; loadFeedbackList refills this same
        // object rather than assigning a new one.
        adapter = new FeedBackListAdapter(this, listData);
        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onLoadmore() {

    }

    @Override
    public void onRefresh() {
        loadFeedbackList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, which also covers the first display after
        // creation and refreshes after the editor or detail screen closes.
        loadFeedbackList();
    }

    public final void loadFeedbackList() {
        BaseRequestData fbRequestData = new BaseRequestData();
        // The body is the JSON of an empty BaseRequestData, and the sppid header carries
        // RequestSigner's signature of that same object.
        String requestContent = new JsonConvertImpl<BaseRequestData>().toJson(fbRequestData);
        //请求签名
        String sppid_value = RequestSigner.sign(fbRequestData);

        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid_value);

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", requestContent);

        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.FEED_BACK_LIST_URL, headers, params, new JkHttpCallback<FeedbackListResponse>() {
            @Override
            public void onReqSuc(FeedbackListResponse data) {
                if (data != null) {
                    // Only ret_code "1" counts as success; any other code, including null, goes to
                    // NetActionHelper.
                    if ("1".equals(data.getRet_code())) {
                        // A null or empty list means the user has no feedback yet, so the editor
                        // opens and this activity finishes instead of showing an empty list.
                        if (data.getList() != null && data.getList().size() > 0) {
                            // Clearing before adding replaces the rows, so repeated loads do not
                            // duplicate entries.
                            listData.clear();
                            listData.addAll(data.getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            ArticleRouter.getInstance().openFeedbackEditor(FeedBackActivity.this, "-1");
                            finish();
                        }
                    } else {
                        NetActionHelper.getInstance().action(FeedBackActivity.this, data);
                    }
                }
                // Runs whether or not data was null, so the pull-to-refresh header never stays
                // open after a response.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onReqFail(String error) {
                AppLogger.error(FeedBackActivity.this, "TAG", "意见列表返回失败:" + error);
                // The failure path also stops the refresh but leaves the previously shown rows
                // unchanged.
                springView.onFinishFreshAndLoad();
            }
        });
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position) {

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        // Guards against a position beyond the current rows, for example a click arriving just
        // after a reload shrank the list.
        if (listData.size() > position) {
            FeedbackListResponse.FeedbackBean bean = listData.get(position);
            ArticleRouter.getInstance().openFeedbackDetail(this, bean.getPid());
        }
    }

}
