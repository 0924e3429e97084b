/*
 * Turns the device's current position into a postal address and reports it through a callback,
 * with one listener held at a time in this singleton. startLocation checks the location
 * permissions and, if they pass, starts a coroutine that registers the listener with the network
 * provider, or with GPS when network is not enabled. Each position update is reverse-geocoded on
 * an IO thread and copied into a JkAddress. Results keep coming until stopLocation removes the
 * listener. Setup failures reach the callback on the main thread, while the results of each update
 * are delivered on an IO thread.
 */
package com.zenreren.libcommon.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import com.zenreren.libcommon.model.JkAddress
import com.zenreren.libcommon.permission.JkCheckPermissionUtil
import com.zenreren.libcommon.utils.JkLogUtils
import com.zenreren.libcommon.utils.JkToastUtils
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object XzLocationManager : LifecycleObserver {

    /**
     * The listener currently registered, shared by location() and stopLocation(); null when
     * nothing is registered. It is replaced on each start, so a second start drops the first
     * caller's listener.
     */
    private var mLocationListener: LocationListener? = null

    /**
     * 回调：[IXzLocationCallback]
     */
    interface IXzLocationCallback {
        /**
         * On failure, address is null and message holds the reason. message has a default value
         * but address has none, so callers that leave out message must pass address by name.
         */
        fun locationResult(success: Boolean, message: String = "", address: JkAddress?)
    }

    /**
     * Entry point for callers; callback may be null, and then outcomes are not reported. When the
     * permission check over fine and coarse location fails, nothing is registered and the failure
     * is reported at once on the calling thread.
     */
    fun startLocation(context: Context, callback: IXzLocationCallback?) {
        when {
            JkCheckPermissionUtil.checkPermission(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) -> {
                location(context, callback)
            }
            else -> {
                // Tells the user with a toast as well as the caller, with the same text.
                JkToastUtils.showCenterToast("没有定位权限")
                callback?.locationResult(false, "没有定位权限", null)
            }
        }
    }

    /**
     * Can be called more than once: after the first call the listener is null and later calls do
     * nothing. Any exception thrown during removal is swallowed.
     */
    @SuppressLint("MissingPermission")
    fun stopLocation(context: Context) {
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (mLocationListener != null && locationManager != null) {
                // Removes the stored listener and lets it go, with the context and callback it holds.
                locationManager.removeUpdates(mLocationListener!!)
                // Clearing the field keeps the next location() call from removing this listener a
                // second time.
                mLocationListener = null
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Does not run the permission check itself; startLocation runs it beforehand.
     */
    @SuppressLint("MissingPermission")
    private fun location(
        context: Context,
        callback: IXzLocationCallback?
    ) {
        // 协程异常捕获
        val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            // Catches exceptions that escape the outer coroutine, such as a failure from
            // getSystemService or requestLocationUpdates. It does not cover the per-update
            // coroutines started in onLocationChanged, which catch their own errors.
            override fun handleException(context: CoroutineContext, throwable: Throwable) {
                // Posting to the main looper puts this failure callback on the main thread, like
                // the other setup failures.
                Handler(Looper.getMainLooper()).post {
                    Log.e(
                        "TAG",
                        "location error: " + throwable.message + " , " + Thread.currentThread().name
                    )
                    callback?.locationResult(false, throwable.message.toString(), null)
                }
            }
        }
        // GlobalScope ties the work to no lifecycle, so it runs to the end even if the caller goes
        // away.
        GlobalScope.launch(exceptionHandler) {
            // 设定子线程为协程作用域
            withContext(Dispatchers.IO) {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                // A listener of an earlier start that was not stopped is taken off before its place is taken.
                mLocationListener?.let { locationManager?.removeUpdates(it) }
                // The listener keeps context and callback. Every update it receives makes one more
                // callback call, until stopLocation unregisters it.
                mLocationListener = object : LocationListener {
                    override fun onLocationChanged(location: Location?) {
                        // The geocoder lookup is blocking network work, so it runs on an IO thread and not on
                        // the main looper that delivers the updates.
                        GlobalScope.launch(Dispatchers.IO) {
                            // A null fix gives the same empty-result failure as a geocoder miss.
                            if (location != null) {
                                try {
                                    val geocoder = Geocoder(context)
                                    val addresses: List<Address>? =
                                        try {
                                            // Asks for at most one result, so addresses[0] below
                                            // is the only candidate.
                                            geocoder.getFromLocation(
                                                location.latitude,
                                                location.longitude,
                                                1
                                            )
                                        } catch (e: IOException) {
                                            // An IOException sends the one failure for this update.
                                            e.printStackTrace()
                                            callback?.locationResult(false, "定位结果数据为空", null)
                                            return@launch
                                        }
                                    // A null list and an empty list both lead to the failure at
                                    // the else branch.
                                    if (!addresses.isNullOrEmpty()) {
                                        val tempAddress = addresses[0]
                                        // Copies the first Address field by field.
                                        // Address.getLatitude and getLongitude throw
                                        // IllegalStateException when no value has been set, and
                                        // the outer catch turns that into a failure callback.
                                        val jkAddress = JkAddress().apply {
                                            // 设置某一个特征
                                            featureName = tempAddress.featureName
                                            // 获取最大的地址编号
                                            maxAddressLineIndex = tempAddress.maxAddressLineIndex
                                            // 获取管理员地区
                                            adminArea = tempAddress.adminArea
                                            // 获取附属管理员地区
                                            subAdminArea = tempAddress.subAdminArea
                                            // 获取区域设置
                                            this.locality = tempAddress.locality
                                            // 获取子区域设置
                                            subLocality = tempAddress.subLocality
                                            // 道路
                                            thoroughfare = tempAddress.thoroughfare
                                            // 子道路
                                            subThoroughfare = tempAddress.subThoroughfare
                                            // 获取特定的信息
                                            premises = tempAddress.premises
                                            /*邮政区域*/postalCode = tempAddress.postalCode
                                            // 获取国家代码，即CN
                                            this.countryCode = tempAddress.countryCode
                                            // 获取国家名称，即中国
                                            countryName = tempAddress.countryName
                                            // 纬度
                                            latitude = tempAddress.latitude
                                            // 经度
                                            this.longitude = tempAddress.longitude
                                            hasLatitude = tempAddress.hasLatitude()
                                            // 是否有经度
                                            hasLongitude = tempAddress.hasLongitude()
                                            // 电话
                                            phone = tempAddress.phone
                                            // 地址
                                            url = tempAddress.url
                                            // 其他杂项
                                            extras = tempAddress.extras
                                        }
                                        // Logs the thread name on each success, which shows that
                                        // this callback runs on an IO thread.
                                        JkLogUtils.d("TAG", "Thread.name = ${Thread.currentThread().name}")
                                        JkLogUtils.d("TAG", "tempAddress = $tempAddress")
                                        JkLogUtils.d("TAG", "jkAddress = $jkAddress")
                                        callback?.locationResult(
                                            true,
                                            "定位成功",
                                            jkAddress
                                        )
                                    } else {
                                        callback?.locationResult(false, "定位结果数据为空", null)
                                    }
                                }catch (e:Throwable){
                                    // Any other error in this update, including one thrown by the
                                    // Geocoder constructor or the field copy, is reported with the
                                    // same message as an empty result.
                                    callback?.locationResult(false , "定位结果数据为空",null)
                                }
                            } else {
                                callback?.locationResult(false, "定位结果数据为空", null)
                            }
                        }
                    }
                    // The status and provider-change events are ignored, so disabling a provider
                    // after registration sends no callback.
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                    override fun onProviderEnabled(provider: String?) {}


                    override fun onProviderDisabled(provider: String?) {}
                }
                // 无位置服务或未能注册监听时，回调失败
                locationManager?.run {
                    // With true, getProviders returns only the providers that are enabled right
                    // now.
                    val providers = getProviders(true)
                    if(!providers.isNullOrEmpty()){
                        // Network is checked first. When both network and GPS are enabled, only
                        // network is registered.
                        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                            mLocationListener?.let { listener ->
                                //如果是网络定位
                                //这里控制定位间隔 （这里是3000毫秒，也就是3秒）
                                withContext(Dispatchers.Main) {
                                    // Registered from the main thread because this overload
                                    // delivers updates on the calling thread's looper, and the IO
                                    // thread has none. The values are 3000 ms and 1 metre: updates
                                    // come no more often than about every 3 seconds, and only
                                    // after the device moves at least 1 metre.
                                    requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER,
                                        3000,
                                        1f,
                                        listener
                                    )
                                }
                            }
                        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                            mLocationListener?.let { listener ->
                                //如果是GPS定位
                                //这里控制定位间隔
                                withContext(Dispatchers.Main) {
                                    // Same interval and distance as the network case, used only
                                    // when GPS is enabled and network is not.
                                    requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER,
                                        3000,
                                        1f,
                                        listener
                                    )
                                }
                            }
                        } else {
                            // 没有可用的位置提供器 也就没有gps 与 网络定位
                            withContext(Dispatchers.Main) {
                                // Passive or other providers alone do not count, so this failure
                                // is sent even when the provider list is non-empty.
                                callback?.locationResult(
                                    false,
                                    "provider not support network and gps!!!",
                                    null
                                )
                            }
                        }
                    }else{
                        withContext(Dispatchers.Main) {
                            // Nothing is enabled at all, for example when location services are
                            // switched off.
                            callback?.locationResult(false, "provider list is empty", null)
                        }
                    }
                } ?: withContext(Dispatchers.Main) {
                    // Reached through the elvis operator when no LocationManager is available, and
                    // the failure is reported on the main thread.
                    callback?.locationResult(false, "mLocationManager = null", null)
                }
            }
        }
    }
}
