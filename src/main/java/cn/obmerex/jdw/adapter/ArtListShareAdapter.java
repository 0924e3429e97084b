/*
 * Binds a row of the share list: an optional date header, the title, and a cover image. The
 * adapter never compares neighbouring items. Whether the date shows depends only on each item's
 * showShareDate flag, which must be set before the data reaches the adapter.
 */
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
 * 分享列表: 每天的第一篇文章上方显示分享日期
 */
public class ArtListShareAdapter extends BaseQuickAdapter<ArticleModel, BaseViewHolder> {

    public ArtListShareAdapter(FragmentActivity activity, int layoutResId, List<ArticleModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ArticleModel item) {
        TextView dateText = holder.getView(R.id.tv_share_date);
        TextView titleText = holder.getView(R.id.tv_art_title);
        ImageView coverImage = holder.getView(R.id.iv_art_cover);

        // Only items flagged as the first of their day show the date. The others hide it, so a run
        // of same-day articles appears under one header.
        if (item.isShowShareDate()) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(item.getShareDate());
        } else {
            dateText.setVisibility(View.GONE);
        }
        titleText.setText(item.getArtTitle());
        // getArtCover maps null to "", so this one check covers both a missing and an empty cover.
        // Hiding the view removes the image space from the row.
        if (TextUtils.isEmpty(item.getArtCover())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            // The cover is fetched from the network by the shared loader singleton into this
            // recycled view.
            JkImageLoader.getInstance().loadImageNet(coverImage, item.getArtCover());
        }
    }
}
