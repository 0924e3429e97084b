/*
 * Shows a mixed list in a RecyclerView. ArticleModel entries get an inflated article row, and any
 * other object gets an empty placeholder View. The list is held by reference, so changes to it
 * appear only after the adapter is notified. Binding the last position asks the OnLoadMoreListener
 * for more, at most once per list size. Taps on a row or its share icon go to the
 * OnItemClickListener with the tapped view and the position.
 */
package cn.obmerex.jdw.ui.content.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.core.listener.OnItemClickListener;
import app.common.core.listener.OnLoadMoreListener;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.model.ArticleModel;

import com.zenreren.libcommon.image.JkImageLoader;

import java.util.List;

/**
 * 文章列表: 文章条目, 其他数据用占位条目; 绑定到最后一条时加载更多
 */
public class ArtListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_ZHANWEI = 1;

    public Context context;
    public List<Object> listData;
    public OnItemClickListener onItemClickListener;
    public OnLoadMoreListener onLoadMoreListener;
    // 每个列表长度只触发一次加载更多
    private int loadMoreSize = -1;

    public ArtListAdapter(Context context, List<Object> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen per item at runtime, so articles and other objects can be mixed; e.g.
        // [ArticleModel, String, ArticleModel] gives types 0, 1, 0.
        return listData.get(position) instanceof ArticleModel ? TYPE_ARTICLE : TYPE_ZHANWEI;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ARTICLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_art_list_content, parent, false);
            return new ArticleHolder(view);
        }
        // Non-article items show nothing: an empty View with no content of its own.
        return new ItemZhanWeiHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only article holders bind data; the cast holds because getItemViewType gave this
        // position TYPE_ARTICLE.
        if (holder instanceof ArticleHolder) {
            ((ArticleHolder) holder).bind((ArticleModel) listData.get(position));
        }
        // This check runs for placeholder rows too. With 20 items, binding position 19 stores 20
        // and fires once, and scrolling back to 19 does not fire again. Once a page grows the list
        // to 40, binding 39 fires again. A load that adds nothing leaves the size at 20, so it
        // stays silent.
        if (position == listData.size() - 1 && onLoadMoreListener != null && loadMoreSize != listData.size()) {
            loadMoreSize = listData.size();
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * Article row holder; both the whole row and the share icon use this holder as their click
     * listener.
     */
    public final class ArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemContainer;
        public TextView titleText;
        public TextView descText;
        public ImageView coverImage;
        public ImageView shareIcon;

        public ArticleHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.rlItemContainer);
            titleText = itemView.findViewById(R.id.tvArtTitle);
            descText = itemView.findViewById(R.id.tvArtDesc);
            coverImage = itemView.findViewById(R.id.ivArtCover);
            shareIcon = itemView.findViewById(R.id.ivIconShare);
            // One listener serves both views, so the receiver tells them apart by the View passed
            // to onItemClick.
            itemContainer.setOnClickListener(this);
            shareIcon.setOnClickListener(this);
        }

        public void bind(ArticleModel model) {
            titleText.setText(model.getArtTitle());
            // Visibility is set in both branches because holders are recycled: a view hidden for
            // one article must be shown again for the next.
            if (TextUtils.isEmpty(model.getArtDesc())) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(model.getArtDesc());
            }
            // A cover is loaded only when a URL is present; an empty one hides the image instead.
            if (TextUtils.isEmpty(model.getArtCover())) {
                coverImage.setVisibility(View.GONE);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                JkImageLoader.getInstance().loadImageNet(coverImage, model.getArtCover());
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the holder is being removed or before
            // layout catches up, so such taps are dropped rather than passing a stale index.
            int pos = getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, pos);
            }
        }
    }
}
