/*
 * Bottom-anchored share sheet with QQ and WeChat targets. The constructor stores the share type,
 * article id and content, and onCreate inflates the layout. It wires each area to
 * ShareHelper.share with that area's target and dismisses the dialog after the click. The window
 * is made full width with a transparent background, so only the layout's own drawing shows.
 */
package cn.obmerex.jdw.share.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.common.core.share.ShareHelper
import cn.obmerex.jdw.R

class ShareDialog : AlertDialog {

    private var context: Context? = null
    private var shareType: String = ShareHelper.articleShareType()
    private var artId: String = ""
    private var shareContent: String? = null



    constructor(context: Context, shareType: String, artId: String, shareContent: String?) : super(
        context
    ) {
        this.context = context
        this.shareType = shareType
        this.artId = artId
        this.shareContent = shareContent

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before any content is set, so this comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val contentView = View.inflate(context, R.layout.dialog_share, null)
        val qqArea = contentView.findViewById<LinearLayout>(R.id.layqq_qzone_aera)
        val wxArea = contentView.findViewById<LinearLayout>(R.id.layWx_aera)
        qqArea.setOnClickListener {
            // Sharing needs a FragmentActivity that is not finishing; otherwise the click only
            // dismisses the dialog.
            var act = context
            if (act is FragmentActivity) {
                if (!act.isFinishing) {
                    ShareHelper.share(act, shareType, ShareHelper.qqTarget(), null, shareContent, artId)
                }
            }

            dismiss()
        }


        wxArea.setOnClickListener {
            var act = context
            if (act is FragmentActivity) {
                if (!act.isFinishing) {
                    ShareHelper.share(act, shareType, ShareHelper.wechatTarget(), null, shareContent, artId)
                }
            }
            dismiss()
        }

        setContentView(contentView)
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height turns the dialog into a
        // sheet along the bottom edge of the screen.
        val window: Window? = window
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }
}
