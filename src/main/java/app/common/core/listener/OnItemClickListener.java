/*
 * Separates clicks on a whole list row from clicks on a view inside that row.
 */
package app.common.core.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目及条目内子控件的点击
 */
public interface OnItemClickListener {

    void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int pos);

    void onItemChildClick(RecyclerView.ViewHolder viewHolder, View v, int pos);
}
