/*
 * Base for screens: onCreate sets the layout id that a subclass returns from onLayoutView, then
 * hands control to onCreateAfter, so subclasses set up their views there rather than in onCreate.
 * Status bar styling through ImmersionBar is applied only when a subclass calls one of the two
 * init methods. Pause and resume are reported to the Umeng analytics agent.
 */
package cn.obmerex.jdw.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent
import com.zenreren.libcommon.utils.StatusBarUtils
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    private var mImmersionBar: ImmersionBar? = null
    private var mSystemBigFont = false

    abstract fun onLayoutView(): Int
    abstract fun onCreateAfter(savedInstanceState: Bundle?)

    fun initStatusBar(color: Int) {
        if (!isFinishing) {
            // Only applied while the activity is not finishing. ImmersionBar releases itself when
            // the activity is destroyed.
            mImmersionBar = ImmersionBar.with(this).apply {
                statusBarColor(color)
                statusBarDarkFont(true)
                fitsSystemWindows(true)
                keyboardEnable(false)
                init()
            }
        }
    }

    /**
     * Same as initStatusBar, except that the caller chooses fitsSystemWindows; it defaults to
     * false, so content can draw under the status bar.
     */
    fun initStatusBarWithFit(color: Int, fits: Boolean = false) {
        if (!isFinishing) {
            mImmersionBar = ImmersionBar.with(this).apply {
                statusBarColor(color)
                statusBarDarkFont(true)
                fitsSystemWindows(fits)
                keyboardEnable(false)
                init()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onLayoutView is called twice, so it must return the same id both times; -1 skips
        // setContentView.
        if (-1 != onLayoutView()) {
            setContentView(onLayoutView())
        }
        onCreateAfter(savedInstanceState)


    }


    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

    }


    fun systemBigFont(): Boolean {
        return mSystemBigFont
    }

    /**
     * Stretches a placeholder view to full width and to the status bar's height; a null view is
     * ignored.
     */
    fun setStatusBar(statusBar: View?) {
        val lp = statusBar?.layoutParams
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = StatusBarUtils.getStatusBarHeight()
        statusBar?.layoutParams = lp
    }
}
