/*
 * Holds the server base addresses and the fixed web page links, and picks the environment through
 * getType. Debug builds and the stored debug switch select DEVELOP; otherwise it is MASTER.
 * API_HOST and API_HOST_WEB each resolve once on first read and keep that value.
 */
package com.selnevel.www.http.util

import com.selnevel.www.app.MyApplication
import com.selnevel.www.extension.AppConfig
import com.selnevel.www.utils.SharedPreferencesUtil

object NetURL {
    private const val URL_BASE_DEVELOP = "http://api.m.rel.medapp.example/"//开发环境
    private const val URL_BASE_MASTER = "https://api-m.medapp.example/"//生产环境

    //用于web html端的接口
    private const val URL_BASE_DEVELOP_WEB = "https://m-rel.medapp.example/"
    private const val URL_BASE_MASTER_WEB = "https://doctor.medapp.example/"
    private const val WEB_URL = "https://doctor.medapp.example"

    //相关协议
    const val URL_PRIVACY_PROTOCOL = "$WEB_URL/mobile.html#/law" //医生用户协议
    const val URL_PRIVACY_PROTOCOL_2 = "$WEB_URL/mobile.html#/privacy" //隐私政策

    const val URL_TEMPLATE_MSG = "$WEB_URL/noauth/templateMsgNoauth" //问诊提供的指导服务订阅消息模版

    const val URL_USER_SERVICE = "$WEB_URL/mobile.html#/register" //平台用户服务协议

    /**
     * Ends with id=, so callers append the inquiry id directly.
     */
    const val URL_INQUIRY_DETAIL = "$WEB_URL/mobile.html#/noauth/questionDet?isEdit=1&id="//问诊详情

    /**
     * Reads the preference on every call, but each of the two hosts below calls it only once.
     */
    internal fun getType(): NetType {
        return if (AppConfig.debug) {
            NetType.DEVELOP//debug模式,显示测试环境
        } else {
            //本地开关打开时使用测试环境，否则使用正式环境
            if (SharedPreferencesUtil.isDebug(MyApplication.getApplication())) {
                NetType.DEVELOP
            } else {
                NetType.MASTER
            }
        }
    }

    /**
     * Because of lazy, toggling the stored debug switch after the first read does not change the
     * host until the process restarts.
     */
    val API_HOST: String by lazy {
        // The system property api.host, when set, names the server instead (a local one for runs and tests).
        System.getProperty("api.host") ?: when (getType()) {
            NetType.MASTER -> URL_BASE_MASTER
            NetType.DEVELOP -> URL_BASE_DEVELOP
        }
    }

    /**
     * Unlike API_HOST, this host has no system property override.
     */
    val API_HOST_WEB: String by lazy {
        when (getType()) {
            NetType.MASTER -> URL_BASE_MASTER_WEB
            NetType.DEVELOP -> URL_BASE_DEVELOP_WEB
        }
    }
}
