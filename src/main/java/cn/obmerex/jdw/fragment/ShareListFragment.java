/*
 * Shows a paged, pull-to-refresh list of articles requested with scene type "share", and marks
 * where each new share date begins. initViews wires the SpringView, the adapter and the footer. It
 * has to run before loadPage, because the network callbacks use springView, adapter, emptyView and
 * footerView. First creation, becoming visible again and pull-to-refresh all start from page 1,
 * and the last two clear articles first; load-more asks for the next page. Each successful page is
 * appended to articles, which is the same list the adapter displays, and markShareDates then
 * recomputes the date flags across the whole list.
 */
package cn.obmerex.jdw.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.adapter.ArtListShareAdapter;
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

public class ShareListFragment extends Fragment {

    public RecyclerView recyclerView;
    public SpringView springView;
    public TextView footerText;
    public ImageView emptyView;
    /**
     * Last page number requested; onLoadmore increments it and onReqFailed steps it back when that
     * page fails.
     */
    public int pageNo = 1;
    public ArtListShareAdapter adapter;
    /**
     * The same list instance is handed to ArtListShareAdapter, so clearing or appending here
     * followed by notifyDataSetChanged is what updates the screen.
     */
    public List<ArticleModel> articles = new ArrayList<>();
    public View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        initViews(rootView);
        // Views must already be bound by initViews, because the response callbacks touch
        // springView, emptyView and the footer.
        loadPage(pageNo);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible: the list restarts from page 1, so
        // reappearing always shows fresh data rather than appending.
        if (!isHidden()) {
            pageNo = 1;
            articles.clear();
            adapter.notifyDataSetChanged();
            loadPage(pageNo);
        }
    }

    /**
     * Flags the first item, if it has a share date, and every item whose share date differs from
     * the one before it. For dates A, A, B the flags become true, unchanged, true. Flags are only
     * ever set to true here, so an item matching its predecessor keeps whatever flag it already
     * had.
     */
    public final void markShareDates(){
        // 打标：设置数据是否是隐藏的时间戳
        if (articles == null || articles.size() == 0) {
            return;
        }
        for (int i = 0; i < articles.size(); i++) {
            if (i == 0) {
                if (!TextUtils.isEmpty(articles.get(0).getShareDate())) {
                    articles.get(0).setShowShareDate(true);
                }
            } else {
                // Only a non-empty date that differs from the previous item's date starts a new
                // group; an empty date never shows.
                if (!TextUtils.isEmpty(articles.get(i).getShareDate()) && !articles.get(i).getShareDate().equals(articles.get(i - 1).getShareDate())) {
                    articles.get(i).setShowShareDate(true);
                }
            }
        }
    }
    /**
     * Posts one page request; the callback either appends to articles or rolls pageNo back, so
     * overlapping calls all share the same list.
     */
    public final void loadPage(int page) {
        ArtListRequest request = new ArtListRequest();
        request.setPageNo(page);
        request.setSceneType("share");

        Gson gson = new Gson();
        String json = gson.toJson(request);
        // The request object, not the JSON string, is signed, and the signature travels as the
        // "sppid" header beside the JSON body.
        String sppid = RequestSigner.sign(request);
        WeakHashMap<String, String> header = new WeakHashMap<String, String>();
        header.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<String, String>();
        params.put("", json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ARTICLE_LIST_GET, header, params, new IJkHttpCallback() {
            @Override
            public void onReqFailed(String errorMsg) {
                springView.onFinishFreshAndLoad();
                // the failed page is asked again by the next load-more
                if (page > 1 && page == pageNo) {
                    // For example, if page 3 fails, pageNo drops to 2 and the next load-more asks
                    // for page 3 again. A failure of page 1, or of a page that is no longer the
                    // latest, leaves pageNo alone.
                    pageNo--;
                }
                Log.e("Constraints", "文章列表onError: ==========================" + errorMsg);
            }

            @Override
            public void onReqSuccess(String result) {
                springView.onFinishFreshAndLoad();
                Log.e("Constraints", "文章列表suc: ==========================" + result);
                Gson gson = new Gson();
                ArtListResponse response = gson.fromJson(result, ArtListResponse.class);
                // Only ret_code "1" counts as success; any other code is passed to NetActionHelper
                // with the current activity.
                if ("1".equals(response.getRet_code())) {

                    // 显示底部的信息
                    if(!TextUtils.isEmpty(response.getListDesc())){
                        showFooter(response.getListDesc());
                    }else{
                        hideFooterView();
                    }
                    // An empty page only shows the toast; pageNo stays at the page just asked, so
                    // the next load-more asks for the page after it.
                    if (response.getArtlist() == null || response.getArtlist().size() <=0) {
                        JkToastUtils.showCenterToast("没有更多了！");
                    }else{
                        articles.addAll(response.getArtlist());
                        // 打标：设置数据是否是隐藏的时间戳
                        markShareDates();
                        adapter.notifyDataSetChanged();
                    }
                    // Checked after appending, so the empty image shows only when nothing has been
                    // loaded at all, not when a later page is empty.
                    if (articles == null || articles.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    NetActionHelper.getInstance().action(getActivity(), response);
                }
            }
        });
    }

    public final void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.empty);
        springView = rootView.findViewById(R.id.spring_view);
        springView.setFooter(new RefreshFooter(getActivity()));
        springView.setHeader(new RefreshHeader(getActivity()));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as onHiddenChanged: page 1 replaces the list instead of adding to it.
                pageNo = 1;
                articles.clear();
                adapter.notifyDataSetChanged();
                loadPage(pageNo);
            }

            @Override
            public void onLoadmore() {
                // pageNo is advanced before the request so the callback can compare it with the
                // page it asked for.
                pageNo++;
                loadPage(pageNo);
            }
        });

        // 适配器
        adapter = new ArtListShareAdapter(getActivity(), R.layout.item_art_list_share, articles);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a click landing after the list was cleared by a refresh.
                if (articles.size() > position) {
                    // Only items whose canClick is exactly "1" open; the article's ids, request id
                    // and context data go to ArticleRouter.
                    if (!TextUtils.isEmpty(articles.get(position).getCanClick()) && "1".equals(articles.get(position).getCanClick())) {
                        ArticleRouter.getInstance().openArticle(getActivity(), articles.get(position).getArtId(), articles.get(position).getArtTypeId(), articles.get(position).getArtClassify(), articles.get(position).getRequestId(),articles.get(position).getCtxData());
                    }
                }
            }
        });

        //添加底部view
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_art_footer, null, false);
        footerText = footerView.findViewById(R.id.footer_text);

        // 设置到底部&&隐藏底部
        adapter.addFooterView(footerView);
        // The footer stays hidden until a response carries a non-empty listDesc.
        footerView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    public final void showFooter(String desc ){
        footerView.setVisibility(View.VISIBLE);
        footerText.setText(desc);
    }
    public final void hideFooterView(){
        footerView.setVisibility(View.GONE);
    }
}
