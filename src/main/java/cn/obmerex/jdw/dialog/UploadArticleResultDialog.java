/*
 * Shows the result of an article upload, using an int "status" argument and a "msg" text argument,
 * with a close button.
 */
package cn.obmerex.jdw.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.obmerex.jdw.R;

/**
 * 上传文章结果: status 1 成功, 其他失败
 */
public class UploadArticleResultDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_upload_article_result, container, false);
        TextView titleText = view.findViewById(R.id.upload_result_title);
        TextView msgText = view.findViewById(R.id.upload_result_msg);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 for a missing key, so a missing status shows failure. Only exactly
            // 1 shows success.
            titleText.setText(1 == args.getInt("status") ? "上传成功" : "上传失败");
            // A null or missing msg leaves the message line empty.
            msgText.setText(args.getString("msg"));
        }
        // Closes even after the host's state has been saved.
        view.findViewById(R.id.upload_result_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
