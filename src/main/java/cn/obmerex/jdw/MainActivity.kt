/*
 * MainActivity hosts three tab fragments and runs startup work: it rebuilds the list of installed
 * share packages, shows a queue of server-sent popups and uploads the device location. A tab
 * click, a restored state or an incoming intent sets currentTab, then calls switchFragment and
 * setTabStyle, so all three must agree on the index mapping 0 = ZFFragment, 1 = ShouTuFragment, 2
 * = MineJavaFragment. The popup queue is shared between requestTaskPopups, which fills activeBeans
 * and popupCount, and the view model's show index, which drives showPopupDialog through a LiveData
 * observer. Location runs only after permission is granted. Each fix is uploaded once, and then
 * updates are stopped.
 */
package cn.obmerex.jdw

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.obmerex.jdw.base.BaseActivity
import cn.obmerex.jdw.base.MyApplication
import cn.obmerex.jdw.dialog.TaskUserPopDialog
import cn.obmerex.jdw.fragment.ZFFragment
import cn.obmerex.jdw.model.event.EventCancelGuideShow
import cn.obmerex.jdw.model.event.EventChangeBenDiArtType
import cn.obmerex.jdw.model.event.EventGuideShow
import cn.obmerex.jdw.model.event.EventRefreshBottomBar
import cn.obmerex.jdw.net.AppUrl
import cn.obmerex.jdw.net.NetActionHelper
import cn.obmerex.jdw.net.request.BaseRequestData
import cn.obmerex.jdw.net.request.LocationUploadRequest
import cn.obmerex.jdw.net.response.LocationUploadResponse
import cn.obmerex.jdw.net.response.MineInfoResponse
import cn.obmerex.jdw.net.response.TaskUserPopResponse
import cn.obmerex.jdw.ui.mine.MineJavaFragment
import cn.obmerex.jdw.ui.shoutu.ShouTuFragment

import com.google.gson.Gson
import com.zenreren.libcommon.model.JkAddress
import com.zenreren.libcommon.permission.JkCheckPermissionUtil
import com.zenreren.libcommon.permission.callback.IJkPermissionCallback
import com.zenreren.libcommon.utils.JkEventBus
import com.zenreren.libcommon.utils.JkLogUtils
import com.zenreren.libcommon.utils.JkPackageUtils
import com.zenreren.libcommon.utils.JkToastUtils
import com.zenreren.libcommon.utils.location.XzLocationManager
import com.zenreren.libnetwork.callback.JkHttpCallback
import com.zenreren.libnetwork.processor.impl.JkHttpProcessor

import lib.base.core.listener.SafeClickListener
import app.common.core.log.AppLogger
import app.base.common.utils.PwdEncoder
import app.base.common.utils.RequestSigner
import app.base.common.utils.ServiceConfig

import ext.address.core.util.AddressFormatter

import java.util.WeakHashMap

import kotlin.system.exitProcess

class MainActivity: BaseActivity(), View.OnClickListener {
    private lateinit var viewModel: MainViewModel
    private var showFragment: Fragment? = null
    /**
     * Index of the selected tab: 0 is ZFFragment (tab02Layout), 1 is ShouTuFragment (tab03Layout)
     * and 2 is MineJavaFragment (tab01Layout), so a layout's number does not match its tab index.
     */
    private var currentTab = 0
    /**
     * Number of popups returned by the last successful popup request; it stays 0 when none arrive,
     * which keeps the dismiss callback from advancing.
     */
    private var popupCount = 0
    /**
     * Popup entries addressed by a 1-based index in showPopupDialog, so entry i sits at position i
     * - 1.
     */
    private var activeBeans: List<MineInfoResponse.ActiveBean>? = null
    private lateinit var tab01Layout: LinearLayout
    private lateinit var tab02Layout: LinearLayout
    private lateinit var tab03Layout: LinearLayout
    private lateinit var tab01Image: ImageView
    private lateinit var tab03Image: ImageView
    private lateinit var tab01Text: TextView
    private lateinit var tab02Text: TextView
    private lateinit var tab03Text: TextView

