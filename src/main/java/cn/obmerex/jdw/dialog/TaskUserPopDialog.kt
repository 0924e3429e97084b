/*
 * Shows a task prompt built from string arguments. Its action button opens the "url" argument by
 * route type "opt" through ArticleRouter and then closes the dialog. Whenever the dialog is
 * dismissed, onDismiss tells the host through the optional DismissCallback, which is set by code
 * rather than passed as an argument.
 */
package cn.obmerex.jdw.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.base.common.utils.ArticleRouter
import cn.obmerex.jdw.R

/**
 * 用户任务弹框
 * opt: 1 应用内网页, 2 应用内页面(底部栏路由), 3 系统浏览器
 */
class TaskUserPopDialog : DialogFragment() {

    private var dismissCallback: DismissCallback? = null

    interface DismissCallback {
        fun dismiss()
    }

    fun setDismissCallback(callback: DismissCallback) {
        dismissCallback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_task_user_pop, container, false)
        val title = arguments?.getString("title")
        val desc = arguments?.getString("desc")
        val opt = arguments?.getString("opt")
        val url = arguments?.getString("url")

        val titleText: TextView = view.findViewById(R.id.task_pop_title)
        val descText: TextView = view.findViewById(R.id.task_pop_desc)
        val button: TextView = view.findViewById(R.id.task_pop_button)
        val closeButton: TextView = view.findViewById(R.id.task_pop_close)

        // 空字段以文本 "null" 传入
        titleText.text = if ("null" == title) "" else title
        // A missing argument gives null, which TextView shows as empty text. Only the literal text
        // "null" needs mapping to "".
        descText.text = if ("null" == desc) "" else desc
        button.setOnClickListener {
            val act = activity
            // Navigation needs an attached activity that is not finishing, and a url that is
            // neither empty nor the text "null". If any check fails, the tap only closes the
            // dialog.
            if (act != null && !act.isFinishing && !TextUtils.isEmpty(url) && "null" != url) {
                // "2" routes through the bottom-bar check and "3" opens the system browser.
                // Anything else, including "1", null or an unknown value, opens the in-app web
                // page. The url is non-null here after the isEmpty check.
                when (opt) {
                    "2" -> ArticleRouter.getInstance().checkBottomBar(act, url!!, true)
                    "3" -> ArticleRouter.getInstance().openSystemBrowser(act, url!!)
                    else -> ArticleRouter.getInstance().toWebViewActivity(act, url!!)
                }
            }
            // Every tap of the action button dismisses the dialog, whether or not anything was
            // opened.
            dismissAllowingStateLoss()
        }
        closeButton.setOnClickListener {
            dismissAllowingStateLoss()
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This fires on every way the dialog closes, including the action button, the close button
        // and a system cancel. It fires only if a callback was set.
        dismissCallback?.dismiss()
    }
}
