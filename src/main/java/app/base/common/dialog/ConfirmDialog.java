/*
 * Shows a title-less dialog with a message and two buttons whose texts come from the constructor.
 * Either button first dismisses the dialog and then calls the matching listener method, if a
 * listener was given. The phone constructor fills in fixed texts and delegates to the general one.
 */
package app.base.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.obmerex.jdw.R;

/**
 * 确认对话框: 一段提示, 确认和取消两个按钮; 点击任一按钮后关闭
 */
public class ConfirmDialog extends Dialog {

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Marker subtype with no members of its own; it only selects the phone-confirmation
     * constructor.
     */
    public interface ConfirmListener extends OnDialogClickListener {
    }

    private final String message;
    private final String confirmText;
    private final String cancelText;
    private final OnDialogClickListener listener;

    public ConfirmDialog(Context context, String message, String confirmText, String cancelText,
                         OnDialogClickListener listener) {
        super(context);
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = listener;
    }

    /**
     * 确认要绑定的手机号
     */
    public ConfirmDialog(Context context, String phone, ConfirmListener listener) {
        // The phone follows a line break, so for 13812345678 the message is the fixed prompt, a
        // newline, then 13812345678.
        this(context, "请确认绑定的手机号:\n" + phone, "确认", "取消", listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView messageView = findViewById(R.id.confirm_dialog_message);
        TextView confirmView = findViewById(R.id.confirm_dialog_confirm);
        TextView cancelView = findViewById(R.id.confirm_dialog_cancel);
        messageView.setText(message);
        confirmView.setText(confirmText);
        cancelView.setText(cancelText);
        confirmView.setOnClickListener(v -> {
            // The dialog closes whether or not a listener is set; the null checks let callers pass
            // null and get a plain two-button dialog.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancelView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
