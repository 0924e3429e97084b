/*
 * Counts task pop-ups in order. start resets the counter to 1 without emitting anything, and each
 * showNext increments the counter and emits the new value, so the first emission after start is 2.
 */
package cn.obmerex.jdw

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 用户任务弹框的顺序: 第1个由 MainActivity 直接显示, 之后每关闭一个发出下一个的序号(从1开始)
 */
class MainViewModel : ViewModel(), LifecycleObserver {

    private val showIndexLiveData = MutableLiveData<Int>()
    private var index = 1

    fun getShowIndex(): LiveData<Int> {
        return showIndexLiveData
    }

    fun getCurrentIndex(): Int {
        return index
    }

    fun start() {
        index = 1
    }

    fun showNext() {
        index++
        showIndexLiveData.value = index
    }
}
