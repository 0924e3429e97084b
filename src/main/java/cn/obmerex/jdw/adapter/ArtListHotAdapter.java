/*
 * Adds a review-status label to the favourites row. The parent convert binds the title,
 * description and cover first, and then this method sets the status label.
 */
package cn.obmerex.jdw.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.model.ArticleModel;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 热点列表和我的上传列表: 收藏列表的行加上审核状态
 */
public class ArtListHotAdapter extends ArtListStoreAdapter {

    public ArtListHotAdapter(FragmentActivity activity, int layoutResId, List<ArticleModel> data) {
        super(activity, layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ArticleModel item) {
        super.convert(holder, item);
        // Status 0 shows an orange "审核中" label and status 2 a red "审核失败" label. Any other value,
        // including 1 or an unknown code, hides the label.
        TextView statusText = holder.getView(R.id.tv_art_status);
        // 审核状态: 0 审核中, 2 审核失败, 1 已通过(不显示)
        if (0 == item.getArtstatus()) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("审核中");
            statusText.setTextColor(0xFFFF9800);
        } else if (2 == item.getArtstatus()) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("审核失败");
            statusText.setTextColor(0xFFFF3432);
        } else {
            // Rows are recycled, so the label has to be hidden explicitly here. Otherwise a passed
            // article in a reused row would keep the label from the row's earlier article.
            statusText.setVisibility(View.GONE);
        }
    }
}
