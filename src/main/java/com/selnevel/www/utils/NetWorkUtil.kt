/*
 * Reads connectivity, Wi-Fi and telephony state through Android system services and reports it to
 * callers. getActiveNetworkInfo is the shared entry point for isConnected, is4G and
 * getNetworkType. getNetworkType sorts the active network into the integer codes held in this
 * object's fields, and getNetworkTypeName maps that code back to a label. getIPAddress does not
 * use these services and walks the device's network interfaces directly.
 */
package com.selnevel.www.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.selnevel.www.app.MyApplication
import java.net.NetworkInterface
import java.net.SocketException

/**
 * 网络状态
 *
 */
object NetWorkUtil {

    /**
     * These codes have private setters, so only this object can reassign them. getNetworkType
     * returns them and getNetworkTypeName compares against them, so the values must stay distinct.
     */
    var NETWORK_WIFI = 1 // wifi network
        private set
    var NETWORK_4G = 4 // "4G" mobile network
        private set
    var NETWORK_3G = 3 // "3G" networks
        private set
    var NETWORK_2G = 2 // "2G" networks
        private set
    var NETWORK_UNKNOWN = 5 // Unknown
        private set
    var NETWORK_NO = -1 // No network
        private set

    /**
     * Compared with NetworkInfo.getSubtype() in getNetworkType next to the TelephonyManager
     * constants: GSM is grouped as 2G, TD_SCDMA as 3G and IWLAN as 4G.
     */
    private var NETWORK_TYPE_GSM = 16;

    private var NETWORK_TYPE_TD_SCDMA = 17;

    private var NETWORK_TYPE_IWLAN = 18;


