/*
 * Binds a favourites row: title, description and cover. ArtListHotAdapter reuses this binding and
 * adds a status label. The title is always set. The description and cover are hidden when empty,
 * and each branch sets visibility both ways because rows are recycled.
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
 * 收藏列表
 */
public class ArtListStoreAdapter extends BaseQuickAdapter<ArticleModel, BaseViewHolder> {

    public ArtListStoreAdapter(FragmentActivity activity, int layoutResId, List<ArticleModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ArticleModel item) {
        TextView titleText = holder.getView(R.id.tv_art_title);
        TextView descText = holder.getView(R.id.tv_art_desc);
        ImageView coverImage = holder.getView(R.id.iv_art_cover);

        titleText.setText(item.getArtTitle());
        // getArtDesc returns "" for null, so TextUtils.isEmpty catches both cases. An article
        // without a description takes no vertical space.
        if (TextUtils.isEmpty(item.getArtDesc())) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(item.getArtDesc());
        }
        // As with the description, an empty or null cover hides the view rather than leaving a
        // blank image frame.
        if (TextUtils.isEmpty(item.getArtCover())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            JkImageLoader.getInstance().loadImageNet(coverImage, item.getArtCover());
        }
    }
}
