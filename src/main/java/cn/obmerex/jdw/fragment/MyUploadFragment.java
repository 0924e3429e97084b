/*
 * Lists the user's uploaded articles, loading pages through MyUploadListViewModel and drawing
 * whatever its LiveData publishes. The fragment is its own SpringView listener: a refresh, or
 * becoming visible again, asks for page 1 with the refresh flag, and load-more asks for pageNo
 * without it. Each published model stops the spinner and goes to updateList, which either shows
 * the empty layout, replaces the rows or appends them. Tapping a row opens the article only when
 * its status is 1; statuses 2 and 0 only show a toast.
 */
package cn.obmerex.jdw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.adapter.ArtListHotAdapter;
import cn.obmerex.jdw.base.BaseFragment;
import cn.obmerex.jdw.fragment.viewmodel.MyUploadListViewModel;
import cn.obmerex.jdw.model.ArticleModel;

import com.liaoinstan.springview.widget.SpringView;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkToastUtils;

import app.base.common.utils.ArticleRouter;

import refresh.widget.style.container.RefreshFooter;
import refresh.widget.style.container.RefreshHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的上传
 */
public class MyUploadFragment extends BaseFragment implements SpringView.OnFreshListener {

    public SpringView springView;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    /**
     * Created in onCreate and given to the adapter as the same instance, so updateList changes it
     * in place.
     */
    public List<ArticleModel> articles;
    public ArtListHotAdapter adapter;
    public int pageNo = 1;
    public MyUploadListViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articles = new ArrayList<>();
        // Scoped to this fragment, so the ViewModel and its LiveData outlive a recreated view.
        viewModel = new ViewModelProvider(this).get(MyUploadListViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_upload_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        JkLogUtils.i("TAG", "我的上传 hidden = " + hidden);
        // Every time the fragment is shown again, page 1 is reloaded as a refresh, replacing the
        // rows if any arrive.
        if (!hidden) {
            viewModel.loadList(1, true);
        }
    }

    @Override
    public void onRefresh() {
        viewModel.loadList(1, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        springView = view.findViewById(R.id.my_upload_spring_view);
        recyclerView = view.findViewById(R.id.my_upload_recycler_view);
        emptyLayout = view.findViewById(R.id.ll_my_upload_empty_layout);

        // Tapping the empty placeholder hides it and starts a refresh through the spring view
        // after 50 ms, which reaches onRefresh.
        emptyLayout.setOnClickListener(v -> {
            emptyLayout.setVisibility(View.GONE);
            springView.postDelayed(() -> springView.callFresh(), 50);
        });

        springView.setFooter(new RefreshFooter(getActivity()));
        springView.setHeader(new RefreshHeader(getActivity()));
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setListener(this);

        adapter = new ArtListHotAdapter(getActivity(), R.layout.article_list_content_layout, articles);
        adapter.setOnItemClickListener((adapter, view1, position) -> {

            JkLogUtils.i("TAG","点击了 "+position);

            if (articles.size() > position) {
                ArticleModel model = articles.get(position);
                // Status 1 opens the article, 2 and 0 only show a toast, and any other value does
                // nothing.
                if (1 == model.getArtstatus()) {
                    ArticleRouter.getInstance().openArticle(getActivity(), articles.get(position).getArtId(),
                            articles.get(position).getArtTypeId(),
                            articles.get(position).getArtClassify(),
                            articles.get(position).getRequestId(),
                            articles.get(position).getCtxData());
                } else if (2 == model.getArtstatus()) {
                    JkToastUtils.showCenterToast("文章审核失败");
                }else if(model.getArtstatus() == 0){
                    JkToastUtils.showCenterToast("文章正在审核中...");
                }

            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        //监听更新列表
        viewModel.getListLiveData().observe(getViewLifecycleOwner(), myUploadListModel -> {
            JkLogUtils.i("TAG", "收到了获取我的上传列表值变化:" + myUploadListModel);
            //停止刷新
            springView.onFinishFreshAndLoad();

            List<ArticleModel> tempList = myUploadListModel.getArticleModelList();
            // A null page is turned into an empty list so that updateList always receives a list.
            if (myUploadListModel.getArticleModelList() == null) {
                tempList = new ArrayList<>();
            }

            updateList(myUploadListModel.isRefresh(), tempList);

        });

        //默认请求第一页
        springView.postDelayed(() -> viewModel.loadList(pageNo, true), 50);
    }

    /**
     * pageNo only advances when a page returns items, so an empty page can be requested again by
     * load-more; a refresh asks page 1 and sets it only when rows arrive.
     */
    public final void updateList(boolean refresh, List<ArticleModel> tempList) {
        // Three cases: no rows and an empty page show the placeholder; a non-empty page hides it
        // and adds rows; rows present with an empty page leave everything as it is.
        if (articles.size() == 0 && (tempList == null || tempList.size() == 0)) {

            emptyLayout.setVisibility(View.VISIBLE);

        } else if (tempList.size() != 0) {
            if (emptyLayout.getVisibility() != View.GONE) {
                emptyLayout.setVisibility(View.GONE);
            }
            JkLogUtils.i("TAG", "else ---> " + tempList.size());
            // e.g. a refresh returning 5 rows replaces the list and sets pageNo to 2; a load-more
            // returning 3 more gives 8 rows and pageNo 3.
            pageNo = refresh ? 2 : pageNo + 1;
            if (refresh) {
                articles.clear();
            }
            articles.addAll(tempList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onLoadmore() {
        // pageNo already names the next page not yet loaded, because updateList advances it after
        // each non-empty page.
        viewModel.loadList(pageNo, false);
    }
}
