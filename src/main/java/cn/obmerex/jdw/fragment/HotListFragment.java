/*
 * Shows a paged list of "hot" articles fetched with a signed POST, with pull-to-refresh and
 * load-more. The fields pageNo and articles are shared by the refresh listener, onHiddenChanged
 * and the network callback. A reset clears the rows and asks for page 1, load-more raises pageNo
 * first, and each successful response appends its rows to articles, which the adapter displays
 * directly. A non-empty description from page 1 is shown above the list.
 */
package cn.obmerex.jdw.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.adapter.ArtListHotAdapter;
import cn.obmerex.jdw.model.ArticleModel;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.ArtListRequest;
import cn.obmerex.jdw.net.response.ArtListResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.liaoinstan.springview.widget.SpringView;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.RequestSigner;
import app.base.common.utils.ArticleRouter;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import refresh.widget.style.container.RefreshFooter;
import refresh.widget.style.container.RefreshHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 热文列表
 */
public class HotListFragment extends Fragment{


    public TextView descText;
    public RecyclerView recyclerView;
    public ArtListHotAdapter adapter;
    public SpringView springView;
    /**
     * The page most recently requested, starting at 1; load-more raises it before asking and a
     * failed request may lower it back.
     */
    public int pageNo = 1;
    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll and followed by notifyDataSetChanged, never replaced.
     */
    public List<ArticleModel> articles = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_list_layout, container, false);
        // initViews must run before loadPage, because the response callback uses springView and
        // adapter.
        initViews(view);

        loadPage(pageNo);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time a parent transaction shows this fragment again, so the list restarts from
        // page 1 on every return to it.
        if (!isHidden()) {
            pageNo = 1;
            // Clearing and notifying before the request keeps the adapter in step with the emptied
            // list while page 1 is in flight.
            articles.clear();
            adapter.notifyDataSetChanged();
            loadPage(pageNo);
        }
    }

    /**
     * Once shown, the description stays visible; this class never hides it again.
     */
    public final void setDescriptionText(String desc) {
        descText.setVisibility(View.VISIBLE);
        descText.setText(desc);
    }

    public final void initViews(View view) {
        descText = view.findViewById(R.id.hot_fragment_desc_text);
        recyclerView = view.findViewById(R.id.fragment_hot_list_recycler_view);
        springView = view.findViewById(R.id.hot_fragment_spring_view);
        springView.setFooter(new RefreshFooter(getActivity()));
        springView.setHeader(new RefreshHeader(getActivity()));
        springView.setType(SpringView.Type.FOLLOW);
        // Enables both the header pull, which calls onRefresh, and the footer pull, which calls
        // onLoadmore.
        springView.setGive(SpringView.Give.BOTH);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                articles.clear();
                adapter.notifyDataSetChanged();
                loadPage(pageNo);
            }

            @Override
            public void onLoadmore() {
                // pageNo is incremented before the request; a failed request steps it back.
                pageNo ++;
                loadPage(pageNo);
            }
        });


        adapter = new ArtListHotAdapter(getActivity(), R.layout.article_list_content_layout, articles);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a click on a position past the end of the list, for example a row still
                // on screen just after a refresh cleared articles.
                if (articles.size() > position){
                    ArticleRouter.getInstance().openArticle(getActivity(), articles.get(position).getArtId(),
                            articles.get(position).getArtTypeId(),
                            articles.get(position).getArtClassify(),
                            articles.get(position).getRequestId(),
                            articles.get(position).getCtxData());
                }

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


    public final void loadPage(int page) {
        // The request object is used twice: serialized to JSON as the body and passed to
        // RequestSigner for the sppid header.
        final ArtListRequest request = new ArtListRequest();
        request.setPageNo(page);
        request.setSceneType("hot");

        String paramJson = new Gson().toJson(request);
        String sppid = RequestSigner.sign(request);

        WeakHashMap<String, String> headerMap = new WeakHashMap<>();
        headerMap.put("sppid", sppid);
        WeakHashMap<String, String> paramMap = new WeakHashMap<>();
        paramMap.put("", paramJson);

        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ARTICLE_LIST_GET, headerMap, paramMap, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String data) {
                // The spinner is stopped first on both success and failure, so the header or
                // footer never stays in its loading state.
                springView.onFinishFreshAndLoad();
                Log.e("Constraints", "文章列表suc: ==========================" + data);
                ArtListResponse response = new Gson().fromJson(data, ArtListResponse.class);
                // A ret_code of "1" marks success; any other code is handed to NetActionHelper
                // together with the whole response.
                if ("1".equals(response.getRet_code())) {
                    //看看有没有介绍文案
                    if (page == 1 && !TextUtils.isEmpty(response.getListDesc())) {
                        setDescriptionText(response.getListDesc());
                    }
                    if (response.getArtlist() != null && response.getArtlist().size() > 0) {
                        // Rows are appended; a refresh depends on articles having been cleared
                        // before its request, otherwise page 1 would be added twice.
                        articles.addAll(response.getArtlist());
                        adapter.notifyDataSetChanged();
                    } else {
                        JkToastUtils.showCenterToast("没有更多了！");
                    }

                } else {
                    NetActionHelper.getInstance().action(getActivity(), response);
                }
            }

            @Override
            public void onReqFailed(String error) {
                springView.onFinishFreshAndLoad();
                // the failed page is asked again by the next load-more
                if (page > 1 && page == pageNo) {
                    pageNo--;
                }
                Log.e("Constraints", "文章列表onError: ==========================" + error);
            }
        });
    }
}
