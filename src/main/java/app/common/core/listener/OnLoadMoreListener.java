/*
 * Single no-argument callback for fetching more list items.
 */
package app.common.core.listener;

/**
 * 列表滑到底部时加载更多
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
