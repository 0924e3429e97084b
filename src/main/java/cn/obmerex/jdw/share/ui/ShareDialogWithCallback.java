/*
 * Shows a borderless, untitled dialog pinned to the bottom of the screen with up to three share
 * entries, each forwarding its click to the ShareCallback passed in. The constructor only stores
 * the context, callback and QQ flag; onCreate reads them to inflate the layout, hide or show the
 * QQ entry and wire the listeners. The callback may be null, in which case a click only closes the
 * dialog (for the entries that close it). All window styling happens after setContentView, once
 * the window exists.
 */
package cn.obmerex.jdw.share.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.obmerex.jdw.R;

public final class ShareDialogWithCallback extends AlertDialog {
    public Context context;
    public ShareCallback callback;
    public boolean showQQ;

    /**
     * showqq decides whether the QQ entry is laid out at all; callback may be null.
     */
    public ShareDialogWithCallback(Context context, boolean showqq, ShareCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.showQQ = showqq;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        View dialogContent = View.inflate(context, R.layout.share_dialog, null);

        // The local names differ from the ids they are bound to: wechatEntry triggers
        // onWechatShare and momentsEntry triggers onMomentsShare, whichever layout views those ids
        // are.
        LinearLayout wechatEntry = dialogContent.findViewById(R.id.share_wetchat_moments);
        LinearLayout momentsEntry = dialogContent.findViewById(R.id.share_wetchat);
        LinearLayout qqEntry = dialogContent.findViewById(R.id.share_qq);

        if (showQQ) {
            qqEntry.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden entry takes no space in the row.
            qqEntry.setVisibility(View.GONE);
        }

        wechatEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Read from the field at click time, so a callback replaced after the dialog opens
                // is still the one invoked.
                ShareCallback callback = ShareDialogWithCallback.this.callback;
                if (callback != null) {
                    callback.onWechatShare();
                }
                // Closes the dialog after notifying, or even when there is no callback.
                dismiss();
            }
        });
        momentsEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ShareCallback callback = ShareDialogWithCallback.this.callback;
                if (callback != null) {
                    callback.onMomentsShare();
                }
                dismiss();
            }
        });
        // Unlike the two entries above, this listener does not call dismiss().
        qqEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ShareCallback callback = ShareDialogWithCallback.this.callback;
                if (callback != null) {
                    callback.onQqShare();
                }
            }
        });


        setContentView(dialogContent);

        // getWindow() may return null, so each styling step checks it separately.
        Window win = getWindow();
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
        }
        Window win1 = getWindow();
        if (win1 != null) {
            // A transparent window, so only the inflated layout's own background shows.
            win1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Window win2 = getWindow();
        if (win2 != null) {
            // Full screen width with height fitted to the content makes it a bottom sheet.
            win2.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * Implemented by the caller to act on the chosen share target; each method is called at most
     * once per click.
     */
    public interface ShareCallback {

        void onWechatShare();

        void onMomentsShare();

        void onQqShare();

    }

}
