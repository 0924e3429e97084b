/*
 * Lists collected articles from the server page by page, with scene type "store", in a
 * RecyclerView inside a SpringView that drives pull-to-refresh and load-more. onCreateView builds
 * the views and adapter before asking for page 1, because the network callback uses springView,
 * adapter and emptyImage. The fragment owns the articles list and hands it to the adapter, so each
 * change to it is followed by notifyDataSetChanged. pageNo holds the last page requested: a
 * refresh or the fragment being shown again resets it to 1 and clears the list, load-more
 * increments it, and a failed later page rolls it back. Tapping a row opens that article's detail.
 */
package cn.obmerex.jdw.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.adapter.ArtListStoreAdapter;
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

/*
 * 我的收藏文章列表
 * */
public class CollectListFragment extends Fragment {
    public RecyclerView recyclerView;
    public SpringView springView;
    public ArtListStoreAdapter adapter;
    /**
     * Page number of the most recent request; it returns to 1 only on refresh or when the fragment
     * is shown again.
     */
    public int pageNo = 1;
    /**
     * Backing list that the adapter reads directly; every loaded page is appended to it until a
     * reset clears it.
     */
    public List<ArticleModel> articles = new ArrayList<>();
    /**
     * Made visible when a successful response leaves the list with no items.
     */
    public ImageView emptyImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        // Must run before the first load, since the load's callback touches springView, adapter
        // and emptyImage.
        initViews(view);
        loadArticles(pageNo);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show; only showing reloads, starting from page 1 with an emptied
        // list so old items are not mixed with fresh ones.
        if (!isHidden()) {
            pageNo = 1;
            articles.clear();
            adapter.notifyDataSetChanged();
            loadArticles(pageNo);
        }
    }

    /**
     * Posts one page request and appends the result to articles on success. The body is the Gson
     * JSON of the request, and the sppid header is the signature RequestSigner computes from that
     * same request object. The callbacks capture page, so the failure handler can compare it with
     * the current pageNo.
     */
    public final void loadArticles(int page) {
        ArtListRequest request = new ArtListRequest();
        request.setPageNo(page);
        request.setSceneType("store");
        String json = new Gson().toJson(request);
        String sppId = RequestSigner.sign(request);

        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppId);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", json);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.ARTICLE_LIST_GET, headers, params, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String result) {
                // Stops the header or footer animation whatever the response contains.
                springView.onFinishFreshAndLoad();
                Log.e("Constraints", "文章列表suc: ==========================" + result);
                ArtListResponse response = new Gson().fromJson(result, ArtListResponse.class);
                // A ret_code of "1" means success; any other code is handed to NetActionHelper
                // together with the hosting activity.
                if ("1".equals(response.getRet_code())) {
                    // A missing or empty artlist leaves the list unchanged and shows a "no more"
                    // toast, for a first page as well as for a later one.
                    if (response.getArtlist() != null && response.getArtlist().size() > 0) {
                        articles.addAll(response.getArtlist());
                        adapter.notifyDataSetChanged();
                    } else {
                        JkToastUtils.showCenterToast("没有更多了！");
                    }
                    // Checked after the merge, so an empty first page shows the image while an
                    // empty later page keeps it hidden.
                    if (articles == null || articles.size() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        emptyImage.setVisibility(View.GONE);
                    }
                } else {
                    NetActionHelper.getInstance().action(getActivity(), response);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                springView.onFinishFreshAndLoad();
                // the failed page is asked again by the next load-more
                if (page > 1 && page == pageNo) {
                    pageNo--;
                }
                Log.e("Constraints", "文章列表onError: ==========================" + errorMsg);
            }
        });
    }

    public final void initViews(View view) {
        recyclerView = view.findViewById(R.id.article_list);
        emptyImage = view.findViewById(R.id.empty_image);
        springView = view.findViewById(R.id.springview);

        springView.setFooter(new RefreshFooter(getActivity()));//参数为上下文
        springView.setHeader(new RefreshHeader(getActivity()));
        springView.setType(SpringView.Type.FOLLOW);
        // Give.BOTH enables both the header and the footer set above.
        springView.setGive(SpringView.Give.BOTH);

        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                //刷新时，将原数据清空。
                articles.clear();
                adapter.notifyDataSetChanged();
                //加载首页数据
                loadArticles(pageNo);
            }

            @Override
            public void onLoadmore() {
                // Advanced before the request so the failure callback can compare against it.
                pageNo = pageNo + 1;
                loadArticles(pageNo);
            }
        });
        // The adapter gets this same list instance, which is why the code clears and appends to it
        // rather than assigning a new list.
        adapter = new ArtListStoreAdapter(getActivity(), R.layout.item_statusview, articles);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Skips a position that is no longer in the list, for example after a refresh has
                // just cleared it.
                if (articles.size() > position) {
                    //跳转文章详情
                    ArticleRouter.getInstance().openArticle(getActivity(), articles.get(position).getArtId(),
                            articles.get(position).getArtTypeId(), articles.get(position).getArtClassify(),
                            articles.get(position).getRequestId(), articles.get(position).getCtxData());

                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
