/*
 * Binds fragment_article_content, which declares no variables. The constructor resolves seven
 * views once by id: a progress bar, the article list, its refresh container, an upload-tips block
 * with its text and button, and a go-to-top image. The static inflate creates the binding through
 * DataBindingUtil. The overridden hooks all do nothing or return false, because no field or
 * variable is ever observed.
 */
package cn.obmerex.jdw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.obmerex.jdw.R;

import com.liaoinstan.springview.widget.SpringView;

/**
 * fragment_article_content 的绑定类 (布局没有变量)
 */
public class FragmentArticleContentBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar articleContentProgressBar;
    @NonNull
    public final RecyclerView articleContentListView;
    @NonNull
    public final SpringView springRefreshView;
    @NonNull
    public final LinearLayout articleContentUploadTipsLayout;
    @NonNull
    public final TextView articleContentUploadTipsDescText;
    @NonNull
    public final TextView articleContentUploadTipsButton;
    @NonNull
    public final ImageView articleContentGoTop;

    /**
     * Each view is looked up once here and then kept in a final field. Callers use these fields
     * instead of searching the view tree again.
     */
    public FragmentArticleContentBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        articleContentProgressBar = root.findViewById(R.id.article_content_progress_bar);
        articleContentListView = root.findViewById(R.id.article_content_list_view);
        springRefreshView = root.findViewById(R.id.spring_refresh_view);
        articleContentUploadTipsLayout = root.findViewById(R.id.article_content_upload_tips_layout);
        articleContentUploadTipsDescText = root.findViewById(R.id.article_content_upload_tips_desc_text);
        articleContentUploadTipsButton = root.findViewById(R.id.article_content_upload_tips_button);
        articleContentGoTop = root.findViewById(R.id.article_content_go_top);
    }

    @NonNull
    public static FragmentArticleContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToParent false, so no parent layout params are
        // applied. The caller is responsible for placing the root, for example by returning it
        // from onCreateView.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_article_content, null, false);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