    fun openWirelessSettings(context: Context) {
        // On SDK levels above 10 this opens the wireless settings screen; otherwise it opens the
        // general settings screen.
        if (Build.VERSION.SDK_INT > 10) {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        } else {
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * 获取活动网络信息
     *
     * @return NetworkInfo
     */

    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {

        val cm = context

                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // This is null when there is no active network, and every caller checks for that case.
        return cm.activeNetworkInfo

    }

    /**
     * 判断网络是否连接
     */

    val isConnected: Boolean

        get() = isConnected(MyApplication.getApplication())

    /**
     * 判断网络是否连接
     */

    fun isConnected(context: Context): Boolean {

        val activeNetworkInfo = getActiveNetworkInfo(context)

        return activeNetworkInfo != null && activeNetworkInfo.isConnected

    }

    // 通过反射调用 TelephonyManager 的 setDataEnabled

    fun setDataEnabled(context: Context, enabled: Boolean) {

        try {

            val tm = context

                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // The method is looked up by name with a primitive boolean parameter. Any failure,
            // such as a missing method or a refused call, is caught and only printed, so the
            // caller gets no signal.
            val method = tm.javaClass

                    .getDeclaredMethod("setDataEnabled", java.lang.Boolean.TYPE)

            method.invoke(tm, enabled)

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    // 判断是否是4G
    fun is4G(context: Context): Boolean {

        val info = getActiveNetworkInfo(context)

        // This is true only for an available network whose subtype is LTE. IWLAN, which
        // getNetworkType also counts as 4G, returns false here.
        return (info != null && info!!.isAvailable()
                && info!!.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE)

    }

    // 获取wifi是否开启
    fun getWifiEnabled(context: Context): Boolean {

        val networkInfo = context

                .getSystemService(Context.WIFI_SERVICE)

        return (networkInfo as WifiManager).isWifiEnabled

    }

    fun setWifiEnabled(context: Context, enabled: Boolean) {

        val wm = context

                .getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (enabled) {

            wm.isWifiEnabled

        } else {

            wm.isWifiEnabled

        }

    }

    // 获取当前网络运营商名称
    fun getNetworkOperatorName(context: Context): String? {

        val tm = context

                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // The operator name comes straight from TelephonyManager with no fallback.
        return tm.networkOperatorName

    }

    // 获取当前网络模式:

    fun getNetworkType(context: Context): Int {

        // The result stays NETWORK_NO when there is no active network or it is not available.
        var netType = NETWORK_NO

        val info = getActiveNetworkInfo(context)

        if (info != null && info!!.isAvailable()) {

            if (info!!.getType() == ConnectivityManager.TYPE_WIFI) {

                netType = NETWORK_WIFI

            } else if (info!!.getType() == ConnectivityManager.TYPE_MOBILE) {

                val subType = info!!.getSubtype()

                // Mobile subtypes are matched against three explicit groups (2G, 3G, 4G) before
                // falling back to the subtype name.
                if (subType == NETWORK_TYPE_GSM

                        || subType == TelephonyManager.NETWORK_TYPE_GPRS

                        || subType == TelephonyManager.NETWORK_TYPE_CDMA

                        || subType == TelephonyManager.NETWORK_TYPE_EDGE

                        || subType == TelephonyManager.NETWORK_TYPE_1xRTT

                        || subType == TelephonyManager.NETWORK_TYPE_IDEN) {

                    netType = NETWORK_2G

                } else if (subType == NETWORK_TYPE_TD_SCDMA

                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A

                        || subType == TelephonyManager.NETWORK_TYPE_UMTS

                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0

                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA

                        || subType == TelephonyManager.NETWORK_TYPE_HSUPA

                        || subType == TelephonyManager.NETWORK_TYPE_HSPA

                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B

                        || subType == TelephonyManager.NETWORK_TYPE_EHRPD

                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP) {

                    netType = NETWORK_3G

                } else if (subType == NETWORK_TYPE_IWLAN

                        || subType == TelephonyManager.NETWORK_TYPE_LTE) {

                    netType = NETWORK_4G

                } else {

                    val subTypeName = info!!.getSubtypeName()

                    // Subtypes outside the lists are matched by name, ignoring case. For example,
                    // a subtype name of "wcdma" gives NETWORK_3G, and any other name gives
                    // NETWORK_UNKNOWN.
                    if ("TD-SCDMA".equals(subTypeName, ignoreCase = true) || "WCDMA".equals(subTypeName, ignoreCase = true) //中国移动联通
                            // 3G
                            || "CDMA2000".equals(subTypeName, ignoreCase = true)) { //中国电信 3G
                        netType = NETWORK_3G
                    }else{
                        netType = NETWORK_UNKNOWN
                    }

                }

            } else {

                // An available network that is neither Wi-Fi nor mobile is reported as unknown
                // rather than as no network.
                netType = NETWORK_UNKNOWN

            }

        }

        return netType

    }

    // 获取当前网络模式，字符串:

    fun getNetworkTypeName(context: Context): String {

        val type = getNetworkType(context)

        // Any code outside the five named ones, including NETWORK_UNKNOWN, falls through to the
        // last branch.
        return if (type == NETWORK_WIFI) {
            "NETWORK_WIFI"
        } else if (type == NETWORK_4G) {
            "NETWORK_4G"
        } else if (type == NETWORK_3G) {
            "NETWORK_3G"
        } else if (type == NETWORK_2G) {
            "NETWORK_2G"
        } else if (type == NETWORK_NO) {
            "NETWORK_NO"
        } else {
            "NETWORK_UNKNOWN"
        }

    }

    /**
     * Returns the first address that matches in interface enumeration order, skipping interfaces
     * that are down and loopback addresses. It returns null when nothing matches or when
     * enumeration throws SocketException.
     */
    fun getIPAddress(useIPv4: Boolean): String? {

        try {

            val nis = NetworkInterface.getNetworkInterfaces()

            while (nis.hasMoreElements()) {

                val ni = nis.nextElement()

                if (!ni.isUp)

                    continue

                val addresses = ni.inetAddresses

                while (addresses.hasMoreElements()) {

                    val address = addresses.nextElement()

                    if (!address.isLoopbackAddress) {

                        val hostAddress = address.hostAddress

                        // The family is judged from the text: IPv6 literals always contain a colon
                        // and dotted IPv4 text never does.
                        val isIPv4 = hostAddress.indexOf(':') < 0

                        if (useIPv4) {

                            if (isIPv4)

                                return hostAddress

                        } else {

                            if (!isIPv4) {

                                // A zone suffix after '%' is dropped and the rest is uppercased.
                                // For example, "fe80::1%wlan0" becomes "FE80::1".
                                val index = hostAddress.indexOf('%')

                                return if (index < 0) hostAddress.toUpperCase() else hostAddress.substring(0, index).toUpperCase()

                            }

                        }

                    }

                }

            }

        } catch (e: SocketException) {

            e.printStackTrace()

        }

        return null

    }

}