    private var lastBackPressTime: Long = 0     //上次点击返回的时间戳
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        // A second press within 2000 ms ends the process. For example, presses at t=10000 and
        // t=11500 (1500 ms apart) exit, while a second press at t=12500 only shows the toast again
        // and resets the timestamp.
        if (curTime - lastBackPressTime <= 2000) {
            exitProcess(0)
        } else {
            JkToastUtils.showCenterToast("再按一次退出程序")
            lastBackPressTime = curTime
        }
    }

    override fun onCreateAfter(savedInstanceState: Bundle?) {
        initStatusBar(android.R.color.transparent)

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it follow this activity's
        // lifecycle events; it is attached before viewModel.start() and the LiveData observer are
        // used below.
        lifecycle.addObserver(viewModel)

        tab01Layout = findViewById(R.id.main_ll_tab1)
        tab02Layout = findViewById(R.id.main_ll_tab2)
        tab03Layout = findViewById(R.id.main_ll_tab3)
        tab01Image = findViewById(R.id.main_image_tab1)
        tab03Image = findViewById(R.id.main_image_tab3)
        tab01Text = findViewById(R.id.main_text_tab1)
        tab02Text = findViewById(R.id.main_text_tab2)
        tab03Text = findViewById(R.id.main_text_tab3)
        // 我的
        tab01Layout.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                // Tapping an inactive tab switches to it; tapping the tab already shown instead
                // posts EventRefreshBottomBar with that fragment's class name, so the visible
                // fragment can refresh itself.
                if (currentTab != 2) {
                    currentTab = 2
                    switchFragment(MineJavaFragment::class.java.name)
                    setTabStyle(currentTab)
                    // When the article-list guide flag is 1, leaving for this tab cancels the
                    // guide, while switching to ZFFragment (tab02) posts EventGuideShow instead.
                    if (1 == MyApplication.showArticleListGuide) {
                        JkEventBus.get().postEvent(EventCancelGuideShow())
                    }
                } else {
                    JkEventBus.get().postEvent(EventRefreshBottomBar(MineJavaFragment::class.java.name))
                }
            }
        })
        // 转发模块
        tab02Layout.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (currentTab != 0) {
                    currentTab = 0
                    switchFragment(ZFFragment::class.java.name)
                    setTabStyle(currentTab)
                    if (1 == MyApplication.showArticleListGuide) {
                        JkEventBus.get().postEvent(EventGuideShow(2))
                    }
                } else {
                    JkEventBus.get().postEvent(EventRefreshBottomBar(ZFFragment::class.java.name))
                }
            }
        })
        // 收徒
        tab03Layout.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (currentTab != 1) {
                    currentTab = 1
                    switchFragment(ShouTuFragment::class.java.name)
                    setTabStyle(currentTab)
                    if (1 == MyApplication.showArticleListGuide) {
                        JkEventBus.get().postEvent(EventCancelGuideShow())
                    }
                } else {
                    JkEventBus.get().postEvent(EventRefreshBottomBar(ShouTuFragment::class.java.name))
                }
            }
        })



        // 初始化布局
        if (null != savedInstanceState) {
            // After recreation, the saved index from onSaveInstanceState picks the fragment. An
            // unexpected value falls back to MineJavaFragment, but currentTab keeps that raw
            // value, so setTabStyle leaves the tab styles unchanged.
            currentTab = savedInstanceState.getInt("curIndex")
            when (currentTab) {
                0 -> {
                    switchFragment(ZFFragment::class.java.name)
                    setTabStyle(currentTab)
                }
                1 -> {
                    switchFragment(ShouTuFragment::class.java.name)
                    setTabStyle(currentTab)
                }
                2 -> {
                    switchFragment(MineJavaFragment::class.java.name)
                    setTabStyle(currentTab)
                }
                else -> {
                    switchFragment(MineJavaFragment::class.java.name)
                    setTabStyle(currentTab)
                }
            }
        } else {
            // On a fresh start, ZFFragment is the default tab.
            currentTab = 0
            switchFragment(ZFFragment::class.java.name)
            setTabStyle(currentTab)
        }

        // The installed share package list is rebuilt on every creation, before any network work
        // starts.
        refreshSharedPackages()

        // Each index the view model publishes is rendered as a popup; showPopupDialog ignores
        // indexes that fall outside activeBeans.
        viewModel.getShowIndex().observe(this, Observer {
            AppLogger.log(this@MainActivity, "TAG", "当前显示的是第" + it + " 个弹框，总共" + popupCount + " 个")
            showPopupDialog(it)
        })
        // The first popup is shown directly from the request callback with index 1; later popups
        // come through the view model observer above.
        requestTaskPopups()
        viewModel.start()
        checkLocationPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 内部模块间的跳转
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A tabName of main/tabs/zhuanfa, main/tabs/shoutu or main/tabs/mine selects a tab; a
        // missing or unknown value leaves the current tab as it is.
        val tabName = intent?.getStringExtra("tabName")
        when (tabName) {
            "main/tabs/zhuanfa" -> {
                currentTab = 0
                switchFragment(ZFFragment::class.java.name)
                setTabStyle(currentTab)
                // Only this route re-posts the guide event, as the tab02 click handler does.
                if (1 == MyApplication.showArticleListGuide) {
                    JkEventBus.get()
                        .postEvent(EventGuideShow(2))
                }
            }
            "main/tabs/shoutu" -> {
                currentTab = 1
                switchFragment(ShouTuFragment::class.java.name)
                setTabStyle(currentTab)
            }
            "main/tabs/mine" -> {
                currentTab = 2
                switchFragment(MineJavaFragment::class.java.name)
                setTabStyle(currentTab)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under curIndex and read back in onCreateAfter to restore the same tab.
        outState.putInt("curIndex", currentTab)
    }

    override fun onLayoutView(): Int {
        return R.layout.activity_main
    }

    /**
     * Clicks are handled by the SafeClickListener instances set on each tab layout, not by this
     * method.
     */
    override fun onClick(v: View?) {}

    //region--------------------------------------------加解密分享渠道包名方法-------------------------------------
    /**
     * 更新分享渠道的包名
     */
    private fun refreshSharedPackages() {
        // The stored value is encrypted and is decrypted with ServiceConfig.getAesKey(). Every
        // path that fails (empty input, empty result, an exception) stores an empty string, so a
        // stale list never survives.
        val encodedPackages = ServiceConfig.getSharePackageName()
        JkLogUtils.i("TAG", "sharePackageName = $encodedPackages")
        if (!TextUtils.isEmpty(encodedPackages)) {
            try {
                val decodedPackages: String =
                    PwdEncoder.decodeData(encodedPackages, ServiceConfig.getAesKey())
                if (!TextUtils.isEmpty(decodedPackages)) {
                    val usedPackages = StringBuffer()
                    // 判断是否为多个, 存在分隔符则为多个
                    if (decodedPackages.contains(",")) {
                        val packages =
                            decodedPackages.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        for (eachPackage in packages) {
                            if (JkPackageUtils.getPackage(eachPackage)) {
                                usedPackages.append(eachPackage).append(",")
                            }
                        }
                    } else {
                        // A single entry is kept only if JkPackageUtils reports it as present, and
                        // it is appended without a trailing comma.
                        if (JkPackageUtils.getPackage(decodedPackages)) {
                            usedPackages.append(decodedPackages)
                        }
                    }
                    //存放已安装的包名
                    var saveUsedPackages: String = usedPackages.toString()
                    // A result of length 0 or 1 is stored as empty; longer results lose at most
                    // one trailing comma before being saved.
                    if (saveUsedPackages.length > 1) {
                        if (saveUsedPackages.endsWith(",")) {
                            saveUsedPackages =
                                saveUsedPackages.substring(0, saveUsedPackages.length - 1)
                        }
                        ServiceConfig.setSharePackageName(saveUsedPackages)
                    } else {
                        ServiceConfig.setSharePackageName("")
                    }
                } else {
                    ServiceConfig.setSharePackageName("")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                ServiceConfig.setSharePackageName("")
            }
        } else {
            ServiceConfig.setSharePackageName("")
        }
    }
    //endregion

    //region--------------------------------------------用户任务弹框请求-------------------------------------
    /**
     * 用户弹框信息请求
     */
    private fun requestTaskPopups() {
        val paramsObject = BaseRequestData()
        // The request body is the JSON of a BaseRequestData, and the sppid header carries
        // RequestSigner's signature of that same object.
        val params = Gson().toJson(paramsObject)
        val spp = RequestSigner.sign(paramsObject)
        val head: MutableMap<String, String> = WeakHashMap()
        head["sppid"] = spp
        val paramsMap: MutableMap<String, String?> = WeakHashMap()
        paramsMap[""] = params
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.APP_USER_POPS_URL, head, paramsMap, object : JkHttpCallback<TaskUserPopResponse?>() {
            override fun onReqSuc(response: TaskUserPopResponse?) {
                AppLogger.log(this@MainActivity, "TAG", "弹框请求成功: " + response?.active?.size)
                if (null != response) {
                    // ret_code "1" means success. Any other code goes to NetActionHelper, and a
                    // null response is dropped silently.
                    if ("1" == response.ret_code) {
                        if (response.active != null) {
                            if (response.active.size > 0) {
                                popupCount = response.active.size
                                activeBeans = response.active
                                // The first popup is delayed by 1000 ms on a Handler, and
                                // showPopupDialog checks isFinishing before it shows anything.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        showPopupDialog(1)
                                    }
                                }, 1000)
                            }
                        }
                    } else {
                        NetActionHelper.getInstance().action(this@MainActivity, response)
                    }
                }
            }

            override fun onReqFail(error: String?) {
                AppLogger.log(this@MainActivity, "TAG", "弹框请求失败: $error")
            }
        })
    }

    //endregion

    //region--------------------------------------------定位相关-------------------------------------
    /**
     * 检查定位权限，已授权则直接定位，否则先申请
     */
    private fun checkLocationPermission() {
        // Both fine and coarse location are checked together. If they are denied, nothing happens
        // and no location is uploaded this session.
        if (JkCheckPermissionUtil.checkPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION))) {
            startLocation()
        } else {
            JkCheckPermissionUtil.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                object : IJkPermissionCallback {
                    override fun onReqGranted() {
                        startLocation()
                    }

                    override fun onReqDenied() {}
                })
        }
    }

    /**
     * 用户定位
     */
    private fun startLocation() {
        XzLocationManager.startLocation(this, object : XzLocationManager.IXzLocationCallback {
            override fun locationResult(isSuccess: Boolean, msg: String, address: JkAddress?) {
                // Only a successful fix with an address is formatted and uploaded. Location is
                // stopped after the first callback, whether or not it succeeded, so at most one
                // upload happens per start.
                if (isSuccess && address != null) {
                    val addressData = AddressFormatter.format(address)
                    // 上传用户位置
                    uploadLocation(addressData)
                }
                XzLocationManager.stopLocation(this@MainActivity)
            }
        })
    }
    //endregion

    //region--------------------------------------------切换fragment的方法-------------------------------------

    /**
     * 切换显示的fragment
     */
    private fun switchFragment(fgtClassName: String?) {
        // The fragment tag is the class name, so a fragment created once is found again by
        // findFragmentByTag and only shown, not recreated. The previously shown fragment is hidden
        // in the same transaction.
        try {
            var fgt: Fragment?
            val transaction = supportFragmentManager.beginTransaction()
            if (showFragment != null) {
                transaction.hide(showFragment!!)
            }
            // 先查找是否存在，如果存在则显示，否则创建
            showFragment = supportFragmentManager.findFragmentByTag(fgtClassName)
            if (showFragment != null) {
                transaction.show(showFragment!!)
                setTabStyle(currentTab) // 切换底部样式
                // commitAllowingStateLoss lets the switch happen after onSaveInstanceState, for
                // example from onNewIntent, without throwing.
                transaction.commitAllowingStateLoss()
                return
            }
            // New fragments are created by reflection from the class name. A class that is not a
            // Fragment gives null and shows a toast, while a missing class throws and is caught
            // below.
            showFragment = Class.forName(fgtClassName!!).newInstance() as? Fragment // 实例化fragment
            fgt = showFragment
            if (fgt == null) {
                JkToastUtils.showCenterToast("获取页面失败...请重新打开app")
            } else {
                transaction.add(R.id.main_fragment_container, fgt, fgtClassName) //添加到Activity中
            }
            transaction.commitAllowingStateLoss()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region--------------------------------------------网络请求返回的回调实现-------------------------------------
    /**
     * 上传地址的回调
     */
    internal class LocationUploadCallback() : JkHttpCallback<LocationUploadResponse>() {
        /**
         * Only when ret_code is "1" and change_bendi equals 1 does the app store bendi_name in
         * MyApplication.mGPSLocationInfo and broadcast it with EventChangeBenDiArtType; every
         * other response is ignored.
         */
        override fun onReqSuc(response: LocationUploadResponse?) {
            if (null != response) {
                if ("1" == response.ret_code) {
                    if (null != response.change_bendi) {
                        if (1 == response.change_bendi) {
                            MyApplication.mGPSLocationInfo = response.bendi_name
                            JkEventBus.get().postEvent(
                                EventChangeBenDiArtType(response.bendi_name))
                        }
                    }
                }
            }
        }
        override fun onReqFail(error: String?) {
            // 定位接口请求失败
        }
    }
    //endregion

    /**
     * 上传用户位置
     */
    private fun uploadLocation(locationData: String) {
        val request =
            LocationUploadRequest()
        // The formatted address is passed through ServiceConfig.encode twice before it goes into
        // gps_info; the request is then serialized and signed the same way as the popup request.
        request.gps_info = ServiceConfig.encode(ServiceConfig.encode(locationData))
        val params = Gson().toJson(request)
        val spp = RequestSigner.sign(request)
        val headMap: MutableMap<String, String?> = WeakHashMap()
        headMap["sppid"] = spp
        val paramsMap: MutableMap<String, String?> = WeakHashMap()
        paramsMap[""] = params
        JkHttpProcessor.getInstance().post(AppUrl.getHOST() + AppUrl.GPS_INFO, headMap, paramsMap, LocationUploadCallback())
    }

    /**
     * 展示弹框
     */
    private fun showPopupDialog(index: Int) {
        AppLogger.log(this, "TAG", "当前显示的是:" + index + "个弹框")
        if (!isFinishing) {
            // Index is 1-based: with three popups, indexes 1 to 3 map to activeBeans[0] to
            // activeBeans[2], while 0, negative values or 4 do nothing.
            if (index > 0) {
                if (null != activeBeans) {
                    if (activeBeans!!.size > (index - 1)) {
                        val activeBean = activeBeans!![index - 1]
                        if (null != activeBean) {
                            val fragment = TaskUserPopDialog()
                            val title = activeBean.activeName
                            val desc = activeBean.activeDes
                            val opt = activeBean.openType
                            val url = activeBean.url
                            val bundle = Bundle()
                            // Each field is sent through toString(), so a null value reaches the
                            // dialog as the text "null", not as a missing argument.
                            bundle.putString("title", title.toString())
                            bundle.putString("desc", desc.toString())
                            bundle.putString("opt", opt.toString())
                            bundle.putString("url", url.toString())
                            fragment.arguments = bundle

                            fragment.setDismissCallback(object : TaskUserPopDialog.DismissCallback {
                                override fun dismiss() {
                                    // When the dialog closes, the view model is asked to advance
                                    // only while its current index is below popupCount, so the
                                    // chain stops after the last popup.
                                    if (viewModel.getCurrentIndex() < popupCount) {
                                        viewModel.showNext()
                                    }
                                }
                            })
                            val manager = supportFragmentManager
                            val transaction = manager.beginTransaction()
                            // The dialog is added by tag without a container, and
                            // commitAllowingStateLoss keeps a late show from throwing after state
                            // is saved.
                            transaction.add(fragment, "mTaskUserPopDialog")
                            transaction.commitAllowingStateLoss()
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换底部栏的按钮状态
     */
    private fun setTabStyle(pos: Int) {
        // Colors #333333 and #999999 mark the selected and unselected labels. Only tab01 and tab03
        // have images, and tab03's image varies between cases 0 and 1, so tab02 changes only its
        // text color.
        when (pos) {
            0 -> {  // 转发
                tab01Image.setImageResource(R.mipmap.tab_ic_home01)
                tab03Image.setImageResource(R.mipmap.tab_ic_gerenzx_01)
                tab01Text.setTextColor(Color.parseColor("#999999"))
                tab02Text.setTextColor(Color.parseColor("#333333"))
                tab03Text.setTextColor(Color.parseColor("#999999"))
            }

            1 -> {  // 收徒
                tab01Image.setImageResource(R.mipmap.tab_ic_home01)
                tab03Image.setImageResource(R.mipmap.tab_ic_gerenzx_03)
                tab01Text.setTextColor(Color.parseColor("#999999"))
                tab02Text.setTextColor(Color.parseColor("#999999"))
                tab03Text.setTextColor(Color.parseColor("#333333"))
            }

            2 -> {  // 我的
                tab01Image.setImageResource(R.mipmap.tab_ic_home02)
                tab03Image.setImageResource(R.mipmap.tab_ic_gerenzx_01)
                tab01Text.setTextColor(Color.parseColor("#333333"))
                tab02Text.setTextColor(Color.parseColor("#999999"))
                tab03Text.setTextColor(Color.parseColor("#999999"))
            }
        }
    }



}
