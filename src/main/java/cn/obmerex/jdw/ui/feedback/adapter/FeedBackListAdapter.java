/*
 * Lists the user's submitted feedback threads in a RecyclerView, with one inflated row per
 * FeedbackBean showing its title, content and time. The list is held by reference and read on
 * every bind. Taps and long presses on a row go to one OnItemClickListener, with the holder, the
 * view and the adapter position.
 */
package cn.obmerex.jdw.ui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.net.response.FeedbackListResponse;

import common.core.kit.listener.OnItemClickListener;

import java.util.List;

/**
 * 已提交的反馈列表
 */
public class FeedBackListAdapter extends RecyclerView.Adapter<FeedBackListAdapter.FeedbackHolder> {

    public Context context;
    public List<FeedbackListResponse.FeedbackBean> listData;
    public OnItemClickListener onItemClickListener;

    public FeedBackListAdapter(Context context, List<FeedbackListResponse.FeedbackBean> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public FeedbackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feed_back_list, parent, false);
        return new FeedbackHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackHolder holder, int position) {
        // The bean getters turn a null title, content or time into "", so missing fields show as
        // empty text. pid is not displayed.
        FeedbackListResponse.FeedbackBean bean = listData.get(position);
        holder.titleText.setText(bean.getTitle());
        holder.contentText.setText(bean.getContent());
        holder.timeText.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public final class FeedbackHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;

        public FeedbackHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_feed_back_title);
            contentText = itemView.findViewById(R.id.tv_feed_back_content);
            timeText = itemView.findViewById(R.id.tv_feed_back_time);
            // Listeners are set once per holder, not per bind, and read the position at tap time,
            // so a recycled holder reports the row it now shows.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // NO_POSITION means the holder is being removed or is not laid out yet; such taps
                // are dropped.
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, pos);
                }
            });
            itemView.setOnLongClickListener(v -> {
                int pos = getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(this, v, pos);
                }
                // Returning true consumes the long press even when no listener is set, so no
                // ordinary click follows it.
                return true;
            });
        }
    }
}
