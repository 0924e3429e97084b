/*
 * Runs onLazyLoadData once, the first time the fragment is resumed, not hidden and marked visible
 * to the user. Three lifecycle callbacks all lead into lazyLoad.
 */
package cn.obmerex.jdw.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    // 是否已经加载过数据
    private var dataLoaded = false

    override fun onResume() {
        super.onResume()
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    /**
     * 第一次对用户可见时加载数据
     */
    private fun lazyLoad() {
        // All three conditions are needed because each callback can fire while another condition
        // is still false, for example a visible hint arriving before resume.
        if (!dataLoaded && isResumed && !isHidden && userVisibleHint) {
            dataLoaded = true
            onLazyLoadData()
        }
    }

    open fun onLazyLoadData() {
    }

    /**
     * false: 下次可见时重新加载
     */
    fun setFirstLoadData(loaded: Boolean) {
        // Passing false re-arms the load, so the next time the fragment becomes visible,
        // onLazyLoadData runs again.
        dataLoaded = loaded
    }
}
