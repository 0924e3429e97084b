/*
 * Shows the new-user rule text passed in the "content" argument, with a close button.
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
 * 新用户转发规则
 */
public class NewUserRuleDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_new_user_rule, container, false);
        TextView contentText = view.findViewById(R.id.new_user_rule_content);
        // Without arguments, the text view keeps whatever text the layout gives it.
        if (getArguments() != null) {
            contentText.setText(getArguments().getString("content"));
        }
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved, where a plain dismiss would throw.
        view.findViewById(R.id.new_user_rule_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
