package cn.obmerex.jdw.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.model.ArticleModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenreren.libcommon.image.JkImageLoader;

import java.util.List;

/**
 * 热点列表和我的上传列表
 */
public class ArtListHotAdapter extends BaseQuickAdapter<ArticleModel, BaseViewHolder> {

    public FragmentActivity activity;

    public ArtListHotAdapter(FragmentActivity activity, int layoutResId, List<ArticleModel> data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ArticleModel item) {
        TextView titleText = holder.getView(R.id.tv_art_title);
        TextView descText = holder.getView(R.id.tv_art_desc);
        ImageView coverImage = holder.getView(R.id.iv_art_cover);
        TextView statusText = holder.getView(R.id.tv_art_status);

        titleText.setText(item.getArtTitle());
        if (TextUtils.isEmpty(item.getArtDesc())) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(item.getArtDesc());
        }
        if (TextUtils.isEmpty(item.getArtCover())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            JkImageLoader.getInstance().loadImageNet(coverImage, item.getArtCover());
        }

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
            statusText.setVisibility(View.GONE);
        }
    }
}
