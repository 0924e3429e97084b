/*
 * An immutable page result. It pairs the loaded articles with whether the page answers a refresh,
 * and a null list marks a failed load.
 */
package cn.obmerex.jdw.fragment.viewmodel;

import java.util.List;

import cn.obmerex.jdw.model.ArticleModel;

/**
 * 我的上传列表的一页数据
 */
public class MyUploadListModel {
    private final List<ArticleModel> articleModelList;
    private final boolean refresh;

    public MyUploadListModel(List<ArticleModel> articleModelList, boolean refresh) {
        this.articleModelList = articleModelList;
        this.refresh = refresh;
    }

    public List<ArticleModel> getArticleModelList() {
        return articleModelList;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
