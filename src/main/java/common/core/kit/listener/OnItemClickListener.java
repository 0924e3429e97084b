/*
 * Callback pair for a tap and a long press on a list row, passing the row's view holder, the
 * clicked view and its position.
 */
package common.core.kit.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目的点击与长按
 */
public interface OnItemClickListener {

    void onItemClick(RecyclerView.ViewHolder holder, View v, int position);

    void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position);
}
