/*
 * Screen for writing feedback, in one of two modes chosen from the pid intent extra. Without a pid
 * it creates a new issue from a title and a description. With a pid it hides the title field,
 * loads that issue's messages into a plain list and lets the user send a follow-up. Both submits
 * check the trimmed input, turn a FeedbackAddRequest into JSON with Gson, sign it into an sppid
 * header and post it. A ret_code of "1" closes the screen, and any other code goes to
 * NetActionHelper.
 */
package cn.obmerex.jdw.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.obmerex.jdw.R;
import cn.obmerex.jdw.base.BaseActivity;
import cn.obmerex.jdw.net.AppUrl;
import cn.obmerex.jdw.net.NetActionHelper;
import cn.obmerex.jdw.net.request.FeedbackAddRequest;
import cn.obmerex.jdw.net.response.BaseResponseData;
import cn.obmerex.jdw.net.response.FeedbackInfoResponse;

import com.google.gson.Gson;
import com.zenreren.libcommon.utils.JkToastUtils;
import com.zenreren.libnetwork.callback.JkHttpCallback;
import com.zenreren.libnetwork.callback.IJkHttpCallback;
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor;

import app.base.common.utils.RequestSigner;
import app.common.core.log.AppLogger;

import java.util.WeakHashMap;

/**
 * 反馈编辑: pid为"-1"时新建问题, 否则显示该问题的消息并追问
 */
public final class FeedbackEditorActivity extends BaseActivity {
    public LinearLayout backLayout;
    public TextView titleView;
    public LinearLayout msgListLayout;
    public EditText titleInput;
    public EditText contentInput;
    public TextView submitButton;

    /**
     * "-1" marks a new issue. It stays unless onCreateAfter finds a non-empty extra, and
     * isNewIssue reads it to choose the mode.
     */
    public String pid = "-1";

    @Override
    public int onLayoutView() {
        return R.layout.activity_feedback_editor;
    }

    @Override
    public void onCreateAfter(@Nullable Bundle savedInstanceState) {
        initStatusBar(android.R.color.transparent);
        // A missing or empty extra keeps the default; e.g. no extra gives new-issue mode, while
        // "12" opens the thread with pid 12.
        String extraPid = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(extraPid)) {
            pid = extraPid;
        }
        backLayout = findViewById(R.id.ll_backLayout);
        titleView = findViewById(R.id.tv_tool_bar_title);
        msgListLayout = findViewById(R.id.ll_feedback_msg_list);
        titleInput = findViewById(R.id.et_feedback_title);
        contentInput = findViewById(R.id.et_feedback_content);
        submitButton = findViewById(R.id.tv_feedback_submit);
        backLayout.setOnClickListener(v -> finish());

