/*
 * Lets the user paste or receive a public-account article address and submit it through
 * UploadArticleViewModel, with the upload rules and the daily quota shown alongside. onCreate
 * obtains the ViewModel and registers for event-bus events, and onDestroy unregisters.
 * onViewCreated binds the views and listeners, then observes the quota, message and upload result
 * before calling loadData. A submit shows the progress bar and disables the button until the
 * upload-result observer restores them and shows UploadArticleResultDialog with the returned
 * status and message.
 */
package cn.obmerex.jdw.fragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseFragment;
import cn.obmerex.jdw.dialog.UploadArticleResultDialog;
import cn.obmerex.jdw.fragment.viewmodel.UploadArticleViewModel;
import cn.obmerex.jdw.model.event.EventSGWxArtUrl;

import com.zenreren.libcommon.permission.JkCheckPermissionUtil;
import com.zenreren.libcommon.permission.callback.IJkPermissionCallback;
import com.zenreren.libcommon.utils.JkClipboardUtils;
import com.zenreren.libcommon.utils.JkEventBus;
import com.zenreren.libcommon.utils.JkLogUtils;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libcommon.widget.ClearEditText;

import app.base.common.utils.ArticleRouter;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class UploadFragment extends BaseFragment {

    public TextView pasteHint;
    public ProgressBar progressBar;
    public ClearEditText urlInput;
    public TextView submitButton;
    public TextView helpButton;
    public TextView ruleOneText;
    public TextView ruleTwoText;
    public TextView quotaText;
    public LinearLayout messagePanel;
    public TextView messageText;

    public UploadArticleViewModel viewModel;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same ViewModel and its LiveData survive view recreation
        // while the fragment lives.
        viewModel = new ViewModelProvider(this).get(UploadArticleViewModel.class);
        // Registered in onCreate and removed in onDestroy, so receiveSGWxUrl can be called for the
        // whole fragment lifetime, not just while the view exists.
        JkEventBus.get().registerEvent(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        JkEventBus.get().unRegisterEvent(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pasteHint = view.findViewById(R.id.paste_hint);
        progressBar = view.findViewById(R.id.progress_bar);
        urlInput = view.findViewById(R.id.wx_url_input);
        submitButton = view.findViewById(R.id.submit_btn);
        helpButton = view.findViewById(R.id.help_btn);
        ruleOneText = view.findViewById(R.id.rule_one_text);
        ruleTwoText = view.findViewById(R.id.rule_two_text);
        quotaText = view.findViewById(R.id.quota_text);
        messagePanel = view.findViewById(R.id.message_panel);
        messageText = view.findViewById(R.id.message_text);

        try {
            // 如果权限有缺失，则提示去获取权限
            if (!JkCheckPermissionUtil.checkPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                JkCheckPermissionUtil.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new IJkPermissionCallback() {
                    @Override
                    public void onReqGranted() {
                    }

                    @Override
                    public void onReqDenied() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindListeners();

        // The quota number is turned into text with limit + "", so a null value becomes the text
        // "null" inside the quota sentence.
        viewModel.getUploadLimit().observe(getViewLifecycleOwner(), limit -> {
            JkLogUtils.i("TAG", "观察到值变化了 :" + limit);
            quotaText.setText(buildQuotaText(limit + ""));
        });

        // An empty or null message hides the whole panel; any other text shows it.
        viewModel.getMessage().observe(getViewLifecycleOwner(), s -> {
            if (TextUtils.isEmpty(s)) {
                // 隐藏消息面板
                messagePanel.setVisibility(View.GONE);
            } else {
                messagePanel.setVisibility(View.VISIBLE);
                messageText.setText(s);
            }
        });

        viewModel.getUploadResult().observe(getViewLifecycleOwner(), result -> {
            // 处理提交完成的状态
            JkLogUtils.i("TAG", "观察到上传结果值变化了 :" + result);
            // Runs once per upload result and undoes what the submit click set up.
            try {
                // 隐藏进度条
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                // 移除文章地址
                urlInput.setText("");
                // 提交按钮可以用了
                submitButton.setEnabled(true);
                Bundle bundle = new Bundle();
                bundle.putInt("status", result.getStatus());
                bundle.putString("msg", result.getMsg());
                UploadArticleResultDialog dialog = new UploadArticleResultDialog();
                dialog.setArguments(bundle);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(dialog, "uploadArticleResultDialog");
                // commitAllowingStateLoss lets the dialog be added even if the result arrives
                // after the fragment's state was saved, where a plain commit would throw.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Called after all observers are attached, so their first values reach the views being set
        // up here.
        viewModel.loadData();
    }

    public final void bindListeners() {
        // Rule and hint texts are set once here, while the quota text waits for the ViewModel.
        pasteHint.setText(buildPasteHint());
        ruleOneText.setText(buildRuleOneText());
        ruleTwoText.setText(buildRuleTwoText());
        helpButton.setOnClickListener(view -> ArticleRouter.getInstance().openHelp(requireActivity()));
        pasteHint.setOnClickListener(view -> {
            // 操作：点击获取粘贴板里面的文字
            String clipText = JkClipboardUtils.get().getClipboardContent();
            if (!TextUtils.isEmpty(clipText)) {
                urlInput.requestFocus();
                urlInput.setText(clipText);
            }
        });
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 操作：改变上传按钮的状态
                submitButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });

        // 提交入口
        submitButton.setOnClickListener(v -> {
            // The button is locked and the progress bar shown before validation, so a double tap
            // cannot send two uploads.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            submitButton.setEnabled(false);
            // 如果文本合法，处理操作
            String wxUrl = urlInput.getText().toString().trim();
            // Only whitespace counts as empty after trim; that case restores the bar and button
            // itself, because no result will arrive from the ViewModel.
            if (TextUtils.isEmpty(wxUrl)) {
                JkToastUtils.showCenterToast("文章地址不能是空,请重新粘贴要上传的文章地址");
                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            } else {
                viewModel.uploadArticle(wxUrl);
            }
        });

    }


    /**
     * 构建粘贴的文本样式
     */
    public final SpannableString buildPasteHint() {
        // The text has 23 characters, so the span from 17 to 23 covers "(点我粘贴)" at its end.
        String hintText = "请将公众号文章地址复制并粘贴在这里(点我粘贴)";
        SpannableString spannableString = new SpannableString(hintText);
        // A malformed colour string would make parseColor throw; this builder has no try block,
        // unlike the rule builders.
        ForegroundColorSpan textColor = new ForegroundColorSpan(Color.parseColor("#FA464F"));
        spannableString.setSpan(textColor, 17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /*
    接收事件bus传来的公众号文章地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveSGWxUrl(EventSGWxArtUrl sgWxArtUrl) {
        // Runs on the main thread, so writing to urlInput here is allowed; an empty address leaves
        // the input as it is.
        if (!TextUtils.isEmpty(sgWxArtUrl.getWxUrl())) {
            urlInput.setText(sgWxArtUrl.getWxUrl());
        }
    }

    public final SpannableString buildRuleOneText() {
        String ruleOne = "①.只能传微信公众号正式发布的文章，不能上传“预览”状态的公众号文章;";
        SpannableString spannableString = new SpannableString(ruleOne);
        try {
            ForegroundColorSpan textColor0 = new ForegroundColorSpan(Color.parseColor("#FA464F"));
            ForegroundColorSpan textColor1 = new ForegroundColorSpan(Color.parseColor("#FA464F"));
            // Index 10 to 14 covers "正式发布" and 22 to 28 covers "“预览”状态"; a separate span object is
            // used for each range.
            spannableString.setSpan(textColor0, 10, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(textColor1, 22, 28, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public final SpannableString buildRuleTwoText() {
        String ruleTwo = "②.不支持上传被公众号标记为【原创】的文章；";
        SpannableString spannableString = new SpannableString(ruleTwo);
        try {
            ForegroundColorSpan textColor0 = new ForegroundColorSpan(Color.parseColor("#FA464F"));
            // Index 14 to 18 covers "【原创】".
            spannableString.setSpan(textColor0, 14, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }


    public final SpannableString buildQuotaText(String limit) {
        // The %s is substituted with String.replace, not String.format, so the limit text is
        // inserted literally. For example, "5" gives "③.每天最多上传5篇文章。".
        String str = "③.每天最多上传%s篇文章。";
        String quota = str.replace("%s", limit);
        SpannableString spannableString = new SpannableString(quota);
        try {
            // indexOf finds the first occurrence of the limit text; the template holds no ASCII
            // digits, so a numeric limit is found at its inserted position, and the span covers
            // exactly limit.length() characters.
            int startPosition = quota.indexOf(limit);
            ForegroundColorSpan textColor0 = new ForegroundColorSpan(Color.parseColor("#FA464F"));
            spannableString.setSpan(textColor0, startPosition, startPosition + limit.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }


}