        // The mode is fixed once here: each branch installs its own submit listener and adapts the
        // shared views.
        if (isNewIssue()) {
            titleView.setText("新建问题");
            msgListLayout.setVisibility(View.GONE);
            submitButton.setOnClickListener(v -> {
                // The title is checked before the content, so with both empty only the title toast
                // appears and nothing is sent.
                String title = titleInput.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    JkToastUtils.showCenterToast("请输入问题标题");
                    return;
                }
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    JkToastUtils.showCenterToast("请输入问题描述");
                    return;
                }
                // A new issue sends the default pid together with the title and content, and
                // passes the last field as an empty string.
                sendFeedback(AppUrl.FEED_BACK_ADD_URL, new FeedbackAddRequest(pid, title, content, ""));
            });
        } else {
            titleView.setText("反馈详情");
            titleInput.setVisibility(View.GONE);
            // The same content field and button are reused for follow-ups, with a new hint and
            // label.
            contentInput.setHint("请输入追问内容");
            submitButton.setText("发送");
            submitButton.setOnClickListener(v -> {
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    JkToastUtils.showCenterToast("请输入追问内容");
                    return;
                }
                // A follow-up sends the real pid and an empty title to the reply endpoint.
                sendFeedback(AppUrl.FEED_BACK_REPLY_URL, new FeedbackAddRequest(pid, "", content, ""));
            });
            // Messages are loaded only in detail mode; a new issue has none.
            loadFeedbackInfo();
        }
    }

    public final boolean isNewIssue() {
        return "-1".equals(pid);
    }

    public final void loadFeedbackInfo() {
        // Only pid is set; a default Gson leaves the null fields out of the JSON.
        FeedbackAddRequest infoRequest = new FeedbackAddRequest(pid, null, null, null);
        String reqJson = new Gson().toJson(infoRequest);
        // The signature is computed from the same request object as the JSON body.
        String sppid = RequestSigner.sign(infoRequest);
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        // The JSON goes as a single form entry keyed by the empty string, the same shape used by
        // the other requests in these files.
        params.put("", reqJson);
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.FEED_BACK_INFO_URL, headers, params, new JkHttpCallback<FeedbackInfoResponse>() {
            @Override
            public void onReqSuc(FeedbackInfoResponse data) {
                // A null body is ignored. Any ret_code other than "1" goes to NetActionHelper with
                // this activity as context.
                if (data != null) {
                    if ("1".equals(data.getRet_code())) {
                        showMessages(data);
                    } else {
                        NetActionHelper.getInstance().action(FeedbackEditorActivity.this, data);
                    }
                }
            }

            @Override
            public void onReqFail(String error) {
                // A failed load is only logged, leaving the message area as it was.
                AppLogger.log(FeedbackEditorActivity.this, "TAG", "反馈详情获取失败:" + error);
            }
        });
    }

    public final void showMessages(FeedbackInfoResponse data) {
        // Cleared first, so a repeated load replaces the messages instead of appending a second
        // copy.
        msgListLayout.removeAllViews();
        // A missing list leaves the area empty.
        if (data.getMsglist() == null) {
            return;
        }
        for (FeedbackInfoResponse.FeedbackMsg msg : data.getMsglist()) {
            TextView msgView = new TextView(this);
            // Only isReply 1 counts as a staff reply; 0 or any other value is shown as the user's
            // own.
            String who = msg.getIsReply() == 1 ? "客服回复" : "我";
            // Each entry has the label, two spaces and the time on one line, and the content on
            // the next.
            msgView.setText(who + "  " + msg.getTime() + "\n" + msg.getContent());
            // setTextSize(float) takes sp, while setPadding takes pixels, giving 32px of space
            // under each message.
            msgView.setTextSize(15);
            // Staff replies and user messages get two different opaque text colors.
            msgView.setTextColor(msg.getIsReply() == 1 ? 0xFFFF5A3C : 0xFF333333);
            msgView.setPadding(0, 0, 0, 32);
            msgListLayout.addView(msgView);
        }
    }

    /**
     * 新问题和追问都在成功后关闭, 列表页返回时会重新加载
     */
    public final void sendFeedback(String path, FeedbackAddRequest request) {
        // The body and the sppid header are built exactly as in loadFeedbackInfo.
        String reqJson = new Gson().toJson(request);
        String sppid = RequestSigner.sign(request);
        WeakHashMap<String, String> headers = new WeakHashMap<>();
        headers.put("sppid", sppid);
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("", reqJson);
        // The raw-string callback is used, so the body is parsed here into BaseResponseData; only
        // ret_code and ret_action matter for a submit.
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + path, headers, params, new IJkHttpCallback() {
            @Override
            public void onReqSuccess(String response) {
                BaseResponseData responseData = new Gson().fromJson(response, BaseResponseData.class);
                if (responseData != null) {
                    if ("1".equals(responseData.getRet_code())) {
                        JkToastUtils.showCenterToast("提交成功");
                        // The editor closes only after a successful submit, so on any failure the
                        // typed text stays for another try.
                        finish();
                    } else {
                        // Other ret_codes are handed over with the parsed base fields.
                        NetActionHelper.getInstance().action(FeedbackEditorActivity.this, responseData);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A transport failure shows its error text in a toast and keeps the screen open.
                JkToastUtils.showCenterToast("提交失败:" + errorMsg);
            }
        });
    }
}
